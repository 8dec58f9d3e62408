/*
 * Dialog button listener for the camera permission rationale. It finishes the activity that hosts
 * the given fragment.
 */
package com.dorvifen.mediachat;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;

class FinishFragmentListener implements DialogInterface.OnClickListener {
    final CameraFragment.PermissionRationaleDialog dialogHost;
    final Fragment fragment;

    FinishFragmentListener(CameraFragment.PermissionRationaleDialog dialogHost, Fragment fragment) {
        this.dialogHost = dialogHost;
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // getActivity returns null once the fragment is detached. The check makes a late click do
        // nothing instead of throwing.
        Activity activity = fragment.getActivity();
        if (activity != null) activity.finish();
    }
}
