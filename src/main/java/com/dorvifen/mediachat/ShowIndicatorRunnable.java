package com.dorvifen.mediachat;

import android.view.View;

class ShowIndicatorRunnable implements Runnable {
    final CameraFragment2 fragment;

    ShowIndicatorRunnable(CameraFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.switchCameraButton.setVisibility(View.VISIBLE);
    }
}
