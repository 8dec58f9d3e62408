package com.dorvifen.mediachat;

class PlaybackStartRunnable implements Runnable {
    final CameraSessionCallback3 player;

    PlaybackStartRunnable(CameraSessionCallback3 cameraSessionCallback3) {
        this.player = cameraSessionCallback3;
    }

    @Override // java.lang.Runnable
    public void run() {
        // Shows the stop button and marks the fragment as recording, then starts the recorder.
        this.player.fragment.captureButton.setBackgroundResource(R.drawable.stop_button);
        this.player.fragment.isRecording = true;
        this.player.fragment.mediaRecorder.start();
    }
}
