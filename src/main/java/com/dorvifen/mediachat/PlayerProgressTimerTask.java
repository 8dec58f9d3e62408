package com.dorvifen.mediachat;

import java.util.TimerTask;

/**
 * Each tick posts a PlayerProgressRunnable to AudioPlayerActivity.handler, keeping view work off
 * the Timer thread.
 */
class PlayerProgressTimerTask extends TimerTask {
    @Override
    public void run() {
        AudioPlayerActivity.handler.post(new PlayerProgressRunnable(this));
    }
}
