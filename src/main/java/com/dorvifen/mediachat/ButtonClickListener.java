package com.dorvifen.mediachat;

import android.view.View;

/**
 * Toggles the host fragment's flash.
 */
class ButtonClickListener implements View.OnClickListener {
    private final CameraFragment2 fragment;

    ButtonClickListener(CameraFragment2 host) {
        fragment = host;
    }

    @Override
    public void onClick(View v) {
        fragment.toggleFlash();
    }
}
