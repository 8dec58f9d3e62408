package com.dorvifen.mediachat;

import android.media.MediaPlayer;

class ServiceAudioCompletionListener implements MediaPlayer.OnCompletionListener {
    final ServiceAudioPreparedListener preparedListener;

    ServiceAudioCompletionListener(ServiceAudioPreparedListener serviceAudioPreparedListener) {
        this.preparedListener = serviceAudioPreparedListener;
    }

    @Override // android.media.MediaPlayer.OnCompletionListener
    public void onCompletion(MediaPlayer mediaPlayer) {
        MainActivity.webView.loadUrl("javascript:playAudio();");
        // Here the player is released before autoPlay is cleared, the reverse of
        // AudioCompletionListener; the end state is the same.
        MainActivity.audioPlayer.release();
        this.preparedListener.owner.activity.mainActivity.autoPlay = false;
        MainActivity.pollTimer.purge();
        MainActivity.pollTask.cancel();
        // Nulled after release so later code finds no player rather than a released one.
        MainActivity.audioPlayer = null;
    }
}
