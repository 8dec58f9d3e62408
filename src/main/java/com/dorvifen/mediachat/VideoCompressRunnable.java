/*
 * Compresses a video for the uploader's activity into a timestamped mp4. The file goes under
 * BMP/Attachments on external storage when both of the activity's externalStorageRemovable and
 * externalStorageMounted flags are set, and into the public Downloads folder otherwise. It sets up
 * a non-cancelable progress dialog on the activity and starts VideoCompress with
 * CompressCallbackDialog, which asks the user to confirm the result.
 */
package com.dorvifen.mediachat;

import android.app.ProgressDialog;
import android.os.Environment;

import com.vincent.videocompressor.VideoCompress;

import java.io.File;
import java.util.Date;

class VideoCompressRunnable implements Runnable {

    final VideoUploadClickListener2 uploader;
    private final File source;

    VideoCompressRunnable(VideoUploadClickListener2 videoClickListener2, File sourceFile) {
        uploader = videoClickListener2;
        source = sourceFile;
    }

    @Override
    public void run() {
        try {
            // The name is Video_ plus the VideoPlayerActivity timestamp and .mp4, with no session
            // UUID.
            File outputFile = uploader.activity.externalStorageRemovable && uploader.activity.externalStorageMounted ? new File(Environment
                    .getExternalStorageDirectory() + "/BMP/Attachments/Video_" + VideoPlayerActivity.timestampFormat.format(new Date()).toString() + ".mp4") : new File(
                    Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DOWNLOADS) + "/" + "Video_" + VideoPlayerActivity.timestampFormat
                            .format(new Date()).toString() + ".mp4");

            String destPath=outputFile.getPath();

            // Created before compress is called, so CompressCallbackDialog.onStart has a dialog to
            // show.
            uploader.activity.progressDialog = new ProgressDialog(uploader.activity);
            uploader.activity.progressDialog.setMessage("Compressing");
            uploader.activity.progressDialog.setIndeterminate(true);
            uploader.activity.progressDialog.setProgressStyle(uploader.activity.progressDialog.STYLE_HORIZONTAL);
            // Neither the back key nor an outside tap closes it; only the compression callbacks
            // do.
            uploader.activity.progressDialog.setCancelable(false);
            uploader.activity.progressDialog.setCanceledOnTouchOutside(false);

            VideoCompress.compress(source.getPath(), destPath, new CompressCallbackDialog(this, destPath));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
