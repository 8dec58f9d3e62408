/*
 * Dialog button listener that ignores the click. It only keeps a reference to the main activity.
 */
package com.dorvifen.mediachat;

import android.content.DialogInterface;

class NoOpMainListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    NoOpMainListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
