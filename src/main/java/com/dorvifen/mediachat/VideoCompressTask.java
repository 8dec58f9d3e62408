/*
 * Compresses a video chosen through VideoPickClickListener into a new mp4 whose name combines the
 * session UUID and a timestamp. The file goes under BMP/Attachments on external storage when both
 * of the picker activity's storageRemovable and externalStorageMounted flags are set, and into
 * public Downloads otherwise. It sets up a non-cancelable progress dialog on that activity and
 * starts VideoCompress with CompressionProgressListener, which reports progress and attaches the
 * result.
 */
package com.dorvifen.mediachat;

import android.app.ProgressDialog;
import android.os.Environment;

import com.vincent.videocompressor.VideoCompress;

import java.io.File;
import java.util.Date;
import java.util.UUID;

class VideoCompressTask implements Runnable {
    final VideoPickClickListener picker;
    private final UUID sessionId;
    private final File source;

    VideoCompressTask(VideoPickClickListener pickListener, UUID uuid, File videoFile) {
        picker = pickListener;
        sessionId = uuid;
        source = videoFile;
    }

    @Override
    public void run() {
        try {

            // The name is Video_, then the picker's UUID, then the formatted timestamp, then .mp4.
            File outputFile = picker.activity.storageRemovable && picker.activity.externalStorageMounted ? new File(Environment
                    .getExternalStorageDirectory() + "/BMP/Attachments/Video_" + sessionId + MainActivity.fileTimestampFormat.format(new Date()).toString() + ".mp4") : new File(
                    Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DOWNLOADS) + "/" + "Video_" + sessionId + MainActivity.fileTimestampFormat
                            .format(new Date()).toString() + ".mp4");

            String destPath=outputFile.getPath();

            // Built before compress is called, because the listener's onStart shows this dialog.
            picker.activity.progressDialog = new ProgressDialog(picker.activity);
            picker.activity.progressDialog.setMessage("Compressing");
            picker.activity.progressDialog.setIndeterminate(true);
            picker.activity.progressDialog.setProgressStyle(picker.activity.progressDialog.STYLE_HORIZONTAL);
            picker.activity.progressDialog.setCancelable(false);
            picker.activity.progressDialog.setCanceledOnTouchOutside(false);
            VideoCompress.compress(source.getPath(), destPath, new CompressionProgressListener(this, destPath));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
