/*
 * For any button, posts ImageAttachmentRunnable2 to MainActivity's UI thread; the chosen file
 * reaches that runnable through this listener's fields.
 */
package com.dorvifen.mediachat;

import android.content.DialogInterface;

import java.io.File;

class ImageAttachDialogClickListener implements DialogInterface.OnClickListener {
    final MainActivity mainActivity;
    final File file;

    ImageAttachDialogClickListener(MainActivity mainActivity, File file) {
        this.mainActivity = mainActivity;
        this.file = file;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        mainActivity.runOnUiThread(new ImageAttachmentRunnable2(this));
    }
}
