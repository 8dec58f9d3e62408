/*
 * Switches the fragment into recording: the capture button shows the stop image and isRecording is
 * set before the media recorder starts.
 */
package com.dorvifen.mediachat;

class RecordingStartRunnable implements Runnable {
    final CameraSessionCallback3 sessionCallback;

    RecordingStartRunnable(CameraSessionCallback3 sessionCallback) {
        this.sessionCallback = sessionCallback;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.sessionCallback.fragment.captureButton.setBackgroundResource(R.drawable.stop_button);
        this.sessionCallback.fragment.isRecording = true;
        this.sessionCallback.fragment.mediaRecorder.start();
    }
}
