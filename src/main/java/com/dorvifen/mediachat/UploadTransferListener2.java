/*
 * Follows one upload started by UploadTask and reports it to the page. Progress becomes a
 * percentage for MainActivity.onUploadProgress. Completion shows a toast and calls uploadMedia
 * with the media URL and the task's fields under the same UUID. Failure or cancellation hides the
 * uploading indicator, cancels every upload in the transfer utility and removes failed messages
 * from the page.
 */
package com.dorvifen.mediachat;

import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;

import java.util.UUID;

class UploadTransferListener2 implements TransferListener {
    final UploadTask task;
    /**
     * Size in KB computed by UploadTask, passed unchanged to uploadMedia.
     */
    final long sizeKb;
    final UUID uploadId;

    UploadTransferListener2(UploadTask uploadTask, long sizeKb, UUID uuid) {
        this.task = uploadTask;
        this.sizeKb = sizeKb;
        this.uploadId = uuid;
    }

    @Override // com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
    public void onError(int id, Exception exc) {
        Log.e("error", "error");
        // Only hides the indicator; removeFailedSendingMessages is called only on a FAILED or
        // CANCELED state.
        MainActivity.webView.loadUrl("javascript:hideUploadingAttachment()");
    }

    @Override // com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
        // Float division, truncated: 512,000 of 2,048,000 bytes gives 25. A total of 0 gives NaN,
        // which casts to 0, or infinity, which casts to Integer.MAX_VALUE.
        int percent = (int) ((((float) bytesCurrent) / ((float) bytesTotal)) * 100.0f);
        try {
            Log.e("VoiceActivity", "<<<<<<<<<<<<<<<< onProgressChanged : 3  >>>>>>>>>>>>>>>>>>>>>>" + id);
            this.task.owner.activity.owner.onUploadProgress(percent, id, bytesCurrent, bytesTotal);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override // com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
    public void onStateChanged(int id, TransferState transferState) {
        if (transferState == TransferState.COMPLETED) {
            try {
                Toast toast = Toast.makeText(this.task.owner.activity.owner, "File has been uploaded successfully", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                String mediaUrl = "https://media-bucket.example/Media/" + this.task.file.getName();
                TextUtils.htmlEncode(this.task.parts[3]);
                TextUtils.htmlEncode(this.task.parts[5]);
                // The first argument '1' matches what UploadTask gave AddUploadingMediaToOutbox.
                // Subject and message go as empty strings, and parts[7] comes before parts[6], the
                // same order as the outbox call.
                MainActivity.webView.loadUrl("javascript:uploadMedia('1', '" + this.sizeKb + "', '" + escapeJs(mediaUrl) + "', '" + escapeJs(this.task.parts[1]) + "', '" + escapeJs(this.task.parts[2]) + "', '','','" + escapeJs(this.task.parts[7]) + "','" + escapeJs(this.task.parts[6]) + "','" + escapeJs(this.task.parts[8]) + "','" + this.uploadId + "')");
                MainActivity.webView.loadUrl("javascript:hideUploadingAttachment()");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (transferState == TransferState.FAILED || transferState == TransferState.CANCELED) {
            MainActivity.webView.loadUrl("javascript:hideUploadingAttachment()");
            // cancelAllWithType stops every pending upload of this transfer utility, not just this
            // one.
            this.task.owner.activity.owner.transferUtility.cancelAllWithType(TransferType.UPLOAD);
            MainActivity.webView.loadUrl("javascript:removeFailedSendingMessages()");
        }
        // Every state is logged, including in-progress and waiting states that take neither
        // branch.
        Log.d("State Change ", transferState + "");
    }

    /**
     * The value as the inside of a quoted string in a "javascript:" URL (MainActivity.jsString).
     * Null stays null, and concatenation then writes the text "null".
     */
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        return MainActivity.jsString(value);
    }
}
