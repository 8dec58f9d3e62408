package com.dorvifen.mediachat;

import android.app.Fragment;
import android.content.DialogInterface;

/**
 * Dialog button that re-requests PermissionFragment.requiredPermissions for the fragment with the
 * constant 1. The button index is ignored.
 */
class PermissionDialogClickListener implements DialogInterface.OnClickListener {
    final PermissionFragment.PermissionDialogHost dialogHost;
    final Fragment fragment;

    PermissionDialogClickListener(PermissionFragment.PermissionDialogHost dialogHost, Fragment fragment) {
        this.dialogHost = dialogHost;
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        b.l.a.a_2.a(fragment, PermissionFragment.requiredPermissions, 1);
    }
}
