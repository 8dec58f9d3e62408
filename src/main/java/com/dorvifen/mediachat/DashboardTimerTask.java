/*
 * Each Timer tick posts a RecordingTimeUpdater to MainActivity.uiHandler, so the work does not run
 * on the Timer thread.
 */
package com.dorvifen.mediachat;

import java.util.TimerTask;

class DashboardTimerTask extends TimerTask {
    @Override
    public void run() {
        MainActivity.uiHandler.post(new RecordingTimeUpdater(this));
    }
}
