/*
 * Dialog button listener that calls the main activity's attachRecordedIntroVideo. Any exception is
 * logged and does not escape the click handler.
 */
package com.dorvifen.mediachat;

import android.content.DialogInterface;

class MainActionListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    MainActionListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        try {
            activity.attachRecordedIntroVideo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
