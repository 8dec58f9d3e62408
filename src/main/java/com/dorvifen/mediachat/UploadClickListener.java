package com.dorvifen.mediachat;

import android.content.DialogInterface;

import java.io.File;
import java.util.UUID;

/**
 * Confirms a video that must be compressed before it is attached or uploaded. CompressVideoTask
 * names its output from uuid and compresses file.
 */
class UploadClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    final UUID uuid;
    final File file;

    UploadClickListener(MainActivity activity, UUID uuid, File file) {
        this.activity = activity;
        this.uuid = uuid;
        this.file = file;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Posted to the UI thread because the task creates a ProgressDialog.
        activity.runOnUiThread(new CompressVideoTask(this));
    }
}
