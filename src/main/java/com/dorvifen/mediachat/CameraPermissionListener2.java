package com.dorvifen.mediachat;

import android.app.Fragment;
import android.content.DialogInterface;

class CameraPermissionListener2 implements DialogInterface.OnClickListener
{
    final CameraFragment2.PermissionRationaleDialog dialogHolder;
    final Fragment fragment;

    CameraPermissionListener2(CameraFragment2.PermissionRationaleDialog d, Fragment f)
    {
        super();
        dialogHolder = d;
        fragment = f;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i)
    {
        // Asks the fragment for the camera permission with request code 1.
        fragment.requestPermissions(new String[] { "android.permission.CAMERA" }, 1);
    }
}
