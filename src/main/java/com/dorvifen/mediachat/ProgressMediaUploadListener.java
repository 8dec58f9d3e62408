/*
 * Tracks one S3 media upload started by MediaUploadTask and mirrors its state in the WebView.
 * Progress is sent as a one-element JSON list holding the subject, the current time and a whole
 * percentage. Completion rebuilds the message fields from MainActivity.pageData and calls
 * uploadMedia with the file's public URL and the outbox UUID. Failure or cancellation hides the
 * indicator and cancels every pending upload.
 */
package com.dorvifen.mediachat;

import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

class ProgressMediaUploadListener implements TransferListener {

    final MediaUploadTask owner;
    final String fileName;
    final long sizeKb;
    final UUID uploadId;
    /**
     * Already HTML-encoded by MediaUploadTask.
     */
    final String subject;

    ProgressMediaUploadListener(MediaUploadTask owner, String fileName, long sizeKb, UUID uploadId, String subject) {
        this.owner = owner;
        this.fileName = fileName;
        this.sizeKb = sizeKb;
        this.uploadId = uploadId;
        this.subject = subject;
    }

    @Override
    public void onProgressChanged(int id, long current, long total) {
        // For 512 of 2,048 bytes this gives 25. With a total of 0 the float is NaN or infinite,
        // and the int cast yields 0 or Integer.MAX_VALUE.
        float percentage = (current / (float) total) * 100;
        int per = (int)percentage;
        try {
            Log.d("Upload Progress ",""+per);
            List<JSONObject> list = new ArrayList<>();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("subject", this.subject);
            jsonObject.put("time", owner.source.owner.activity.getCurrentTime());
            jsonObject.put("progress", per);
            list.add(jsonObject);
            Log.e("TAG", "params::::::::::::::::: " + list);
            MainActivity.webView.loadUrl("javascript:addnumberofprogress('" + MainActivity.jsString(list) + "')");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStateChanged(int id, TransferState state) {
        if (state == TransferState.COMPLETED) {
            try {
                Toast toast = Toast.makeText(owner.source.owner.activity, "File has been uploaded successfully", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                // The URL ends with the S3 key chosen when the upload started.
                String filepath = "https://uploads.example/Media/"+this.fileName;

                String[] dataParts;
                // pageData is read again at completion time, so it must still hold at least nine
                // ">>>" parts. Otherwise the exception is logged and the indicator stays visible.
                dataParts = MainActivity.pageData.split(">>>");
                dataParts[3] = TextUtils.htmlEncode(dataParts[3]);
                dataParts[5] = TextUtils.htmlEncode(dataParts[5]);

                // Notify the web page about the uploaded file.
                MainActivity.webView.loadUrl("javascript:uploadMedia('2', '" + sizeKb + "', '" + MainActivity.jsString(filepath) + "', '" + MainActivity.jsString(dataParts[1]) + "', '" + MainActivity.jsString(dataParts[2]) + "', '" + "" + "','" + "" + "','" + MainActivity.jsString(dataParts[7]) + "','" + MainActivity.jsString(dataParts[6]) + "','" + MainActivity.jsString(dataParts[8]) + "','" + uploadId + "')");

                MainActivity.pageName = "";

                MainActivity.webView.loadUrl("javascript:hideUploadingAttachment()");
            } catch (Exception e) {
                e.printStackTrace();
            }


        } else if (state == TransferState.FAILED || state == TransferState.CANCELED) {
            MainActivity.webView.loadUrl("javascript:hideUploadingAttachment()");
            // Cancels every upload on the shared transfer utility, not just this one.
            owner.source.owner.activity.transferUtility.cancelAllWithType(TransferType.UPLOAD);
            MainActivity.webView.loadUrl("javascript:removeFailedSendingMessages()");
        }
        Log.d("State Change ", "" + state);
    }

    @Override
    public void onError(int id, Exception ex) {
        // Errors only hide the indicator; no outbox cleanup is requested here.
        Log.e("error", "error");
        MainActivity.webView.loadUrl("javascript:hideUploadingAttachment()");
    }
}
