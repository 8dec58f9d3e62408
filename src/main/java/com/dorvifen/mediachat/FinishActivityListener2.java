/*
 * Dialog button handler that finishes the activity passed in at construction, whatever the button
 * index.
 */
package com.dorvifen.mediachat;

import android.app.Activity;
import android.content.DialogInterface;

class FinishActivityListener2 implements DialogInterface.OnClickListener
{
    final CameraFragment2.ErrorDialogFragment dialogHolder;
    final Activity activity;
    
    FinishActivityListener2(CameraFragment2.ErrorDialogFragment dialogHolder, Activity activity)
    {
        this.dialogHolder = dialogHolder;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Ends the whole activity, not just the dialog, so the user leaves the screen hosting it.
        activity.finish();
    }
}
