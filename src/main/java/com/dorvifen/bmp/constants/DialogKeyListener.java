/*
 * Keeps the progress dialog on screen by consuming back and search key events. Returning true
 * marks a key as handled, so the dialog ignores it, and every other key passes through.
 */
package com.dorvifen.bmp.constants;

import android.content.DialogInterface;
import android.view.KeyEvent;

class DialogKeyListener implements DialogInterface.OnKeyListener{

    final ProgressDialogFragment dialog;


    DialogKeyListener(ProgressDialogFragment fragment){
        dialog = fragment;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

        // Disable back button..............
        if ((keyCode ==  KeyEvent.KEYCODE_BACK)) {
            return true;
        }

        // Disable seach button..............
        if ((keyCode ==  KeyEvent.KEYCODE_SEARCH)) {
            return true;
        }

        return false;
    }
}
