/*
 * Advances the shared recording counter and writes its formatted time into the page's three
 * recording-time elements.
 */
package com.dorvifen.mediachat;

class RecordingTimeUpdater implements Runnable {

    final DashboardTimerTask owner;

    RecordingTimeUpdater(DashboardTimerTask task) {
        this.owner = task;
    }

    @Override
    public void run() {
        // Incremented before display, so the first run shows a count of 1, and each run adds
        // exactly one.
        MainActivity.pollCount++;
        MainActivity.webView.loadUrl("javascript:(function(){document.getElementById('RecordingtimeDashboardnew').innerHTML = '" + MainActivity.formatHms(MainActivity.pollCount) + "';})()");
        MainActivity.webView.loadUrl("javascript:(function(){document.getElementById('RecordingtimeNewCompose').innerHTML = '" + MainActivity.formatHms(MainActivity.pollCount) + "';})()");
        MainActivity.webView.loadUrl("javascript:(function(){document.getElementById('RecordingtimeCompose').innerHTML = '" + MainActivity.formatHms(MainActivity.pollCount) + "';})()");
    }
}
