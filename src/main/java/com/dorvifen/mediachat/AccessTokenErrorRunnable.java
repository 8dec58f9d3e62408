/*
 * Shows a long toast saying the access token could not be generated, posted to the UI thread by
 * ConferenceJoinResponseHandler when the token request fails.
 */
package com.dorvifen.mediachat;

import android.widget.Toast;

class AccessTokenErrorRunnable implements Runnable {
    final ConferenceJoinResponseHandler owner;

    AccessTokenErrorRunnable(ConferenceJoinResponseHandler owner) {
        this.owner = owner;
    }

    public void run() {
        Toast.makeText(owner.owner.host.activity.owner, "Unable to generate access token, Please try again", Toast.LENGTH_LONG).show();
    }
}
