/*
 * Dialog button listener that asks the given fragment for the camera permission with request code
 * 1. The result goes to that fragment's permission result callback.
 */
package com.dorvifen.mediachat;

import android.Manifest;
import android.app.Fragment;
import android.content.DialogInterface;

class CameraPermissionListener implements DialogInterface.OnClickListener {
    final CameraFragment.PermissionRationaleDialog host;
    final Fragment fragment;

    CameraPermissionListener(CameraFragment.PermissionRationaleDialog host, Fragment fragment) {
        this.host = host;
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        fragment.requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
    }
}
