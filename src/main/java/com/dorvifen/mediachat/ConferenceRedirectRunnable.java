/*
 * Opens the page's conference view through GotoConference, but only when parts holds more than one
 * element; any exception is printed rather than thrown.
 */
package com.dorvifen.mediachat;

class ConferenceRedirectRunnable implements Runnable {

    final ParseReceiver receiver;
    final String[] parts;

    ConferenceRedirectRunnable(ParseReceiver receiver, String[] parts) {
        this.receiver = receiver;
        this.parts = parts;
    }

    @Override
    public void run() {
        try {
            if (parts.length > 1) {
                MainActivity.webView.loadUrl("javascript:GotoConference()");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
