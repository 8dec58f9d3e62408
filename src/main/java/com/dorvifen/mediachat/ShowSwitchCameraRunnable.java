/*
 * Has the same body as ShowSwitchCameraButtonRunnable: when run, it sets the CameraFragment2
 * switch-camera button to VISIBLE.
 */
package com.dorvifen.mediachat;

import android.view.View;

class ShowSwitchCameraRunnable implements Runnable {
    final CameraFragment2 fragment;

    ShowSwitchCameraRunnable(CameraFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.switchCameraButton.setVisibility(View.VISIBLE);
    }
}
