/*
 * Handles the confirm button for a video file by queuing AttachmentFinishRunnable on the uploader
 * activity's UI thread, which attaches the file and closes the activity.
 */
package com.dorvifen.mediachat;

import android.content.DialogInterface;

import java.io.File;

class UploadConfirmListener implements DialogInterface.OnClickListener {
    final VideoUploadClickListener2 uploader;
    final File source;

    UploadConfirmListener(VideoUploadClickListener2 videoUploadClickListener2, File newFile) {
        uploader = videoUploadClickListener2;
        source = newFile;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        uploader.activity.runOnUiThread(new AttachmentFinishRunnable(this));
    }
}
