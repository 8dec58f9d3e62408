/*
 * Runs on the UI thread and creates a Handler bound to that thread's looper. It then posts
 * CallIdUpdateRunnable five seconds later.
 */
package com.dorvifen.mediachat;

import android.os.Handler;

class DelayedCallIdRunnable implements Runnable {
    final ConferenceJoinResponseHandler owner;

    DelayedCallIdRunnable(ConferenceJoinResponseHandler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Handler handler = new Handler();
        handler.postDelayed(new CallIdUpdateRunnable(this), 5000);
    }
}
