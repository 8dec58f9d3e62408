package com.dorvifen.mediachat;

import android.media.MediaPlayer;

class AudioPreparedListener2 implements MediaPlayer.OnPreparedListener {
    final DialogHost owner;

    AudioPreparedListener2(DialogHost dialogHost) {
        this.owner = dialogHost;
    }

    @Override // android.media.MediaPlayer.OnPreparedListener
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Playback starts only once preparation has finished. The completion listener attached
        // here undoes audioActive and stops the recording timer.
        MainActivity.mediaPlayer.start();
        this.owner.activity.owner.audioActive = true;
        MainActivity.startPollTimer();
        MainActivity.mediaPlayer.setOnCompletionListener(new AudioCompletionListener(this));
    }
}
