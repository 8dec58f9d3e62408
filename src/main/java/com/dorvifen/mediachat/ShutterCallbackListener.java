/*
 * Implements Camera.ShutterCallback with an empty body, so a shutter callback object can be passed
 * to takePicture.
 */
package com.dorvifen.mediachat;

import android.hardware.Camera;

/**
 * Shutter events are ignored.
 */
class ShutterCallbackListener implements Camera.ShutterCallback {
    final CameraActivityProfile profileActivity;

    ShutterCallbackListener(CameraActivityProfile profileActivity) {
        this.profileActivity = profileActivity;
    }

    @Override
    public void onShutter() {

    }
}
