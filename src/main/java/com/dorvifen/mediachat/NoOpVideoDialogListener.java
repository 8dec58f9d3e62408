/*
 * Empty dialog button handler for the video player screen; a click has no effect beyond the
 * dialog's own dismissal.
 */
package com.dorvifen.mediachat;

import android.content.DialogInterface;

class NoOpVideoDialogListener implements DialogInterface.OnClickListener
{
    final VideoPlayerActivity videoActivity;
    
    NoOpVideoDialogListener(VideoPlayerActivity videoActivity)
    {
        this.videoActivity = videoActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
    }
}
