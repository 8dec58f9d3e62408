package com.dorvifen.mediachat;

import android.media.MediaPlayer;

class AudioPreparedListener2 implements MediaPlayer.OnPreparedListener {
    final WebCommandRunnable owner;

    AudioPreparedListener2(WebCommandRunnable webCommandRunnable) {
        this.owner = webCommandRunnable;
    }

    @Override // android.media.MediaPlayer.OnPreparedListener
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Playback starts only once preparation has finished. The completion listener attached
        // here undoes autoPlay and stops the poll task.
        MainActivity.audioPlayer.start();
        this.owner.activity.mainActivity.autoPlay = true;
        MainActivity.startPollTimer();
        MainActivity.audioPlayer.setOnCompletionListener(new AudioCompletionListener(this));
    }
}
