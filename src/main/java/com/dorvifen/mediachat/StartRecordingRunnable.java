/*
 * Runnable that starts video recording by calling the fragment's startRecordingVideo.
 */
package com.dorvifen.mediachat;

class StartRecordingRunnable implements Runnable {
    final Camera2VideoFragment fragment;

    StartRecordingRunnable(Camera2VideoFragment camera2VideoFragment) {
        this.fragment = camera2VideoFragment;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.fragment.startRecordingVideo();
    }
}
