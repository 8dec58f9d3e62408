package com.dorvifen.mediachat;

import android.view.View;

class HideLoadingRunnable implements Runnable {
    final CameraFragment2 view;

    HideLoadingRunnable(CameraFragment2 view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.takePicture();
        view.switchCameraButton.setVisibility(View.GONE);
    }
}
