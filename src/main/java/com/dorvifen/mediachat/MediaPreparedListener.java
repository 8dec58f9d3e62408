/*
 * Starts the prepared player, sets audioActive, and starts the shared refresh timer. It then
 * attaches PlaybackCompletionListener2, which reaches playerHolder through this listener to clear
 * that flag and stop the timer.
 */
package com.dorvifen.mediachat;

import android.media.MediaPlayer;

class MediaPreparedListener implements MediaPlayer.OnPreparedListener
{
    final DialogHost playerHolder;

    MediaPreparedListener(DialogHost playerHolder)
    {
        this.playerHolder = playerHolder;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer)
    {
        mediaPlayer.start();
        playerHolder.activity.owner.audioActive = true;
        MainActivity.startRefreshTimer();
        mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener2(this));
    }
}
