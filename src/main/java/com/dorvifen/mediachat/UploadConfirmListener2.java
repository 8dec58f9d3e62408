/*
 * The positive-button handler for the view_message upload dialog. It hands a MediaUploadTask,
 * built with this listener and so with its file, to the video player activity's UI thread.
 */
package com.dorvifen.mediachat;

import android.content.DialogInterface;

import java.io.File;

class UploadConfirmListener2 implements DialogInterface.OnClickListener {
    final VideoUploadClickListener2 owner;
    final File file;

    UploadConfirmListener2(VideoUploadClickListener2 owner, File file) {
        this.owner = owner;
        this.file = file;

    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        // Dialog clicks already arrive on the UI thread, so runOnUiThread runs the task at once
        // instead of queueing it.
        owner.activity.runOnUiThread(new MediaUploadTask(this));
    }
}
