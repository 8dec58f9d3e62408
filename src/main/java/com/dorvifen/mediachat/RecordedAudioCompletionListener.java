package com.dorvifen.mediachat;

import android.media.MediaPlayer;

class RecordedAudioCompletionListener implements MediaPlayer.OnCompletionListener {
    final PlaybackPreparedListener preparedListener;

    RecordedAudioCompletionListener(PlaybackPreparedListener preparedListener) {
        this.preparedListener = preparedListener;
    }

    @Override // android.media.MediaPlayer.OnCompletionListener
    public void onCompletion(MediaPlayer mediaPlayer) {
        MainActivity.webView.loadUrl("javascript:playAudio();");
        // Here the player is released before audioActive is cleared, the reverse of
        // AudioCompletionListener; the end state is the same.
        MainActivity.mediaPlayer.release();
        this.preparedListener.holder.activity.owner.audioActive = false;
        MainActivity.recordingTimer.cancel();
        MainActivity.recordingTimerTask.cancel();
        // Nulled after release so later code finds no player rather than a released one.
        MainActivity.mediaPlayer = null;
    }
}
