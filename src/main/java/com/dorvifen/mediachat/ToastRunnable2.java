/*
 * Shows a short toast with the stored text each time it runs, using the stored activity as the
 * context.
 */
package com.dorvifen.mediachat;

import android.app.Activity;
import android.widget.Toast;

class ToastRunnable2 implements Runnable {

    final CameraFragment fragment;
    final Activity activity;
    final String message;

    ToastRunnable2(CameraFragment cameraFragment, Activity activity, String text) {
        this.fragment = cameraFragment;
        this.activity = activity;
        this.message = text;
    }

    @Override
    public void run() {
        // Toast needs a thread with a Looper, so this is meant to run on such a thread, normally
        // the main one.
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}
