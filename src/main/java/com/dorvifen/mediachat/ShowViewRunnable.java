package com.dorvifen.mediachat;

import android.view.View;

class ShowViewRunnable implements Runnable {
    
    final CameraFragment fragment;
    
    ShowViewRunnable(CameraFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void run() {
        // Makes the switch-camera button visible again, for example after TakePictureRunnable hid
        // it.
        fragment.switchCameraButton.setVisibility(View.VISIBLE);
    }
}
