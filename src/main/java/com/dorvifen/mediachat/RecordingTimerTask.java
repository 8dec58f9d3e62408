package com.dorvifen.mediachat;

import java.util.TimerTask;

/**
 * Each Timer tick posts a RecordingTimeRunnable to MainActivity.uiHandler instead of running it on
 * the Timer thread.
 */
class RecordingTimerTask extends TimerTask {
    @Override
    public void run() {
        MainActivity.uiHandler.post(new RecordingTimeRunnable(this));
    }
}
