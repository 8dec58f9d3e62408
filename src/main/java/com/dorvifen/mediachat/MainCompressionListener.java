/*
 * Tracks a video compression started by MainVideoCompressTask and shows percent progress in
 * MainActivity's dialog. On success it passes the compressed file's path, size in KB and name to
 * the page's addIntroAttachment script. On failure it only closes the dialog, so no attachment is
 * added.
 */
package com.dorvifen.mediachat;

import android.util.Log;

import com.vincent.videocompressor.VideoCompress;

import java.io.File;

class MainCompressionListener implements VideoCompress.CompressListener {
    private final MainVideoCompressTask task;
    private final String outputPath;

    MainCompressionListener(MainVideoCompressTask task, String outputPath) {
        this.task = task;
        this.outputPath = outputPath;
    }

    @Override
    public void onProgress(float percent) {
        Log.d("Percent Completed", String.valueOf(percent) + "%");
        task.activity.progressDialog.setIndeterminate(false);
        task.activity.progressDialog.setMax(100);
        task.activity.progressDialog.setProgress((int) percent);
    }

    @Override
    public void onStart() {
        task.activity.progressDialog.show();
        Log.d("Compression Started", "Compression Started");
    }

    @Override
    public void onFail() {
        Log.d("Failed", "Failed to compress the video");
        task.activity.progressDialog.dismiss();
    }

    @Override
    public void onSuccess() {
        task.activity.progressDialog.dismiss();
        Log.d("Compression Completed", "Compression successful" + outputPath);
        File compressed = new File(outputPath);

        // Whole kilobytes, truncated: 21,000,000 bytes gives 20507, which is passed as the size
        // argument.
        long length = compressed.length() / 1024;
        long mb = length / 1024;
        String file_size = length + " KB";

        // Backslashes are doubled before quotes are escaped, so the values stay inside the
        // single-quoted script arguments.
        String path = compressed.getAbsolutePath().replace("\\", "\\\\").replace("'", "\\'");
        String name = compressed.getName().replace("\\", "\\\\").replace("'", "\\'");
        MainActivity.webView.loadUrl("javascript:addIntroAttachment('Video','" + path + "',false, '" + length + "','" + name + "')");
    }
}
