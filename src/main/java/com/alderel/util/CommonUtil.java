/*
 * Collects small Android helpers for a device identifier, runtime permissions, toasts, the app
 * version name and a list of container IDs. The container IDs are persisted through SpUtil under
 * CommonValue.SP_KEY_CONTAINER_ID. The container helpers read the stored array, edit it as a list
 * and write the whole value back. permissionGet requests permissions with request code 1, and
 * hasAllPermissionGranted can check the grant results that come back.
 */
package com.alderel.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CommonUtil {


    /**
     * 获取一个独一无二的设备码
     */
    @SuppressLint("MissingPermission")
    public static String getDeviceId(Context context) {
        // Fallback order is ANDROID_ID, then Build.SERIAL, then the fixed "alderel", so the result
        // is never null or empty.
        String deviceId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (deviceId != null && !TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        if (Build.SERIAL != null && !TextUtils.isEmpty(Build.SERIAL)) {
            return Build.SERIAL;
        }
        return "alderel";
    }



    /**
     * Returns true when it has started a permission request or, below Android 6.0, shown the
     * version dialog. It returns false only when all three permissions were already granted and
     * nothing was asked.
     */
    public static boolean permissionGet(Activity context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = {
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
            };
            // Any one denied permission triggers a request for all three together.
            if (context.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED || context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED || context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                // The result arrives later in the activity's permission callback with request code
                // 1, so true here does not mean anything was granted.
                ActivityCompat.requestPermissions(context, permissions, 1);
                return true;
            }
            return false;
        }
        // Before Android 6.0 there are no runtime permissions to request, so the dialog is shown
        // instead.
        showVersionDialog(context);
        return true;
    }

    /**
     * An empty array yields true, since no entry equals PERMISSION_DENIED.
     */
    public static boolean hasAllPermissionGranted(@NonNull int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    //显示低版本号
    private static void showVersionDialog(final Activity context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("您的终端系统版本过低，请使用Android6.0及以上版本，谢谢！");
        // Not cancelable, so the dialog closes only through its confirm button.
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }


    public static void showToast(Context context, String text, int time) {
        // time is passed as the toast duration, such as Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
        Toast toast = Toast.makeText(context, null, time);
        toast.setText(text);
        toast.show();
    }

    public static void showToast(Context context, String text) {
        Toast toast = Toast.makeText(context, null, Toast.LENGTH_SHORT);
        toast.setText(text);
        toast.show();
    }

    public static String getVerName(Context context) {
        // Stays empty if the package lookup throws NameNotFoundException; that exception is only
        // logged.
        String verName = "";
        try {
            verName = context.getPackageManager().
                    getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verName;
    }

    public static void saveContainerId(Context context, String containerId) {
        // The stored array is null when nothing has been saved yet.
        String[] containerIds = SpUtil.getInstance(context).getStringList(CommonValue.SP_KEY_CONTAINER_ID);
        List<String> containerList = new ArrayList<>();
        if (containerIds != null) {
            Collections.addAll(containerList, containerIds);
        }
        // Appended without a duplicate check, so saving the same ID twice stores it twice.
        containerList.add(containerId);

        containerIds = containerList.toArray(new String[containerList.size()]);
        SpUtil.getInstance(context).setStringList(CommonValue.SP_KEY_CONTAINER_ID, containerIds);
    }

    public static void removeContainerId(Context context, String containerId) {
        String[] containerIds = SpUtil.getInstance(context).getStringList(CommonValue.SP_KEY_CONTAINER_ID);

        // When nothing is stored there is nothing to remove, and the preference is left untouched.
        if (containerIds != null && containerIds.length > 0) {
            List<String> containerList = new ArrayList<>();
            Collections.addAll(containerList, containerIds);

            // Walking backwards keeps the indices of unvisited entries stable after each removal,
            // and every copy of the ID is dropped.
            for (int i = containerList.size() - 1; i >= 0; i--) {
                if (containerList.get(i).equals(containerId)) {
                    containerList.remove(i);
                }
            }
            containerIds = containerList.toArray(new String[containerList.size()]);
            SpUtil.getInstance(context).setStringList(CommonValue.SP_KEY_CONTAINER_ID, containerIds);
        }

    }

    public static List<String> getContainerIds(Context context) {
        String[] containerIds = SpUtil.getInstance(context).getStringList(CommonValue.SP_KEY_CONTAINER_ID);
        List<String> containerList = new ArrayList<>();
        // Never returns null; an absent or empty stored value gives an empty list.
        if (containerIds != null && containerIds.length > 0) {
            Collections.addAll(containerList, containerIds);
        }
        return containerList;
    }

    public static String getDeviceInfo() {
        String model = Build.MODEL;
        String sysVersion = Build.VERSION.SDK_INT + "";

        // For example, model "X" on SDK level 30 yields "X-Android-30".
        return model + "-Android-" + sysVersion;
    }
}
