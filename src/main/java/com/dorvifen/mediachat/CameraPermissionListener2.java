/*
 * Dialog click handler that asks the parent fragment, not the activity, to request the camera
 * permission, so the system prompt's answer is delivered to that fragment's
 * onRequestPermissionsResult.
 */
package com.dorvifen.mediachat;

import android.app.Fragment;
import android.content.DialogInterface;

class CameraPermissionListener2 implements DialogInterface.OnClickListener
{
    final CameraFragment2.PermissionRationaleDialog dialogHolder;
    final Fragment fragment;

    CameraPermissionListener2(CameraFragment2.PermissionRationaleDialog dialog, Fragment parent)
    {
        super();
        dialogHolder = dialog;
        fragment = parent;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i)
    {
        // Asks the fragment for the camera permission with request code 1.
        fragment.requestPermissions(new String[] { "android.permission.CAMERA" }, 1);
    }
}
