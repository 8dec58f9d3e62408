package com.dorvifen.mediachat;

/**
 * Runs switchCamera off the UI thread.
 */
class CaptureThread extends Thread {
    final FlipCameraClickListener clickListener;

    CaptureThread(FlipCameraClickListener clickListener) {
        super();
        this.clickListener = clickListener;
    }

    @Override
    public void run() {
        clickListener.profileActivity.switchCamera();
    }
}
