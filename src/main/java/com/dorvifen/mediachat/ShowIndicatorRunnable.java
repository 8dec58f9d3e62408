package com.dorvifen.mediachat;

import android.view.View;

class ShowIndicatorRunnable implements Runnable {
    final CameraFragment2 view;

    ShowIndicatorRunnable(CameraFragment2 view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.switchCameraButton.setVisibility(View.VISIBLE);
    }
}
