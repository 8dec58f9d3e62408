/*
 * Resets the audio player screen when a track ends. The play icon comes back, the progress timer
 * task is cancelled and purged, and the player is paused and rewound to 0, with the time labels
 * and seek bar updated to match. trackInProgress is cleared in every case.
 */
package com.dorvifen.mediachat;

import android.media.MediaPlayer;

class PlaybackCompletionListener3 implements MediaPlayer.OnCompletionListener {
    final PlaybackPreparedListener2 preparedHost;

    PlaybackCompletionListener3(PlaybackPreparedListener2 preparedHost) {
        this.preparedHost = preparedHost;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        AudioPlayerActivity.playButton.setImageResource(android.R.drawable.ic_media_play);
        if (AudioPlayerActivity.mediaPlayer != null) {
            if (AudioPlayerActivity.progressTimer != null && AudioPlayerActivity.progressTask != null) {
                AudioPlayerActivity.progressTask.cancel();
                // purge drops the cancelled task from the timer's queue, while the Timer itself
                // stays usable for a later task.
                AudioPlayerActivity.progressTimer.purge();
            }
            AudioPlayerActivity.mediaPlayer.pause();
            AudioPlayerActivity.mediaPlayer.seekTo(0);
            AudioPlayerActivity.currentTimeView.setText(AudioPlayerActivity.formatTime(AudioPlayerActivity.mediaPlayer.getCurrentPosition()));
            // After the rewind the remaining-time label shows the full duration.
            AudioPlayerActivity.remainingTimeView.setText(AudioPlayerActivity.formatTime(AudioPlayerActivity.mediaPlayer.getDuration()));
            AudioPlayerActivity.seekBar.setProgress(AudioPlayerActivity.mediaPlayer.getCurrentPosition());
        } else if (AudioPlayerActivity.progressTimer != null && AudioPlayerActivity.progressTask != null) {
            AudioPlayerActivity.progressTask.cancel();
            AudioPlayerActivity.progressTimer.purge();
        }
        AudioPlayerActivity.trackInProgress = false;
    }
}
