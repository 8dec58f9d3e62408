/*
 * Runnable that stops video recording by calling the fragment's stopRecordingVideo.
 */
package com.dorvifen.mediachat;

class StopRecordingRunnable implements Runnable {
    final Camera2VideoFragment fragment;

    StopRecordingRunnable(Camera2VideoFragment camera2VideoFragment) {
        this.fragment = camera2VideoFragment;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.fragment.stopRecordingVideo();
    }
}
