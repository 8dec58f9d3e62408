/*
 * Starts a capture, then puts the camera screen into review mode. The capture button is disabled
 * and tinted gray, retake and upload are shown, and switch-camera is hidden until
 * ShowPreviewRunnable or ShowViewRunnable shows it again.
 */
package com.dorvifen.mediachat;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;

class TakePictureRunnable implements Runnable {

    final CameraFragment fragment;

    TakePictureRunnable(CameraFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.takePicture();
        fragment.captureButton.setEnabled(false);
        fragment.captureButton.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
        fragment.retakeButton.setVisibility(View.VISIBLE);
        fragment.uploadButton.setVisibility(View.VISIBLE);
        fragment.switchCameraButton.setVisibility(View.GONE);
    }
}
