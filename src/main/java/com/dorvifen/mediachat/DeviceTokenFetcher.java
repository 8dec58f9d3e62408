package com.dorvifen.mediachat;

import android.os.Build;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

class DeviceTokenFetcher implements Runnable {
    final App app;

    DeviceTokenFetcher(App app) {
        this.app = app;
    }

    @Override // java.lang.Runnable
    public void run() {
        d.d.a.c.f.a_2 tokenProvider = d.d.a.c.f.a_2.a(this.app.getApplicationContext());
        try {
            // Above API 27 the token comes from tokenProvider; older versions use
            // FirebaseInstanceId.
            String token = Build.VERSION.SDK_INT > 27 ? tokenProvider.a("YOUR_SENDER_ID") : FirebaseInstanceId.e().g();
            Log.d("", "");
            // A null token is neither saved nor copied into rawMessage.
            if (token != null) {
                this.app.saveDeviceToken(token);
                MainActivity.rawMessage = token;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
