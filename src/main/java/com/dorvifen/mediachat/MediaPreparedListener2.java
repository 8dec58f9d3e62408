/*
 * Once the MediaPlayer is prepared, starts playback and MainActivity's refresh timer, then
 * attaches PlaybackCompletionListener4, which cancels that timer and releases the player at the
 * end.
 */
package com.dorvifen.mediachat;

import android.media.MediaPlayer;

class MediaPreparedListener2 implements MediaPlayer.OnPreparedListener  {
    
    final MainActivity.FileDownloadTask downloadTask;
    
    MediaPreparedListener2(MainActivity.FileDownloadTask downloadTask) {
        this.downloadTask = downloadTask;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        MainActivity.startRefreshTimer();
        mp.setOnCompletionListener(new PlaybackCompletionListener4(this));
    }
}
