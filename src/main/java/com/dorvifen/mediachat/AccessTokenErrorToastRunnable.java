/*
 * Shows a long toast saying the access token could not be generated, using the activity reached
 * through the callback's host as context; ConferenceStartCallback posts it to the UI thread.
 */
package com.dorvifen.mediachat;

import android.widget.Toast;

class AccessTokenErrorToastRunnable implements Runnable {
    final ConferenceStartCallback conferenceCallback;

    AccessTokenErrorToastRunnable(ConferenceStartCallback conferenceCallback) {
        this.conferenceCallback = conferenceCallback;
    }

    @Override
    public void run() {
        Toast errorToast = Toast.makeText(conferenceCallback.conferenceHost.activity.owner, "Unable to generate access token, Please try again", Toast.LENGTH_LONG);
        errorToast.show();
    }
}
