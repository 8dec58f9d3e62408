/*
 * Handles the upload button on the video player. It reads the clip's dimensions and size, sends
 * large high-resolution clips to VideoCompressRunnable, and otherwise pauses playback and asks for
 * confirmation. The page decides the dialog's listeners: message_new uses UploadConfirmListener
 * and NoOpDialogClickListener2, and view_message uses UploadConfirmListener2 and
 * NoOpClickListener. On any other page no dialog is shown.
 */
package com.dorvifen.mediachat;

import android.app.AlertDialog;
import android.media.MediaMetadataRetriever;
import android.view.View;

import java.io.File;
import java.io.IOException;

class VideoUploadClickListener2 implements View.OnClickListener {
    final VideoPlayerActivity activity;

    VideoUploadClickListener2(VideoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        final File file = new File(activity.videoPath);
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(file.getPath());
        // Height and width come back as decimal strings. extractMetadata returns null when a key
        // is absent, and parseInt then throws NumberFormatException.
        String videoHeight = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        String videoWidth = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        try {
            // The retriever is released before branching, so it is freed on both paths. The
            // IOException declared here is only printed.
            mediaMetadataRetriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        long fileLength = file.length();
        // Compression is chosen only when all three conditions hold: height over 480, width over
        // 640 and size over 20,480,000 bytes. A 1920x1080 clip of 30 MB is compressed, while the
        // same clip at 15 MB, or any 640x480 clip, goes straight to confirmation.
        if(Integer.parseInt(videoHeight)>480 && Integer.parseInt(videoWidth)>640 && fileLength>20480000L){
            activity.runOnUiThread(new VideoCompressRunnable(this, file));
        }
        else {
            try {
                // Playback is paused with setPlayWhenReady(false) while the dialog is up, and the
                // player is kept rather than released.
                if (activity.player != null) {
                    activity.player.setPlayWhenReady(false);
                }

                if (MainActivity.pageName.equalsIgnoreCase("message_new")) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity, R.style.UserDialog);
                    alertDialog.setTitle("Video Upload");
                    alertDialog
                            .setMessage("Are you sure you want to add this media?");

                    // The dialog is non-cancelable, so back or an outside touch cannot dismiss it,
                    // and one of the two buttons must be chosen.
                    alertDialog.setCancelable(false);

                    alertDialog.setPositiveButton("Yes", new UploadConfirmListener(this, file));
                    alertDialog.setNegativeButton("Cancel", new NoOpDialogClickListener2(this));
                    // Showing Alert Message
                    alertDialog.show();

                } else if (MainActivity.pageName.equalsIgnoreCase("view_message")) {
                    // view_message passes a new File over the same path to its confirm listener.
                    File newFile = new File(file.getPath());
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity, R.style.UserDialog);
                    alertDialog.setTitle("Video Upload");
                    alertDialog
                            .setMessage("Are you sure you want to add this media?");

                    alertDialog.setCancelable(false);

                    alertDialog.setPositiveButton("Yes", new UploadConfirmListener2(this, newFile));
                    alertDialog.setNegativeButton("Cancel", new NoOpClickListener(this));
                    // Showing Alert Message
                    alertDialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
