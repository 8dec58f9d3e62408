/*
 * Seeks the shared player when the user drags the seek bar and refreshes the elapsed and remaining
 * labels; the start and end of a drag are ignored.
 */
package com.dorvifen.mediachat;

import android.widget.SeekBar;

class PlayerSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final AudioPlayerActivity playerActivity;

    PlayerSeekBarListener(AudioPlayerActivity playerActivity) {
        this.playerActivity = playerActivity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        // Progress set from code, such as by PlayerProgressRunnable, also fires this callback, and
        // the fromUser check keeps those calls from seeking.
        if (fromUser) {
            // progress is in ms, because the bar's max was set to the track duration.
            AudioPlayerActivity.mediaPlayer.seekTo(progress);
            AudioPlayerActivity.currentTimeView.setText(AudioPlayerActivity.formatTime(AudioPlayerActivity.mediaPlayer
                    .getCurrentPosition()));
            AudioPlayerActivity.remainingTimeView.setText(AudioPlayerActivity.formatTime(AudioPlayerActivity.mediaPlayer
                    .getDuration() - AudioPlayerActivity.mediaPlayer.getCurrentPosition()));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
