/*
 * Starts a prepared audio player, sets the audioActive flag reached through playerHolder, starts
 * the shared refresh timer, and attaches an AttachmentAudioCompletionListener that is given this
 * listener.
 */
package com.dorvifen.mediachat;

import android.media.MediaPlayer;

class AudioPreparedListener implements MediaPlayer.OnPreparedListener
{
    final DialogHost playerHolder;

    AudioPreparedListener(DialogHost playerHolder)
    {
        this.playerHolder = playerHolder;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer)
    {
        mediaPlayer.start();
        playerHolder.activity.owner.audioActive = true;
        MainActivity.startRefreshTimer();
        mediaPlayer.setOnCompletionListener(new AttachmentAudioCompletionListener(this));
    }
}
