/*
 * Implements Camera.PictureCallback with an empty body, so it can be passed where takePicture
 * expects a raw-data callback.
 */
package com.dorvifen.mediachat;

import android.hardware.Camera;

/**
 * The picture data is ignored.
 */
class RawPictureCallback implements Camera.PictureCallback {
    final CameraActivityProfile profileActivity;

    RawPictureCallback(CameraActivityProfile profileActivity) {
        this.profileActivity = profileActivity;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {

    }
}
