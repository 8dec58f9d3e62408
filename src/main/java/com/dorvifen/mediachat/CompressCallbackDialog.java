/*
 * Tracks a video compression started by VideoCompressRunnable and shows its progress in the
 * activity's progress dialog. On success it pauses the player, then, depending on
 * MainActivity.pageName, asks the user to confirm adding the compressed file. Confirmation goes to
 * VideoSendClickListener on the new-message page or VideoUploadClickListener on the view-message
 * page. On any other page nothing is shown after compression.
 */
package com.dorvifen.mediachat;

import android.app.AlertDialog;
import android.util.Log;

import com.vincent.videocompressor.VideoCompress;

import java.io.File;

class CompressCallbackDialog implements VideoCompress.CompressListener {
    final VideoCompressRunnable compressTask;
    private final String outputPath;

    CompressCallbackDialog(VideoCompressRunnable videoCompressRunnable, String destPath) {
        compressTask = videoCompressRunnable;
        outputPath = destPath;
    }

    @Override
    public void onProgress(float percent) {
        Log.d("Percent Completed", String.valueOf(percent) + "%");
        // The dialog starts indeterminate; making it determinate on each update lets it show the 0
        // to 100 value, so 42.7 percent is shown as 42.
        compressTask.uploader.activity.progressDialog.setIndeterminate(false);
        compressTask.uploader.activity.progressDialog.setMax(100);
        compressTask.uploader.activity.progressDialog.setProgress((int) percent);
    }

    @Override
    public void onStart() {
        // VideoCompressRunnable builds this dialog before calling compress, so it exists when
        // onStart runs.
        compressTask.uploader.activity.progressDialog.show();
        Log.d("Compression Started", "Compression Started");
    }

    @Override
    public void onFail() {
        Log.d("Failed", "Failed to compress the video");
        compressTask.uploader.activity.progressDialog.dismiss();
    }

    @Override
    public void onSuccess() {
        // Guarded because the activity may already be finishing when compression ends; in that
        // case the dialog is left to go away with its window.
        if (compressTask.uploader.activity.progressDialog != null && compressTask.uploader.activity.progressDialog.isShowing()) {
            if (!compressTask.uploader.activity.isFinishing()) {
                compressTask.uploader.activity.progressDialog.dismiss();
            }
        }
        Log.d("Compression Completed", "Compression successful" + outputPath);

        try {
            // Playback is paused so the preview does not keep playing behind the confirmation
            // dialog.
            if (compressTask.uploader.activity.player != null) {
                compressTask.uploader.activity.player.setPlayWhenReady(false);
            }

            File outputFile = new File(outputPath);

            String message, title;
            // equalsIgnoreCase means 'MESSAGE_NEW' also matches; a null pageName throws and is
            // caught below.
            if (MainActivity.pageName.equalsIgnoreCase("message_new")) {
                title = "Video Upload";
                message = "Are you sure you want to add this media?";
                AlertDialog.Builder attach_dialog = new AlertDialog.Builder(compressTask.uploader.activity, R.style.UserDialog);
                attach_dialog.setTitle(title);
                attach_dialog.setMessage(message);
                // Not cancelable, so the user must press Yes or Cancel.
                attach_dialog.setCancelable(false);
                attach_dialog.setPositiveButton("Yes", new VideoSendClickListener(this, outputFile));
                attach_dialog.setNegativeButton("Cancel", new NoOpDialogListener(this));
                attach_dialog.show();
            } else if (MainActivity.pageName.equalsIgnoreCase("view_message")) {
                title = "Video Upload";
                message = "Are you sure you want to add this media?";
                // Names the same file as outputFile.
                File attach_file = new File(outputFile.getPath());
                AlertDialog.Builder attach_dialog = new AlertDialog.Builder(compressTask.uploader.activity, R.style.UserDialog);
                attach_dialog.setTitle(title);
                attach_dialog.setMessage(message);
                attach_dialog.setCancelable(false);
                attach_dialog.setPositiveButton("Yes", new VideoUploadClickListener(this, attach_file));
                attach_dialog.setNegativeButton("Cancel", new IgnoreClickListenerB(this));
                attach_dialog.show();
            }

        } catch (Exception e) {
            // Any failure while building the prompt is only logged, and the user then sees no
            // dialog.
            e.printStackTrace();
        }

    }
}
