/*
 * When a download dialog is cancelled, cancels the associated FileDownloadTask and deletes its
 * target file if one exists, logging whether the delete succeeded.
 */
package com.dorvifen.mediachat;

import android.content.DialogInterface;
import android.util.Log;

import java.io.File;

class DeleteFileOnCancelListener implements DialogInterface.OnCancelListener {
    final DialogHost owner;
    final MainActivity.FileDownloadTask task;
    final File file;

    DeleteFileOnCancelListener(DialogHost owner, MainActivity.FileDownloadTask task, File file) {
        this.owner = owner;
        this.task = task;
        this.file = file;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        task.cancel(true);
        if (file.exists()) {
            // The log tag is "File " or "File not ", depending on what delete() returns, and the
            // message is "Deleted".
            Log.d((file.delete() ? "File " : "File not "), "Deleted");
        }
    }

}
