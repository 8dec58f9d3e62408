/*
 * Timer task that hands an AudioDurationUpdater to MainActivity.uiHandler on every tick.
 */
package com.dorvifen.mediachat;

import java.util.TimerTask;

class PostingTimerTask extends TimerTask {

    @Override
    public void run() {
        MainActivity.uiHandler.post(new AudioDurationUpdater(this));
    }
}
