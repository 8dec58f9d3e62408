package com.dorvifen.mediachat;

import android.hardware.Camera;

/**
 * Shutter events are ignored.
 */
class EmptyShutterCallback implements Camera.ShutterCallback {
    final CameraActivityProfile profileActivity;

    EmptyShutterCallback(CameraActivityProfile profileActivity) {
        this.profileActivity = profileActivity;
    }

    @Override
    public void onShutter() {

    }
}
