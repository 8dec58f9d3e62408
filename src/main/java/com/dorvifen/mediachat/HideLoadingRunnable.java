package com.dorvifen.mediachat;

import android.view.View;

class HideLoadingRunnable implements Runnable {
    final CameraFragment2 fragment;

    HideLoadingRunnable(CameraFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.takePicture();
        fragment.switchCameraButton.setVisibility(View.GONE);
    }
}
