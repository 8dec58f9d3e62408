/*
 * Reacts only to the soft keyboard closing, calling three page functions in order:
 * changeHeightwithfocusOut, changeHeight and checkAttchment. The keyboard opening is ignored.
 */
package com.dorvifen.mediachat;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

class KeyboardVisibilityListener implements KeyboardVisibilityEventListener {

    final MainActivity activity;

    KeyboardVisibilityListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onVisibilityChanged(boolean isOpen) {

        if (!isOpen) {
            MainActivity.webView.loadUrl("javascript:changeHeightwithfocusOut()");
            MainActivity.webView.loadUrl("javascript:changeHeight()");
            MainActivity.webView.loadUrl("javascript:checkAttchment()");
        }
    }
}
