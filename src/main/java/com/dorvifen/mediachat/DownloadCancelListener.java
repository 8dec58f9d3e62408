/*
 * When the download dialog is cancelled, cancels the running download task and deletes the partly
 * written file if it exists.
 */
package com.dorvifen.mediachat;

import android.content.DialogInterface;
import android.util.Log;

import java.io.File;

class DownloadCancelListener implements DialogInterface.OnCancelListener
{
    final DialogHost dialogHolder;
    final MainActivity.FileDownloadTask downloadTask;
    final File file;

    DownloadCancelListener(DialogHost dialogHolder, MainActivity.FileDownloadTask downloadTask, File file)
    {
        this.dialogHolder = dialogHolder;
        this.downloadTask = downloadTask;
        this.file = file;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        downloadTask.cancel(true);
        if (file.exists())
        {
            boolean deleted = file.delete();
            // The outcome goes into the log tag, so the entry reads as "File Deleted" or "File not
            // Deleted".
            Log.d(deleted ? "File " : "File not ", "Deleted");
        }
    }
}
