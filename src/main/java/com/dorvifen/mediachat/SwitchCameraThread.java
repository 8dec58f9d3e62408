/*
 * Calls switchCamera on the profile activity held by the FlipCameraClickListener; as a Thread,
 * each instance can be started only once.
 */
package com.dorvifen.mediachat;

/**
 * Runs switchCamera off the UI thread.
 */
class SwitchCameraThread extends Thread {
    final FlipCameraClickListener clickListener;

    SwitchCameraThread(FlipCameraClickListener clickListener) {
        super();
        this.clickListener = clickListener;
    }

    @Override
    public void run() {
        clickListener.profileActivity.switchCamera();
    }
}
