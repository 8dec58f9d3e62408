/*
 * Shows a long toast saying an access token could not be generated, using the activity reached
 * through the response handler's host.
 */
package com.dorvifen.mediachat;

import android.widget.Toast;

class AccessTokenErrorToast2 implements Runnable {
    private final VoiceCallResponseHandler handler;

    AccessTokenErrorToast2(VoiceCallResponseHandler callResponseHandler) {
        handler = callResponseHandler;
    }

    @Override
    public void run() {
        Toast.makeText(handler.host.activity.owner,
                "Unable to generate access token, Please try again",
                Toast.LENGTH_LONG).show();
    }

}
