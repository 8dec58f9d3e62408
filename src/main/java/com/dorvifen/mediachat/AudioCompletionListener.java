package com.dorvifen.mediachat;

import android.media.MediaPlayer;

/**
 * When playback ends, this tells the page, clears audioActive, stops the recording timer and releases the
 * shared player.
 */
class AudioCompletionListener implements MediaPlayer.OnCompletionListener {
    final AudioPreparedListener2 preparedListener;

    AudioCompletionListener(AudioPreparedListener2 preparedListener) {
        this.preparedListener = preparedListener;
    }

    @Override // android.media.MediaPlayer.OnCompletionListener
    public void onCompletion(MediaPlayer mediaPlayer) {
        MainActivity.webView.loadUrl("javascript:playAudio();");
        this.preparedListener.owner.activity.owner.audioActive = false;
        MainActivity.mediaPlayer.release();
        MainActivity.recordingTimer.cancel();
        MainActivity.recordingTimerTask.cancel();
        // The static reference is nulled after release, so later code finds no player rather than
        // a released one.
        MainActivity.mediaPlayer = null;
    }
}
