/*
 * Fetches this device's push token and stores it both through the app and in
 * MainActivity.deviceToken. The source depends on the API level, and any exception during the
 * fetch is printed, leaving both unchanged.
 */
package com.dorvifen.mediachat;

import android.os.Build;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

class DeviceTokenFetcher implements Runnable {
    final App app;

    DeviceTokenFetcher(App app) {
        this.app = app;
    }

    @Override // java.lang.Runnable
    public void run() {
        GoogleCloudMessaging tokenProvider = GoogleCloudMessaging.getInstance(this.app.getApplicationContext());
        try {
            // Above API level O_MR1 the token comes from GoogleCloudMessaging.register; at that
            // level or lower it comes from FirebaseInstanceId.
            String token = Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1 ? tokenProvider.register("YOUR_SENDER_ID") : FirebaseInstanceId.getInstance().getToken();
            Log.d("", "");
            // A null token is neither saved nor copied into deviceToken.
            if (token != null) {
                this.app.saveDeviceToken(token);
                MainActivity.deviceToken = token;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
