/*
 * Makes the CameraFragment2 switch-camera button visible when run; it is the same button
 * TakeProfilePictureRunnable hides.
 */
package com.dorvifen.mediachat;

import android.view.View;

class ShowSwitchCameraButtonRunnable implements Runnable {
    final CameraFragment2 fragment;

    ShowSwitchCameraButtonRunnable(CameraFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.switchCameraButton.setVisibility(View.VISIBLE);
    }
}
