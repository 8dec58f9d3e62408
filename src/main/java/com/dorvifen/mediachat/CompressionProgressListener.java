/*
 * Tracks a video compression started by VideoCompressTask and shows percent progress in the picker
 * activity's dialog. On success it passes the compressed file's path, size in KB and name to the
 * page's addIntroAttachment script. On failure it only closes the dialog, so the page gets no
 * attachment.
 */
package com.dorvifen.mediachat;

import android.util.Log;

import com.vincent.videocompressor.VideoCompress;

import java.io.File;

class CompressionProgressListener implements VideoCompress.CompressListener {
    private final VideoCompressTask task;
    private final String outputPath;

    CompressionProgressListener(VideoCompressTask task, String outputPath) {
        this.task = task;
        this.outputPath = outputPath;
    }

    @Override
    public void onProgress(float percent) {
        Log.d("Percent Completed", String.valueOf(percent) + "%");
        task.picker.activity.progressDialog.setIndeterminate(false);
        task.picker.activity.progressDialog.setMax(100);
        task.picker.activity.progressDialog.setProgress((int) percent);
    }

    @Override
    public void onStart() {
        task.picker.activity.progressDialog.show();
        Log.d("Compression Started", "Compression Started");
    }

    @Override
    public void onFail() {
        Log.d("Failed", "Failed to compress the video");
        task.picker.activity.progressDialog.dismiss();
    }

    @Override
    public void onSuccess() {
        task.picker.activity.progressDialog.dismiss();
        Log.d("Compression Completed", "Compression successful" + outputPath);


        File compressed = new File(outputPath);
        // Whole kilobytes, truncated: 30,000,000 bytes gives 29296, which is passed as the size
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
