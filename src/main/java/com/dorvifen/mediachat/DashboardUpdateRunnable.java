/*
 * Asks the web page to refresh its dashboard through UpdateDashboardDetails, printing any
 * exception instead of letting it escape the posting Handler's thread.
 */
package com.dorvifen.mediachat;

class DashboardUpdateRunnable implements Runnable {

    final ParseReceiver receiver;

    DashboardUpdateRunnable(ParseReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        try {

            MainActivity.webView.loadUrl("javascript:UpdateDashboardDetails()");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
