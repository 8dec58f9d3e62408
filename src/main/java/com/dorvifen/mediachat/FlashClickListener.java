/*
 * Forwards each click on the view it is attached to into the toggleFlash method of the fragment
 * passed at construction.
 */
package com.dorvifen.mediachat;

import android.view.View;

/**
 * Toggles the host fragment's flash.
 */
class FlashClickListener implements View.OnClickListener {
    private final CameraFragment2 fragment;

    FlashClickListener(CameraFragment2 host) {
        fragment = host;
    }

    @Override
    public void onClick(View v) {
        fragment.toggleFlash();
    }
}
