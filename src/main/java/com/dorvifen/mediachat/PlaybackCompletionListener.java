/*
 * Handles the end of audio playback for a DialogHost owner. It stops the shared refresh timer and
 * task, releases the player, clears the audio-active flag reached through the host's activity and
 * tells the page that the current item stopped.
 */
package com.dorvifen.mediachat;

import android.media.MediaPlayer;

class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    final DialogHost owner;

    PlaybackCompletionListener(DialogHost owner) {
        this.owner = owner;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

        // The timer and its task are both cancelled before the static timer reference is nulled.
        MainActivity.refreshTimer.cancel();
        MainActivity.refreshTask.cancel();
        MainActivity.refreshTimer = null;
        mp.release();
        owner.activity.owner.audioActive = false;
        // The page is told which item stopped, using currentPlayingId, which is then reset to empty.
        MainActivity.webView.loadUrl("javascript:"
                + "stopcurrentPlayItem('"
                + MainActivity.jsString(MainActivity.currentPlayingId) + "');");


        MainActivity.currentPlayingId = "";

    }
}
