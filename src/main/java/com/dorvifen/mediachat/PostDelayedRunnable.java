/*
 * Schedules DelayedCallIdUpdate to run 3000 ms later.
 */
package com.dorvifen.mediachat;

import android.os.Handler;

class PostDelayedRunnable implements Runnable {

    final CallTokenCallback owner;

    PostDelayedRunnable(CallTokenCallback callTokenCallback) {
        this.owner = callTokenCallback;
    }

    @Override
    public void run() {
        // new Handler() binds to the calling thread's Looper, so run must execute on a thread that
        // has one.
        new Handler().postDelayed(new DelayedCallIdUpdate(this), 3000);

    }
}
