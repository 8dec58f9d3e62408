package com.dorvifen.mediachat;

import android.widget.Toast;

/**
 * Token failure toast for ConferenceTokenResponseHandler, posted to the UI thread.
 */
class AccessTokenErrorToast implements Runnable {
    final ConferenceTokenResponseHandler handler;

    AccessTokenErrorToast(ConferenceTokenResponseHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        Toast.makeText(handler.host.activity.owner, "Unable to generate access token, Please try again", Toast.LENGTH_LONG).show();
    }
}
