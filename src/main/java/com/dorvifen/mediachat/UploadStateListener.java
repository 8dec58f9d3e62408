/*
 * Handles the S3 upload started by AttachmentSendTask. Progress goes to the activity's
 * onUploadProgress as a percent plus the raw byte counts. On COMPLETED, it shows a centred toast,
 * passes the media URL, KB size and upload id to the page's uploadMedia, clears pageName and hides
 * the uploading indicator. On FAILED or CANCELED, it hides the indicator, cancels uploads and has
 * the page remove failed sends. onError only hides the indicator, and every state change is
 * logged.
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

class UploadStateListener implements TransferListener {


    final AttachmentSendTask owner;
    final File file;
    final long size;
    final UUID uploadId;

    UploadStateListener(AttachmentSendTask attachmentSendTask, File file, long size, UUID uuid) {
        this.owner = attachmentSendTask;
        this.file = file;
        this.size = size;
        this.uploadId = uuid;
    }

    /**
     * Escapes quotes, backslashes, line breaks, U+2028/U+2029 and %, so each value stays one
     * JavaScript string literal in the javascript: URL.
     */
    private static String escapeJs(Object value) {
        String text = String.valueOf(value);
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '\\': out.append("\\\\"); break;
                case '\'': out.append("\\'"); break;
                case '"': out.append("\\\""); break;
                case '\n': out.append("\\n"); break;
                case '\r': out.append("\\r"); break;
                case '%': out.append("\\x25"); break;
                case '\u2028': out.append("\\u2028"); break;
                case '\u2029': out.append("\\u2029"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    @Override
    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
        try{
            Log.e("VoiceActivity", "<<<<<<<<<<<<<<<< onProgressChanged : 7  >>>>>>>>>>>>>>>>>>>>>>"+id);
            // The percent is truncated, e.g. 300 of 1,000 bytes gives 30. onUploadProgress can
            // throw JSONException, which is printed, and that update is dropped.
            owner.owner.owner.activity.onUploadProgress(((int) ((bytesCurrent / (float) bytesTotal) * 100)), id, bytesCurrent, bytesTotal);
        }catch (JSONException e){
            e.printStackTrace();
        }

    }

    @Override
    public void onStateChanged(int id, TransferState state) {
        if (state == TransferState.COMPLETED) {

            try {
                Toast toast = Toast.makeText(owner.owner.owner.activity,
                        "File has been uploaded successfully",
                        Toast.LENGTH_LONG
                );
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                String mediaURL = "https://media.example/Media/" + file.getName();
                // pageData must still hold nine parts separated by >>>; otherwise the catch prints
                // the error after the toast was already shown, and the indicator stays shown.
                String[] callData = MainActivity.pageData.split(">>>");
                String subject = TextUtils.htmlEncode(callData[3]);
                String messageText = TextUtils.htmlEncode(callData[5]);
                MainActivity.webView.loadUrl("javascript:uploadMedia('3', '" + size + "', '" + escapeJs(mediaURL) + "', '" + escapeJs(callData[1]) + "', '" + escapeJs(callData[2]) + "', '" + "" + "','" + "" + "','" + escapeJs(callData[7]) + "','" + escapeJs(callData[6]) + "','" + escapeJs(callData[8]) + "','" + uploadId + "')");
                // Cleared so a later attach click matches neither page branch until pageName is
                // set again.
                MainActivity.pageName = "";
                MainActivity.webView.loadUrl("javascript:hideUploadingAttachment()");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (state == TransferState.FAILED || state == TransferState.CANCELED) {
            MainActivity.webView.loadUrl("javascript:hideUploadingAttachment()");
            // cancelAllWithType stops every upload held by the activity's transferUtility, not
            // only this transfer.
            owner.owner.owner.activity.transferUtility.cancelAllWithType(TransferType.UPLOAD);
            // Lets the page drop outbox entries for sends that did not finish.
            MainActivity.webView.loadUrl("javascript:removeFailedSendingMessages()");
        }
        Log.d("State Change ", state + "");
    }

    @Override
    public void onError(int id, Exception e) {

        Log.e("error", "error");
        MainActivity.webView.loadUrl("javascript:hideUploadingAttachment()");
    }


}
