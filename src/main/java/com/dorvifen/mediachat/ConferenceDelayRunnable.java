/*
 * Posted by PushMessageRunnable 2500 ms after a Conference push, it tells the page to open the
 * conference view through GotoConference. Any exception is printed and swallowed instead of
 * escaping the posting Handler's thread.
 */
package com.dorvifen.mediachat;

import org.json.JSONObject;

class ConferenceDelayRunnable implements Runnable {

    final PushMessageRunnable task;
    final String[] parts;
    final JSONObject payload;

    ConferenceDelayRunnable(PushMessageRunnable task, String[] parts, JSONObject payload) {
        this.task = task;
        this.parts = parts;
        this.payload = payload;
    }

    @Override
    public void run() {
        try {
            MainActivity.webView.loadUrl("javascript:GotoConference();");


            if (parts.length > 1) {
                payload.getString("alert").contains("cancel");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
