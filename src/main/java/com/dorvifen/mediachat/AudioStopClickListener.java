/*
 * Stops audio playback and closes the player screen on a click. When a player exists, progress
 * updates end, the static player is released and cleared, the playback service and its instance
 * are dropped, and all notifications are cancelled.
 */
package com.dorvifen.mediachat;

import android.app.NotificationManager;
import android.content.Context;
import android.view.View;

class AudioStopClickListener implements View.OnClickListener {
    final AudioPlayerActivity activity;

    AudioStopClickListener(AudioPlayerActivity audioPlayerActivity) {
        this.activity = audioPlayerActivity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        if (AudioPlayerActivity.mediaPlayer != null) {
            // The task is cancelled only if both it and the timer exist; purge then removes
            // cancelled tasks from the timer's queue while the timer itself keeps running.
            if (AudioPlayerActivity.progressTimer != null && AudioPlayerActivity.progressTask != null) {
                AudioPlayerActivity.progressTask.cancel();
                AudioPlayerActivity.progressTimer.purge();
            }
            AudioPlayerActivity.mediaPlayer.release();
            AudioPlayerActivity.mediaPlayer = null;
            if (AudioPlayerActivity.serviceIntent != null) {
                this.activity.stopService(AudioPlayerActivity.serviceIntent);
                MediaPlayerService.instance = null;
            }
            ((NotificationManager) this.activity.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        }
        // Runs even when no player exists, so the button always closes the screen.
        this.activity.finish();
    }
}
