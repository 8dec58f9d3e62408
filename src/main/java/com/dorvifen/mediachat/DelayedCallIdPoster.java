/*
 * When run on the UI thread, schedules CallIdUpdateTask five seconds later on a Handler bound to
 * that thread's looper.
 */
package com.dorvifen.mediachat;

import android.os.Handler;

class DelayedCallIdPoster implements Runnable {
    final VoiceCallResponseHandler handler;

    DelayedCallIdPoster(VoiceCallResponseHandler responseHandler) {
        handler = responseHandler;
    }

    @Override
    public void run() {
        Handler delayer = new Handler();
        delayer.postDelayed(new CallIdUpdateTask(this), 5000);
    }
}
