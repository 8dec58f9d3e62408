/*
 * When the user confirms a picked video, resolves its file path, reads its dimensions and size,
 * and either compresses it through VideoCompressTask or passes it straight to the page's
 * addIntroAttachment script.
 */
package com.dorvifen.mediachat;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.io.File;
import java.util.UUID;

class VideoPickClickListener implements DialogInterface.OnClickListener {
    final Intent intent;
    final MainActivity activity;

    VideoPickClickListener(MainActivity mainActivity, Intent data) {
        activity = mainActivity;
        intent = data;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        Uri videoUri = intent.getData();

        // A new UUID for each click goes into the compressed file's name.
        UUID session_id = UUID.randomUUID();
        try {
            File videoFile = new File(MainActivity.getFilePathFromUri(activity, videoUri));
            // Width and height come from the file's metadata; a missing value makes parseInt
            // throw, and the catch below only logs it.
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(videoFile.getPath());
            String height = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String width = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            mediaMetadataRetriever.release();
            // Whole kilobytes, truncated, used as the size argument for the page.
            long length = videoFile.length() / 1024;

            String file_size = length + " KB";
            // Compression needs all three: height above 480, width above 640, and more than
            // 20,480,000 bytes. A 1920x1080 clip of 25,000,000 bytes is compressed; a 640x480 clip
            // of any size, or a 1080p clip of 15,000,000 bytes, is sent as is.
            if ((Integer.parseInt(height) > 480 && Integer.parseInt(width) > 640) && videoFile.length() > 20480000) {
                // Run through runOnUiThread so the task's progress dialog is created on the UI
                // thread.
                activity.runOnUiThread(new VideoCompressTask(this, session_id, videoFile));
            } else {
                long mb = length / 1024;
                // Escaped so a picked file name cannot break out of the JavaScript string
                String path = MainActivity.jsString(videoFile.getAbsolutePath());
                String name = MainActivity.jsString(videoFile.getName());
                MainActivity.webView.loadUrl("javascript:addIntroAttachment('Video','" + path + "',false, '" + length + "','" + name + "')");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
