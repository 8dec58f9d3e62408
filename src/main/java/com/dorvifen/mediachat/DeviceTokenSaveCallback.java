package com.dorvifen.mediachat;

import android.os.Build;
import android.util.Log;

import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.SaveCallback;

class DeviceTokenSaveCallback implements SaveCallback {
    final App app;

    DeviceTokenSaveCallback(App app) {
        this.app = app;
    }

    /**
     * This runs even when the save failed. The stored token, possibly null, is copied into
     * deviceToken either way.
     */
    @Override // com.parse.SaveCallback
    public void done(ParseException parseException) {
        String token = (String) ParseInstallation.getCurrentInstallation().get("deviceToken");
        Log.e("TAG", "done: " + token);
        MainActivity.deviceToken = token;
        // Above API 27, a token that is still missing reruns the startup tasks.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1 && ParseInstallation.getCurrentInstallation().get("deviceToken") == null) {
            this.app.runStartupTasks();
        }
    }
}
