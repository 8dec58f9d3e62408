/*
 * Dialog button listener that carries the compressed video file. It posts VideoUploadRunnable to
 * the UI thread of the activity reached through the host's compress task.
 */
package com.dorvifen.mediachat;

import android.content.DialogInterface;

import java.io.File;

class VideoUploadClickListener implements DialogInterface.OnClickListener {
    final CompressCallbackDialog host;
    final File file;

    VideoUploadClickListener(CompressCallbackDialog host, File file) {
        this.host = host;
        this.file = file;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

        host.compressTask.uploader.activity.runOnUiThread(new VideoUploadRunnable(this));

    }
}
