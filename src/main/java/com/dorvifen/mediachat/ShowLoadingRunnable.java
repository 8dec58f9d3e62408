package com.dorvifen.mediachat;

import android.view.View;

class ShowLoadingRunnable implements Runnable {
    final CameraFragment2 fragment;

    ShowLoadingRunnable(CameraFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.switchCameraButton.setVisibility(View.VISIBLE);
    }
}
