/*
 * Shows a short toast with the given message on the given activity; a toast needs a thread with a
 * Looper, such as the one reached through runOnUiThread.
 */
package com.dorvifen.mediachat;

import android.app.Activity;
import android.widget.Toast;

class ToastRunnable implements Runnable {
    private final CameraFragment2 fragment;
    private final Activity activity;
    private final String message;

    ToastRunnable(CameraFragment2 host, Activity activity, String message) {
        this.fragment = host;
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}
