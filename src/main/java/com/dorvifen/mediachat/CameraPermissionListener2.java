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
        // Passes the fragment, the camera permission string and code 1 to b.l.a.a_2.a.
        b.l.a.a_2.a(fragment, new String[] { "android.permission.CAMERA" }, 1);
    }
}
