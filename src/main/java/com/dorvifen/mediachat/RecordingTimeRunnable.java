package com.dorvifen.mediachat;

/**
 * Writes the player position as h:m:s into three page elements. Milliseconds are divided down to
 * whole seconds, e.g. 65,400 gives 65. Skipped while mediaPlayer is null.
 */
class RecordingTimeRunnable implements Runnable {
    final RecordingTimerTask timerTask;

    RecordingTimeRunnable(RecordingTimerTask timerTask) {
        this.timerTask = timerTask;
    }

    @Override
    public void run() {
        if (MainActivity.mediaPlayer != null) {
            MainActivity.webView.loadUrl("javascript:(function(){document.getElementById('RecordingtimeDashboardnew').innerHTML = '" + MainActivity.formatHms(MainActivity.mediaPlayer.getCurrentPosition() / 1000) + "';})()");
            MainActivity.webView.loadUrl("javascript:(function(){document.getElementById('RecordingtimeNewCompose').innerHTML = '" + MainActivity.formatHms(MainActivity.mediaPlayer.getCurrentPosition() / 1000) + "';})()");
            MainActivity.webView.loadUrl("javascript:(function(){document.getElementById('RecordingtimeCompose').innerHTML = '" + MainActivity.formatHms(MainActivity.mediaPlayer.getCurrentPosition() / 1000) + "';})()");
        }
    }
}
