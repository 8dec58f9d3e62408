/*
 * Watches the S3 uploads of a resent mail's attachments and sends the mail once all of them are
 * done. Each completed transfer is matched to attachments by UploadId, marked as uploaded, given
 * its public URL and written back into the mail's Attachments. ResendMailWithAttachments runs only
 * when every entry is uploaded. Progress goes to the activity's onUploadProgress, and any failure
 * cancels all uploads.
 */
package com.dorvifen.mediachat;

import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ResendAttachmentsListener implements TransferListener {

    final DialogHost owner;
    final JSONArray attachments;
    final JSONObject mail;

    ResendAttachmentsListener(DialogHost owner, JSONArray attachments, JSONObject mail) {
        this.owner = owner;
        this.attachments = attachments;
        this.mail = mail;
    }

    @Override
    public void onProgressChanged(int id, long current, long total) {
        float percentage = 0;
        // Skipped when the total is 0, which avoids dividing by zero; 300 of 1,200 bytes reports
        // 25.
        if (total > 0) {
            percentage = (current / (float) total) * 100;
            int per = (int) percentage;
            try {
                Log.e("VoiceActivity", "<<<<<<<<<<<<<<<< onProgressChanged : 5  >>>>>>>>>>>>>>>>>>>>>>"+id);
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
                for (int i = 0; i < attachments.length(); i++) {
                    JSONObject jsonObject = (JSONObject) attachments.get(i);
                    // UploadId is parsed as an int and compared with the transfer id, so one
                    // instance can serve several transfers over the same array. A non-numeric
                    // UploadId throws, and the exception is logged.
                    if (jsonObject.has("UploadId") && Integer.parseInt(jsonObject.get("UploadId").toString()) == id) {
                        boolean uploaded = Boolean.parseBoolean(jsonObject.get("isUploaded").toString());
                        // Entries already marked are skipped, so a repeated COMPLETED for the same
                        // id changes nothing.
                        if (!uploaded) {
                            ((JSONObject) attachments.get(i)).put("isUploaded", true);
                            String filepath = "https://uploads.example/Media/" + ((JSONObject) attachments.get(i)).get("FileName").toString();
                            ((JSONObject) attachments.get(i)).put("url", filepath);
                            mail.put("Attachments", attachments);
                        }
                    }
                }

                // An empty attachment list never counts as fully uploaded.
                boolean allFilesUploaded = attachments.length() > 0;
                for (int i = 0; i < attachments.length(); i++) {
                    // Every entry needs an isUploaded value. A missing one throws JSONException,
                    // which is caught, and the mail is not sent.
                    boolean uploaded = Boolean.parseBoolean(((JSONObject) attachments.get(i)).get("isUploaded").toString());
                    if (!uploaded) {
                        allFilesUploaded = false;
                        break;
                    }
                }
                if (allFilesUploaded) {
                    // The mail is sent as its JSON text, with every attachment URL filled in.
                    MainActivity.webView.loadUrl("javascript:ResendMailWithAttachments('" + MainActivity.jsString(mail.toString()) + "')");
                    MainActivity.webView.loadUrl("javascript:hideUploadingAttachment()");
                    MainActivity.pageName = "";
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


        } else if (state == TransferState.FAILED || state == TransferState.CANCELED) {
            MainActivity.webView.loadUrl("javascript:hideUploadingAttachment()");
            // One failed or canceled transfer cancels all uploads, including the other
            // attachments.
            owner.activity.owner.transferUtility.cancelAllWithType(TransferType.UPLOAD);
            MainActivity.webView.loadUrl("javascript:removeFailedSendingMessages()");
        }
    }

    @Override
    public void onError(int id, Exception ex) {
        ex.printStackTrace();
    }

}
