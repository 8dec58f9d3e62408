/*
 * Picks an .mp4 destination for a compressed copy of the owner's video, builds a non-cancelable
 * progress dialog on the activity and starts compression with a CompressionCallback. The dialog is
 * only configured here: the callback shows it in onStart, fills it in onProgress and dismisses it
 * on success or failure.
 */
package com.dorvifen.mediachat;

import android.app.ProgressDialog;
import android.os.Environment;

import java.io.File;
import java.util.Date;

class CompressVideoTask implements Runnable {
    final UploadClickListener owner;

    CompressVideoTask(UploadClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            File outputFile;
            // The BMP/Attachments folder on external storage is used only when both activity flags
            // are true, otherwise the public Downloads directory. The name joins Video_, the
            // owner's uuid and a formatted timestamp, as in Video_<uuid><timestamp>.mp4.
            if (owner.activity.storageRemovable && owner.activity.externalStorageMounted){
                outputFile = new File(Environment.getExternalStorageDirectory() + File.separator + "BMP" + File.separator
                        + "Attachments"  + File.separator+ "Video_" + owner.uuid + MainActivity.fileTimestampFormat.format(new Date()).toString() + ".mp4");
            }
            else{
                outputFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + "Video_" + owner.uuid + MainActivity.fileTimestampFormat.format(new Date()).toString() + ".mp4");
            }
            String destPath = outputFile.getPath();

            owner.activity.progressDialog = new ProgressDialog(owner.activity);
            owner.activity.progressDialog.setMessage("Compressing");
            // The dialog starts indeterminate and becomes a 0–100 bar once onProgress reports
            // percentages.
            owner.activity.progressDialog.setIndeterminate(true);
            owner.activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            owner.activity.progressDialog.setCancelable(false);
            owner.activity.progressDialog.setCanceledOnTouchOutside(false);

            com.vincent.videocompressor.VideoCompress.compress(owner.file.getPath(), destPath, new CompressionCallback(this, destPath));
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
}
