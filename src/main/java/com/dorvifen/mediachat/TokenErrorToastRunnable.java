/*
 * Shows a long toast saying the access token could not be generated, using the activity reached
 * through the callback's click listener; ConferenceStartCallback2 posts it to the UI thread.
 */
package com.dorvifen.mediachat;

import android.widget.Toast;

class TokenErrorToastRunnable implements Runnable {

    final ConferenceStartCallback2 callback;

    TokenErrorToastRunnable(ConferenceStartCallback2 callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        Toast errorToast = Toast.makeText(callback.clickListener.conferenceHost.activity.owner, "Unable to generate access token, Please try again", Toast.LENGTH_LONG);
        errorToast.show();
    }
}
