/*
 * Watches the S3 upload of one attachment of a message being resent and reports the result to the
 * page. On completion it builds the public URL from the stored file name. It then calls
 * uploadResentMedia with the attachment type, the stored upload id and the message's fields,
 * HTML-encoding the subject and body first. Failure or cancellation hides the upload indicator and
 * cancels every pending upload.
 */
package com.dorvifen.mediachat;

import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;

import org.json.JSONException;
import org.json.JSONObject;

class ResendMediaUploadListener implements TransferListener {

    final String fileName;
    final DialogHost owner;
    final JSONObject message;
    final JSONObject attachment;
    /**
     * Passed to the page as given, apart from the transfer id that the callbacks receive.
     */
    final long uploadId;

    ResendMediaUploadListener(DialogHost owner, String fileName, JSONObject message, JSONObject attachment, long uploadId) {
        this.owner = owner;
        this.fileName = fileName;
        this.message = message;
        this.attachment = attachment;
        this.uploadId = uploadId;
    }

    @Override
    public void onProgressChanged(int id, long current, long total) {
        float percentage = 0;
        // A zero total is skipped, so no division by zero occurs.
        if (total > 0) {
            percentage = (current / (float) total) * 100;
            int per = (int) percentage;
            try {
                Log.e("VoiceActivity", "<<<<<<<<<<<<<<<< onProgressChanged : 4  >>>>>>>>>>>>>>>>>>>>>>"+id);
                owner.activity.owner.onUploadProgress(per, id, current, total);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStateChanged(int id, TransferState state) {
        if (state == TransferState.COMPLETED) {

            try {

                Toast toast = Toast.makeText(owner.activity.owner, "File has been uploaded successfully", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                String filepath = "https://uploads.example/Media/" + this.fileName;

                MainActivity.pageData.split(">>>");
                String subject = TextUtils.htmlEncode(message.getString("Subject"));
                // Subject and body are HTML-encoded here and then escaped by jsString for the
                // quoted JavaScript argument.
                String bodyText = TextUtils.htmlEncode(message.getString("BodyText"));

                // A missing RecipientId, DoNotReply, IsReplyAll, original_id or uuid key, or a
                // missing attachment type, throws JSONException. The exception is logged and the
                // indicator stays visible.
                MainActivity.webView.loadUrl("javascript:uploadResentMedia('" + MainActivity.jsString(attachment.getString("type")) + "', '" + this.uploadId + "', '" + MainActivity.jsString(filepath) + "', 'g', '" +  MainActivity.jsString(message.getString("RecipientId")) + "', '" + MainActivity.jsString(subject) + "','" + MainActivity.jsString(bodyText) + "','" + MainActivity.jsString(message.getString("DoNotReply")) + "','" + MainActivity.jsString(message.getString("IsReplyAll")) + "','" + MainActivity.jsString(message.getString("original_id")) + "','" + MainActivity.jsString(message.getString("uuid")) + "')");

                MainActivity.pageName = "";

                MainActivity.webView.loadUrl("javascript:hideUploadingAttachment()");

            } catch (Exception e) {
                e.printStackTrace();
            }


        } else if (state == TransferState.FAILED || state == TransferState.CANCELED) {
            MainActivity.webView.loadUrl("javascript:hideUploadingAttachment()");
            // Cancels all uploads on the shared transfer utility, not only this attachment's
            // upload.
            owner.activity.owner.transferUtility.cancelAllWithType(TransferType.UPLOAD);
            MainActivity.webView.loadUrl("javascript:removeFailedSendingMessages()");

        }

    }

    @Override
    public void onError(int id, Exception ex) {
        // Errors are only logged; in this class the indicator is hidden only through the FAILED or
        // CANCELED state.
        ex.printStackTrace();
    }
}
