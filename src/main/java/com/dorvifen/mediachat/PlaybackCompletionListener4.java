package com.dorvifen.mediachat;

import android.media.MediaPlayer;

class PlaybackCompletionListener4 implements MediaPlayer.OnCompletionListener {
    
    final MediaPreparedListener2 owner;
    
    PlaybackCompletionListener4(MediaPreparedListener2 owner) {
        this.owner = owner;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        // Stops the refresh timer and releases the player. The page is told which item stopped,
        // reading currentPlayingId before it is cleared.
        MainActivity.refreshTimer.cancel();
        MainActivity.refreshTask.cancel();
        MainActivity.refreshTimer = null;
        player.release();
        MainActivity.webView.loadUrl("javascript:stopcurrentPlayItem('" + MainActivity.jsString(MainActivity.currentPlayingId) + "');");
        MainActivity.currentPlayingId = "";
    }
}
