package com.dorvifen.mediachat;

import android.os.Handler;

/**
 * Reports the call SID of a started conference 3000 ms later.
 */
class DelayedStartTask implements Runnable {
    final ConferenceStartCallback screen;

    DelayedStartTask(ConferenceStartCallback screen) {
        this.screen = screen;
    }

    @Override
    public void run() {
        // Posted through runOnUiThread, so the Handler binds to the main looper.
        new Handler().postDelayed(new StartCallIdUpdateTask(this), 3000);
    }
}
