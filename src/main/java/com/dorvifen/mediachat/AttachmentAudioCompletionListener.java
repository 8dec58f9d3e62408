/*
 * When an attachment's audio finishes, stops the shared refresh timer and its task, releases the
 * player and clears the audio-active flag reached through the owner chain. It then tells the web
 * page which item stopped and empties currentPlayingId.
 */
package com.dorvifen.mediachat;

import android.media.MediaPlayer;

class AttachmentAudioCompletionListener implements MediaPlayer.OnCompletionListener {
    final AudioPreparedListener owner;

    AttachmentAudioCompletionListener(AudioPreparedListener owner) {
        this.owner = owner;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

        // The task is cancelled along with its timer, and the static timer reference is then
        // cleared.
        MainActivity.refreshTimer.cancel();
        MainActivity.refreshTask.cancel();
        MainActivity.refreshTimer = null;
        mp.release();
        owner.playerHolder.activity.owner.audioActive = false;

        // currentPlayingId names the stopped item for the page and is cleared afterwards.
        MainActivity.webView.loadUrl("javascript:"
                + "stopcurrentPlayItem('"
                + MainActivity.jsString(MainActivity.currentPlayingId) + "');");


        MainActivity.currentPlayingId = "";

    }
}
