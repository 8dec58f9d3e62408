package com.dorvifen.mediachat;

import android.app.Application;

import com.parse.Parse;
import com.parse.ParseInstallation;

/**
 * Starts Parse and registers this device's push token on its Parse installation. The server comes
 * from the system property parse.server.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId("mediachat")
                .server(System.getProperty("parse.server", "http://api.company.example/parse/"))
                .build());
        runStartupTasks();
    }

    // The push token is fetched off the main thread.
    void runStartupTasks() {
        new Thread(new DeviceTokenFetcher(this)).start();
    }

    void saveDeviceToken(String token) {
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        installation.setDeviceToken(token);
        installation.saveInBackground(new DeviceTokenSaveCallback(this));
    }
}
