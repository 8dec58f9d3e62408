package com.dorvifen.mediachat;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Finishes the given activity whichever button index is pressed.
 */
class FinishActivityClickListener implements DialogInterface.OnClickListener {
    final PermissionFragment.ErrorDialogHost dialogHost;
    final Activity activity;

    FinishActivityClickListener(PermissionFragment.ErrorDialogHost dialogHost, Activity activity) {
        this.dialogHost = dialogHost;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
