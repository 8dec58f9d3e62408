/*
 * Compresses a video picked in MainActivity into a new mp4 whose name combines the session UUID
 * and a timestamp. The file goes under BMP/Attachments on external storage when both of the
 * activity's storageRemovable and externalStorageMounted flags are set, and into the public
 * Downloads folder otherwise. It builds a fresh non-cancelable progress dialog on the activity and
 * starts VideoCompress with MainCompressionListener, which reports progress and the result.
 */
package com.dorvifen.mediachat;

import android.app.ProgressDialog;
import android.os.Environment;

import com.vincent.videocompressor.VideoCompress;

import java.io.File;
import java.util.Date;
import java.util.UUID;

class MainVideoCompressTask implements Runnable {
    final MainActivity activity;
    private final UUID sessionId;
    private final File source;

    MainVideoCompressTask(MainActivity mainActivity, UUID uuid, File file) {
        activity = mainActivity;
        sessionId = uuid;
        source = file;
    }

    @Override
    public void run() {
        try {

            // The name is Video_, then the UUID, then the formatted timestamp, then .mp4.
            File outputFile = activity.storageRemovable && activity.externalStorageMounted ? new File(Environment
                    .getExternalStorageDirectory() + "/BMP/Attachments/Video_" + sessionId + MainActivity.fileTimestampFormat.format(new Date()).toString() + ".mp4") : new File(
                    Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DOWNLOADS) + "/" + "Video_" + sessionId + MainActivity.fileTimestampFormat
                            .format(new Date()).toString() + ".mp4");

            String destPath=outputFile.getPath();

            // The dialog must exist before compress is called, because the listener's onStart
            // shows it.
            activity.progressDialog = new ProgressDialog(activity);
            activity.progressDialog.setMessage("Compressing");
            activity.progressDialog.setIndeterminate(true);
            activity.progressDialog.setProgressStyle(activity.progressDialog.STYLE_HORIZONTAL);
            // Neither the back key nor an outside tap closes it; only the listener's success or
            // failure callback does.
            activity.progressDialog.setCancelable(false);
            activity.progressDialog.setCanceledOnTouchOutside(false);
            VideoCompress.compress(source.getPath(), destPath, new MainCompressionListener(this, destPath));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
