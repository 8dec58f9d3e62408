package com.dorvifen.mediachat;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

/**
 * Keeps AudioPlayerActivity's playback in the foreground with an ongoing notification. The
 * notification (id 1) shows the position as text and progress; PlayerProgressRunnable updates it
 * on every tick through the static builder and manager.
 */
public class MediaPlayerService extends Service {

    static final String CHANNEL_ID = "audio_player";

    public static MediaPlayerService instance;
    public static MediaController mediaController;
    public static NotificationCompat.Builder notificationBuilder;
    public static NotificationManager notificationManager;

    MediaSession mediaSession;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        instance = this;
        if ("action_play".equals(intent.getAction())) {
            mediaSession = new MediaSession(getApplicationContext(), "MediaPlayerService");
            mediaController = mediaSession.getController();
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // From API 26 a notification needs a channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Audio player", NotificationManager.IMPORTANCE_LOW));
            }
            notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(android.R.drawable.ic_media_play)
                    .setContentTitle("Audio")
                    .setContentText(AudioPlayerActivity.formatTime(0))
                    .setProgress(0, 0, false)
                    .setOngoing(true);
            // Started with startForegroundService, so startForeground must follow.
            startForeground(1, notificationBuilder.build());
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaSession != null) {
            mediaSession.release();
        }
        stopForeground(true);
    }
}
