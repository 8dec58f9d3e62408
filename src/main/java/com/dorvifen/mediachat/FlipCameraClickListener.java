package com.dorvifen.mediachat;

import android.view.View;

/**
 * Starts a new SwitchCameraThread on every click; nothing here stops two switchCamera runs overlapping.
 */
class FlipCameraClickListener implements View.OnClickListener {
    final CameraActivityProfile profileActivity;

    FlipCameraClickListener(CameraActivityProfile profileActivity) {
        this.profileActivity = profileActivity;
    }

    @Override
    public void onClick(View v) {
        new SwitchCameraThread(this).start();
    }
}
