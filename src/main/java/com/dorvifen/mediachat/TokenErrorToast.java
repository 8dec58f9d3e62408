/*
 * Shows a long toast saying the access token could not be generated, using the context reached
 * through owner.owner.activity.owner.
 */
package com.dorvifen.mediachat;

import android.widget.Toast;

class TokenErrorToast implements Runnable {

    final CallTokenCallback owner;

    TokenErrorToast(CallTokenCallback callTokenCallback) {
        this.owner = callTokenCallback;
    }

    @Override
    public void run() {
        Toast.makeText(owner.owner.activity.owner, "Unable to generate access token, Please try again", Toast.LENGTH_LONG).show();

    }
}
