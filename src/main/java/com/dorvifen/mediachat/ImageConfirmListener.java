/*
 * Starts image preparation when a dialog button is clicked. Whichever button was pressed, an
 * ImageCompressTask for this file runs through runOnUiThread on the main thread.
 */
package com.dorvifen.mediachat;

import android.content.DialogInterface;

import java.io.File;

class ImageConfirmListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    final File file;

    ImageConfirmListener(MainActivity mainActivity, File file) {
        this.activity = mainActivity;
        this.file = file;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
        this.activity.runOnUiThread(new ImageCompressTask(this));
    }
}
