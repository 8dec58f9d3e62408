/*
 * Dialog button listener for CameraFragment.ErrorDialogFragment. It finishes the activity it was
 * given when clicked.
 */
package com.dorvifen.mediachat;

import android.app.Activity;
import android.content.DialogInterface;

class FinishActivityListener implements DialogInterface.OnClickListener {
    final CameraFragment.ErrorDialogFragment host;
    final Activity activity;

    FinishActivityListener(CameraFragment.ErrorDialogFragment host, Activity activity) {
        this.host = host;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.finish();
    }
}
