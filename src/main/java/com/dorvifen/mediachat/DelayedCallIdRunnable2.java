/*
 * Run on the UI thread by ConferenceStartCallback2, it schedules UpdateCallIdRunnable three
 * seconds later on a Handler bound to that thread.
 */
package com.dorvifen.mediachat;

import android.os.Handler;

class DelayedCallIdRunnable2 implements Runnable {
    final ConferenceStartCallback2 conferenceCallback;

    DelayedCallIdRunnable2(ConferenceStartCallback2 conferenceCallback) {
        this.conferenceCallback = conferenceCallback;
    }

    @Override
    public void run() {
        new Handler().postDelayed(new UpdateCallIdRunnable(this), 3000);
    }
}
