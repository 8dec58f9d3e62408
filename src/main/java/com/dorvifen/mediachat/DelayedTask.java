/*
 * When run, schedules a CallIdUpdater five seconds later on a new Handler, which binds to the
 * calling thread's Looper.
 */
package com.dorvifen.mediachat;

import android.os.Handler;

class DelayedTask implements Runnable {

    final ConferenceTokenResponseHandler owner;

    DelayedTask(ConferenceTokenResponseHandler handler) {
        owner = handler;
    }

    public void run() {
        (new Handler()).postDelayed(new CallIdUpdater(this), 5000L);
    }

}
