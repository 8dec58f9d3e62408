/*
 * Watches the S3 upload of one media file and reports it to the activity and the WebView. Progress
 * goes to the activity's onUploadProgress. Completion builds the public URL from the file's name,
 * reads the message fields from MainActivity.pageData, and calls uploadMedia with the subject and
 * body left empty and the stored UUID. Failure or cancellation hides the indicator and cancels
 * every pending upload.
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

import org.json.JSONException;

class SimpleMediaUploadListener implements TransferListener {

    final CompressionCallback callback;
    final File file;
    /**
     * Sent to the page as the size argument of uploadMedia.
     */
    final long sizeKb;
    final UUID uploadId;

    SimpleMediaUploadListener(CompressionCallback callback, File file, long sizeKb, UUID uploadId) {
        this.callback = callback;
        this.file = file;
        this.sizeKb = sizeKb;
        this.uploadId = uploadId;
    }

    @Override
    public void onProgressChanged(int id, long current, long total) {
        // 256 of 1,024 bytes gives 25. With a total of 0 the cast yields 0 for NaN or
        // Integer.MAX_VALUE for infinity.
        float percentage = (current / (float) total) * 100;
        int per = (int)percentage;
        try {
            Log.e("VoiceActivity", "<<<<<<<<<<<<<<<< onProgressChanged : 9  >>>>>>>>>>>>>>>>>>>>>>"+id);
            callback.owner.owner.activity.onUploadProgress(per, id, current, total);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStateChanged(int id, TransferState state) {
        if (state == TransferState.COMPLETED) {
            try {

                Toast toast = Toast.makeText(callback.owner.owner.activity, "File has been uploaded successfully", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                // The URL's last segment is the local file's name.
                String filepath = "https://uploads.example/Media/"+this.file.getName();

                String[] dataParts;
                // pageData needs at least nine ">>>" parts. With fewer, the exception is logged
                // and the indicator stays visible.
                dataParts = MainActivity.pageData.split(">>>");
                dataParts[3] = TextUtils.htmlEncode(dataParts[3]);
                dataParts[5] = TextUtils.htmlEncode(dataParts[5]);

                MainActivity.webView.loadUrl("javascript:uploadMedia('2', '" + sizeKb + "', '" + MainActivity.jsString(filepath) + "', '" + MainActivity.jsString(dataParts[1]) + "', '" + MainActivity.jsString(dataParts[2]) + "', '" + "" + "','" + "" + "','" + MainActivity.jsString(dataParts[7]) + "','" + MainActivity.jsString(dataParts[6]) + "','" + MainActivity.jsString(dataParts[8]) + "','" + uploadId + "')");

                MainActivity.pageName = "";

                MainActivity.webView.loadUrl("javascript:hideUploadingAttachment()");
            } catch (Exception e) {
                e.printStackTrace();
            }


        } else if (state == TransferState.FAILED || state == TransferState.CANCELED) {
            MainActivity.webView.loadUrl("javascript:hideUploadingAttachment()");
            // One failure cancels all uploads on the shared transfer utility.
            callback.owner.owner.activity.transferUtility.cancelAllWithType(TransferType.UPLOAD);
            MainActivity.webView.loadUrl("javascript:removeFailedSendingMessages()");

        }
        Log.d("State Change ", "" + state);
    }

    @Override
    public void onError(int id, Exception ex) {
        Log.e("error", "error");
        // Unlike the FAILED branch, an error only hides the indicator and cancels nothing.
        MainActivity.webView.loadUrl("javascript:hideUploadingAttachment()");
    }
}
