/*
 * Runs as a foreground service whose notification, posted on each start in
 * "ForegroundServiceChannel", shows the "inputExtra" string. Tapping the notification opens
 * MainActivity. The service does no other work and does not support binding.
 */
package com.dorvifen.bmp.constants;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.dorvifen.mediachat.MainActivity;
import com.dorvifen.mediachat.R;

public class VoiceCallService extends Service {



    @Override
    public void onCreate() {
        super.onCreate();


    }

    private void createNotificationChannel() {
        // Notification channels exist only from Android O onward, and creating a channel again
        // with the same id does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    "ForegroundServiceChannel" ,
                    "Foreground Service Channel" ,
                    NotificationManager.IMPORTANCE_DEFAULT
            );

            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // START_NOT_STICKY below means the system does not restart the service after killing it,
        // so this method only runs with a starting intent.
        String input = intent.getStringExtra("inputExtra");

        createNotificationChannel();

        Intent notificationIntent = new Intent(this , MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this ,
                0, notificationIntent, 0);

        NotificationCompat.Builder notification = new NotificationCompat.Builder(this ,"ForegroundServiceChannel")
                .setContentTitle("BMP")
                .setContentText(input)
                .setSmallIcon(R.drawable.logo)
                .setContentIntent(pendingIntent);
        // Reusing notification id 1 makes each start replace the same notification instead of
        // adding another.
        startForeground(1 , notification.build());
        return START_NOT_STICKY;
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so the service can only be started.
        return null;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }

}
