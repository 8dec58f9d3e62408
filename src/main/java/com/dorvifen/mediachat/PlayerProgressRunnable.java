/*
 * On each progress tick, while the shared player is playing, updates MediaPlayerService's
 * notification with a progress bar and the elapsed time. It also refreshes the activity's elapsed
 * and remaining labels and the seek bar. A paused or absent player leaves everything as it is.
 */
package com.dorvifen.mediachat;

import android.media.MediaPlayer;

class PlayerProgressRunnable implements Runnable {
    final PlayerProgressTimerTask timerTask;

    PlayerProgressRunnable(PlayerProgressTimerTask timerTask) {
        this.timerTask = timerTask;
    }

    @Override
    public void run() {
        MediaPlayer mediaPlayer = AudioPlayerActivity.mediaPlayer;
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            // At position 0 the notification is left alone and only the views update.
            if (AudioPlayerActivity.mediaPlayer.getCurrentPosition() > 0) {
                try {
                    // Max is the duration and progress the position, both in ms; false requests a
                    // determinate bar.
                    MediaPlayerService.notificationBuilder.setProgress(AudioPlayerActivity.mediaPlayer.getDuration(), AudioPlayerActivity.mediaPlayer.getCurrentPosition(), false);
                    MediaPlayerService.notificationBuilder.setContentText(AudioPlayerActivity.formatTime(AudioPlayerActivity.mediaPlayer.getCurrentPosition()));
                    MediaPlayerService.notificationManager.notify(1, MediaPlayerService.notificationBuilder.build());
                } catch (Exception e) {
                    // Any failure in the notification update is caught so the view updates below
                    // still run.
                    e.printStackTrace();
                }
            }

            AudioPlayerActivity.currentTimeView.setText(AudioPlayerActivity.formatTime(AudioPlayerActivity.mediaPlayer
                    .getCurrentPosition()));
            // Remaining time is duration minus position, e.g. 180,000 - 65,000 = 115,000 ms.
            AudioPlayerActivity.remainingTimeView.setText(AudioPlayerActivity.formatTime(AudioPlayerActivity.mediaPlayer
                    .getDuration()
                    - AudioPlayerActivity.mediaPlayer.getCurrentPosition()));
            AudioPlayerActivity.seekBar.setProgress(AudioPlayerActivity.mediaPlayer.getCurrentPosition());
        }
    }
}
