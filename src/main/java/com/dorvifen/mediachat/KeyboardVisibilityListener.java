package com.dorvifen.mediachat;

import keyboard.visibility.event.listener.OnVisibilityChangedListener;

class KeyboardVisibilityListener implements OnVisibilityChangedListener {

    final MainActivity activity;

    KeyboardVisibilityListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onVisibilityChanged(boolean isOpen) {

        // Only a closing keyboard triggers anything: the page restores its heights and rechecks
        // attachments.
        if (!isOpen) {
            MainActivity.webView.loadUrl("javascript:changeHeightwithfocusOut()");
            MainActivity.webView.loadUrl("javascript:changeHeight()");
            MainActivity.webView.loadUrl("javascript:checkAttchment()");
        }
    }
}
