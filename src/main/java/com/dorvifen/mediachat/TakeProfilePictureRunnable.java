/*
 * Takes a picture through CameraFragment2 and then hides its switch-camera button, which the
 * ShowSwitchCamera runnables make visible again.
 */
package com.dorvifen.mediachat;

import android.view.View;

class TakeProfilePictureRunnable implements Runnable {
    final CameraFragment2 fragment;

    TakeProfilePictureRunnable(CameraFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.takePicture();
        fragment.switchCameraButton.setVisibility(View.GONE);
    }
}
