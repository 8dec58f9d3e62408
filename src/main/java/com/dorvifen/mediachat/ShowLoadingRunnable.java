package com.dorvifen.mediachat;

import android.view.View;

class ShowLoadingRunnable implements Runnable {
    final CameraFragment2 view;

    ShowLoadingRunnable(CameraFragment2 view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.switchCameraButton.setVisibility(View.VISIBLE);
    }
}
