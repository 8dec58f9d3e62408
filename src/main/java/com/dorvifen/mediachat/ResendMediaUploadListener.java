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
                String bodyText = TextUtils.htmlEncode(message.getString("BodyText"));

                MainActivity.webView.loadUrl("javascript:uploadResentMedia('" + attachment.getString("type") + "', '" + this.uploadId + "', '" + filepath + "', 'g', '" +  message.getString("RecipientId") + "', '" + subject + "','" + bodyText + "','" + message.getString("DoNotReply") + "','" + message.getString("IsReplyAll") + "','" + message.getString("original_id") + "','" + message.getString("uuid") + "')");

                MainActivity.pageName = "";

                MainActivity.webView.loadUrl("javascript:hideUploadingAttachment()");

            } catch (Exception e) {
                e.printStackTrace();
            }


        } else if (state == TransferState.FAILED || state == TransferState.CANCELED || state == TransferState.WAITING_FOR_NETWORK) {
            MainActivity.webView.loadUrl("javascript:hideUploadingAttachment()");
            owner.activity.owner.transferUtility.cancelAllWithType(TransferType.UPLOAD);
            MainActivity.webView.loadUrl("javascript:removeFailedSendingMessages()");

        }

    }

    @Override
    public void onError(int id, Exception ex) {
        ex.printStackTrace();
    }
}
