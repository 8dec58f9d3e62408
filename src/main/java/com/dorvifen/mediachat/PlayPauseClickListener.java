/*
 * Toggles the static player in AudioPlayerActivity between playing and paused, and keeps the
 * progress timer and the play button in step with it.
 */
package com.dorvifen.mediachat;

import android.view.View;

/**
 * Pauses while playing and plays while paused; the icon shows what the next tap does.
 */
class PlayPauseClickListener implements View.OnClickListener {
    final AudioPlayerActivity activity;

    PlayPauseClickListener(AudioPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The player's own state picks the branch, not the icon. Each pause also stops the
        // progress timer, and each resume starts the timer again before playback starts.
        if (AudioPlayerActivity.mediaPlayer.isPlaying()) {
            AudioPlayerActivity.mediaPlayer.pause();
            AudioPlayerActivity.stopProgressTimer();
            AudioPlayerActivity.playButton.setImageResource(android.R.drawable.ic_media_play);
        } else {
            AudioPlayerActivity.startProgressTimer();
            AudioPlayerActivity.mediaPlayer.start();
            AudioPlayerActivity.playButton.setImageResource(android.R.drawable.ic_media_pause);
        }
    }
}
