/*
 * Dialog button listener that carries the chosen image file. It posts ImageAttachmentRunnable to
 * the main activity's UI thread to attach it.
 */
package com.dorvifen.mediachat;

import android.content.DialogInterface;

import java.io.File;

class ImageAttachmentClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    final File file;

    ImageAttachmentClickListener(MainActivity activity, File file) {
        this.activity = activity;
        this.file = file;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.runOnUiThread(new ImageAttachmentRunnable(this));
    }
}
