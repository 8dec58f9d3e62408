/*
 * Makes the switch-camera button visible again when run, so it can be posted to restore that
 * control.
 */
package com.dorvifen.mediachat;

import android.view.View;

class ShowPreviewRunnable implements Runnable {
    
    final CameraFragment fragment;
    
    ShowPreviewRunnable(CameraFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.switchCameraButton.setVisibility(View.VISIBLE);
    }
}
