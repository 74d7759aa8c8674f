/*
 * Android helpers for the web authorization screens. Device-id lookup falls back step by step to a
 * fixed value. Camera and storage permission requests pair with a check of the grant results.
 * Other helpers show toasts, read a media selection list from an Intent, format the current time
 * and compare URL hosts. Each method is static and keeps no state between calls.
 */
package com.alderel.auth.h5.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CommonUtil {

    public static final String EXTRA_RESULT_SELECTION = "extra_result_media";

    //获取设备id：优先ANDROID_ID，其次序列号，否则返回默认值
    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        // The lookup order is ANDROID_ID, then Build.SERIAL, then the constant "alderel". A null
        // or empty value moves on to the next source.
        String ANDROID_ID = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (ANDROID_ID != null && !TextUtils.isEmpty(ANDROID_ID)) {
            return ANDROID_ID;
        }
        if (Build.SERIAL != null && !TextUtils.isEmpty(Build.SERIAL)) {
            return Build.SERIAL;
        }
        return "alderel";
    }

    /**
     * 动态申请权限
     *
     * @param activity
     * @return
     */
    public static boolean permissionGet(Activity activity) {
        // Returns true when a permission request was just sent, or on systems below API 23, where
        // a warning dialog is shown instead. Returns false only when all three permissions are
        // already granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] per = {Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (activity.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED ||
                    activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED ||
                    activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                // Request code 0x01. The answer arrives in the activity's
                // onRequestPermissionsResult, where hasAllPermissionGranted can check the grant
                // array.
                ActivityCompat.requestPermissions(activity, per, 0x01);
                return true;
            }
            return false;
        } else {
            showVersionDialog(activity);
            return true;
        }
    }

    /**
     * 判断手机权限,判断是否全部授权
     *
     * @param grantResults
     * @return
     */
    public static boolean hasAllPermissionGranted(@NonNull int[] grantResults) {
        // Returns false at the first denial. An empty array contains no denial, so it returns
        // true.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 版本过低提示
     *
     * @param context
     */
    private static void showVersionDialog(Activity context) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setMessage("您的终端系统版本过低，请使用Android6.0及以上版本，谢谢！");
        // Not cancelable, so back or an outside tap won't close it. Only the confirm button
        // dismisses it.
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.create().show();
    }

    /**
     * 显示toast提示
     *
     * @param context
     * @param msg
     * @param duration
     */
    public static void showToast(Context context, String msg, int duration) {
        // The duration is passed straight to Toast, so it should be Toast.LENGTH_SHORT or
        // Toast.LENGTH_LONG.
        Toast toast = Toast.makeText(context, null, duration);
        toast.setText(msg);
        toast.show();
    }

    /**
     * 显示toast提示
     *
     * @param context
     * @param msg
     */
    public static void showToast(Context context, String msg) {
        Toast toast = Toast.makeText(context, null, Toast.LENGTH_SHORT);
        toast.setText(msg);
        toast.show();
    }

    /**
     * Never returns null. A null Intent or a missing "extra_result_media" extra gives an empty
     * list. The cast is unchecked, so element types are only checked when the elements are read.
     */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        if (data != null) {
            List<LocalMedia> selectionMedias = (List<LocalMedia>) data.getSerializableExtra(EXTRA_RESULT_SELECTION);
            if (selectionMedias == null) {
                selectionMedias = new ArrayList<>();
            }
            return selectionMedias;
        }
        return result;
    }

    /**
     * 返回当前当前时间
     *
     * @param pattern
     * @return
     */
    public static String getCurrentTime(String pattern) {
        Date date = new Date();
        // A new formatter is built on every call with the device's default locale. An invalid
        // pattern makes SimpleDateFormat throw IllegalArgumentException.
        SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.getDefault());
        return formatter.format(date);
    }

    /**
     * 链接是否与页面同一主机：只有同一主机的页面留在带有 androidJS 的 WebView 中
     */
    public static boolean isSameHost(String url, String pageUrl) {
        String host = Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(pageUrl).getHost());
    }
}
