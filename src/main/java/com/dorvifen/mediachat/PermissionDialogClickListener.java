package com.dorvifen.mediachat;

import android.app.Fragment;
import android.content.DialogInterface;

/**
 * Dialog button that re-requests Camera2VideoFragment.requiredPermissions for the fragment with the
 * constant 1. The button index is ignored.
 */
class PermissionDialogClickListener implements DialogInterface.OnClickListener {
    final Camera2VideoFragment.PermissionDialogHost dialogHost;
    final Fragment fragment;

    PermissionDialogClickListener(Camera2VideoFragment.PermissionDialogHost dialogHost, Fragment fragment) {
        this.dialogHost = dialogHost;
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.requestPermissions(Camera2VideoFragment.requiredPermissions, 1);
    }
}
