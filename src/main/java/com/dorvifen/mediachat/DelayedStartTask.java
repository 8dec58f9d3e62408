package com.dorvifen.mediachat;

import android.os.Handler;

/**
 * Reports the call SID of a started conference 3000 ms later.
 */
class DelayedStartTask implements Runnable {
    final ConferenceStartCallback callback;

    DelayedStartTask(ConferenceStartCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // Posted through runOnUiThread, so the Handler binds to the main looper.
        new Handler().postDelayed(new StartCallIdUpdateTask(this), 3000);
    }
}
