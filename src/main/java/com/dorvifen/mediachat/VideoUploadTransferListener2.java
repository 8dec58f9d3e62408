/*
 * Follows a video upload started by VideoSendClickListener2. Completion shows a toast, calls
 * uploadMedia with media type '2', the file's media URL and fields read from
 * MainActivity.pageData, then clears pageName. Failure or cancellation hides the indicator,
 * cancels all uploads and removes failed messages. Errors and progress are only logged.
 */
package com.dorvifen.mediachat;

import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;

import java.io.File;
import java.util.UUID;

class VideoUploadTransferListener2 implements TransferListener {
    final VideoSendClickListener2 clickListener;
    final File file;
    final long sizeKb;
    final UUID uploadId;

    VideoUploadTransferListener2(VideoSendClickListener2 videoSendClickListener2, File file, long sizeKb, UUID uuid) {
        this.clickListener = videoSendClickListener2;
        this.file = file;
        this.sizeKb = sizeKb;
        this.uploadId = uuid;
    }

    @Override // com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
    public void onError(int id, Exception exc) {
        // Only logged; the uploading indicator stays until the state changes to FAILED or
        // CANCELED.
        Log.e("error", "error");
    }

    @Override // com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
        // Same truncated float percentage as the image listener, for example 1,024 of 4,096 bytes
        // logs 25, but nothing reaches the page.
        Log.d("Upload Progress ", ((int) ((((float) bytesCurrent) / ((float) bytesTotal)) * 100.0f)) + "");
    }

    @Override // com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
    public void onStateChanged(int id, TransferState transferState) {
        if (transferState == TransferState.COMPLETED) {
            try {
                Toast toast = Toast.makeText(this.clickListener.preview, "File has been uploaded successfully", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                String mediaUrl = "https://media-bucket.example/Media/" + this.file.getName();
                // pageData is split again at completion, so the fields are whatever it holds now.
                // They can differ from those used for the outbox entry if pageData changed in
                // between.
                String[] split = MainActivity.pageData.split(">>>");
                TextUtils.htmlEncode(split[3]);
                TextUtils.htmlEncode(split[5]);
                MainActivity.webView.loadUrl("javascript:uploadMedia('2', '" + this.sizeKb + "', '" + escapeJs(mediaUrl) + "', '" + escapeJs(split[1]) + "', '" + escapeJs(split[2]) + "', '','','" + escapeJs(split[7]) + "','" + escapeJs(split[6]) + "','" + escapeJs(split[8]) + "','" + this.uploadId + "')");
                // Cleared after the page call; with an empty name, a later send from the preview
                // takes the upload branch.
                MainActivity.pageName = "";
                MainActivity.webView.loadUrl("javascript:hideUploadingAttachment()");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (transferState == TransferState.FAILED || transferState == TransferState.CANCELED) {
            MainActivity.webView.loadUrl("javascript:hideUploadingAttachment()");
            // Cancels every upload of the preview's transfer utility, not only this file.
            this.clickListener.preview.transferUtility.cancelAllWithType(TransferType.UPLOAD);
            MainActivity.webView.loadUrl("javascript:removeFailedSendingMessages()");
        }
        Log.d("State Change ", transferState + "");
    }

    /**
     * The value as the inside of a quoted string in a "javascript:" URL (MainActivity.jsString).
     * Null is returned unchanged.
     */
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        return MainActivity.jsString(value);
    }
}
