/*
 * Runs once the shared AudioPlayerActivity player has prepared. It closes the buffering dialog,
 * stops any earlier MediaPlayerService, and sizes the seek bar and labels to the track. It then
 * starts playback with the progress timer and a completion listener, and starts MediaPlayerService
 * with action_play, as a foreground service from Android O. All player and view state lives in
 * AudioPlayerActivity's static fields, which PlayerProgressRunnable and
 * PlaybackCompletionListener3 share.
 */
package com.dorvifen.mediachat;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.session.MediaController;
import android.os.Build;

class PlaybackPreparedListener2 implements MediaPlayer.OnPreparedListener {
    final AudioPlayerActivity playerActivity;

    PlaybackPreparedListener2(AudioPlayerActivity playerActivity) {
        this.playerActivity = playerActivity;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        playerActivity.bufferingDialog.dismiss();

        Intent serviceIntent = AudioPlayerActivity.serviceIntent;
        // Clearing the static mediaController after stopping the old service means the play
        // command below is skipped here and a fresh service is started instead.
        if (serviceIntent != null) {
            playerActivity.stopService(serviceIntent);
            MediaPlayerService.mediaController = null;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // setMin exists only from API 26; older devices keep the default minimum of 0.
            AudioPlayerActivity.seekBar.setMin(0);
        }

        // Seek bar units are milliseconds, matching getDuration, getCurrentPosition and seekTo.
        AudioPlayerActivity.seekBar.setMax(AudioPlayerActivity.mediaPlayer.getDuration());

        AudioPlayerActivity.currentTimeView.setText(AudioPlayerActivity.formatTime(AudioPlayerActivity.mediaPlayer
                .getCurrentPosition()));
        AudioPlayerActivity.remainingTimeView.setText(AudioPlayerActivity.formatTime(AudioPlayerActivity.mediaPlayer
                .getDuration()));
        AudioPlayerActivity.seekBar.setProgress(AudioPlayerActivity.mediaPlayer.getCurrentPosition());
        AudioPlayerActivity.playButton.setImageResource(android.R.drawable.ic_media_pause);
        // The timer and trackInProgress are set before start(), so the first tick sees a playing
        // player.
        AudioPlayerActivity.startProgressTimer();
        AudioPlayerActivity.trackInProgress = true;
        AudioPlayerActivity.mediaPlayer.start();
        AudioPlayerActivity.mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener3(this));

        MediaController controller = MediaPlayerService.mediaController;
        if (controller != null) {
            controller.getTransportControls().play();
        }
        AudioPlayerActivity.serviceIntent = new Intent(playerActivity.getApplicationContext(), MediaPlayerService.class);
        AudioPlayerActivity.serviceIntent.setAction("action_play");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From O a service started from the background needs startForegroundService, which
            // requires the service to call startForeground soon after.
            playerActivity.startForegroundService(AudioPlayerActivity.serviceIntent);
        } else {
            playerActivity.startService(AudioPlayerActivity.serviceIntent);
        }

    }
}
