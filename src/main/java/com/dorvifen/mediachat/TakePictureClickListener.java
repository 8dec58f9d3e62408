/*
 * Takes a still photo with the activity's camera and its shutter, raw and JPEG callbacks; clicks
 * while the camera is null are ignored.
 */
package com.dorvifen.mediachat;

import android.view.View;

class TakePictureClickListener implements View.OnClickListener {
    final CameraActivityProfile profileActivity;

    TakePictureClickListener(CameraActivityProfile profileActivity) {
        this.profileActivity = profileActivity;
    }

    @Override
    public void onClick(View view) {
        if (profileActivity.camera != null) {
            profileActivity.camera.takePicture(profileActivity.shutterCallback, profileActivity.rawCallback, profileActivity.jpegCallback);
        }
    }
}
