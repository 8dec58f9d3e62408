/*
 * Dialog button listener that finishes the given activity whichever button was pressed; onClick
 * does not use the Camera2VideoFragment.ErrorDialogHost it keeps.
 */
package com.dorvifen.mediachat;

import android.app.Activity;
import android.content.DialogInterface;

class FinishActivityClickListener implements DialogInterface.OnClickListener {
    final Camera2VideoFragment.ErrorDialogHost dialogHost;
    final Activity activity;

    FinishActivityClickListener(Camera2VideoFragment.ErrorDialogHost dialogHost, Activity activity) {
        this.dialogHost = dialogHost;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
