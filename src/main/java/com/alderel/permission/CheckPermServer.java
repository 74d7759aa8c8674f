/*
 * Acts as a gate before the camera and storage features. permissionSet returns false when nothing
 * is missing, so the caller can go on; otherwise it shows a dialog and returns true, and the
 * caller waits. Granting is asked through ActivityCompat.requestPermissions with request code 1,
 * so the answer arrives in the activity's onRequestPermissionsResult.
 */
package com.alderel.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks the permissions that the QR scan and the file upload need. While any is missing it
 * explains why and asks for them; refusing in that dialog runs the cancel listener given to the
 * constructor.
 */
public class CheckPermServer {
    public static final String[] PERMISSION_LAUNCH = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private static final int REQUEST_CODE = 1;

    /**
     * Runs when the dialog's cancel button is pressed; if it is null, that button only closes the
     * dialog.
     */
    private final DialogInterface.OnClickListener onCancel;

    public CheckPermServer(Activity activity, DialogInterface.OnClickListener onCancel) {
        this.onCancel = onCancel;
    }

    /**
     * Returns true while any of the permissions is missing; it then asks for the missing ones.
     */
    public boolean permissionSet(final Activity activity, String[] permissions) {
        // Example: with CAMERA granted and both storage permissions refused, missing holds the two
        // storage ones, and only those are requested.
        final List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // An empty permissions array also gives false.
        if (missing.isEmpty()) {
            return false;
        }
        // Not cancelable, so back or a touch outside cannot close it, and one of the two buttons
        // must be chosen.
        new AlertDialog.Builder(activity)
                .setMessage("需要相机和存储权限才能继续")
                .setCancelable(false)
                .setPositiveButton("去授权", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
                    }
                })
                .setNegativeButton("取消", onCancel)
                .show();
        return true;
    }
}
