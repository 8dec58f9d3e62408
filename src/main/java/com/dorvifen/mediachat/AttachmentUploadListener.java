/*
 * Listens to upload transfers of message attachments and finishes sending each pending message
 * once all of its files are stored. Progress is forwarded to MainActivity.onUploadProgress as a
 * percentage. On completion, the transfer id is matched against the UploadId of attachments in the
 * shared static MainActivity.pendingMessages list. A message whose attachments are all marked
 * isUploaded is handed to the page's draft or mail send function and removed from the list. A
 * failed or canceled transfer cancels every upload and tells the page to drop failed messages.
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

class AttachmentUploadListener implements TransferListener {

    final MainActivity activity;

    AttachmentUploadListener(MainActivity activity) {
        this.activity = activity;
    }

    private static String jsString(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\'' || c == '\\' || c == '"' || c == '%' || c < 0x20 || c == 0x2028 || c == 0x2029) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    @Override
    public void onError(int id, Exception ex) {
        ex.printStackTrace();

    }

    @Override
    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
        // Reports with a zero or unknown total are skipped, so the division cannot produce NaN or
        // infinity; 512 of 2048 bytes gives 25.
        if (bytesTotal > 0) {

            try {
                Log.e("VoiceActivity", "<<<<<<<<<<<<<<<< onProgressChanged : " + "1" + "  >>>>>>>>>>>>>>>>>>>>>>" + id);
                activity.onUploadProgress((int) (((float) bytesCurrent / (float) bytesTotal) * 100),
                        id, bytesCurrent, bytesTotal);
            } catch (org.json.JSONException e) {
                e.printStackTrace();
            }


        }


    }

    @Override
    public void onStateChanged(int id, TransferState state) {
        if (state == TransferState.COMPLETED) {

            try
            {
                Toast toast = Toast.makeText(activity,
                        "File has been uploaded successfully", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                JSONArray arr;
                // Messages are walked by index because a fully uploaded message is removed from
                // the list inside this loop.
                for (int j = 0; j < MainActivity.pendingMessages.size(); j++) {
                    JSONObject jsonObj = MainActivity.pendingMessages.get(j);
                    arr = jsonObj.getJSONArray("AttachmentsList");

                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject attachment = (JSONObject) arr.get(i);
                        if (attachment.has("UploadId")) {
                            if (Integer.parseInt(attachment.get("UploadId").toString()) == id) {
                                // Only an attachment not yet marked uploaded is changed, so a
                                // repeated COMPLETED for the same id leaves its url as it was; the
                                // url is the storage base plus the attachment's FileName.
                                if (!Boolean.parseBoolean(attachment.get("isUploaded").toString())) {
                                    ((JSONObject) arr.get(i)).put("isUploaded", true);
                                    ((JSONObject) arr.get(i)).put("url", "https://media-storage.example/Media/" + ((JSONObject) arr.get(i)).get("FileName").toString());

                                    MainActivity.pendingMessages.get(j).put("AttachmentsList", arr);
                                }
                            }
                        }

                    }
                    // An empty attachment list never counts as fully uploaded
                    boolean found = arr.length() > 0;
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject attachment = (JSONObject) arr.get(i);
                        // An attachment without an isUploaded key throws JSONException here, which
                        // ends processing of all remaining messages for this event.
                        if (!Boolean.parseBoolean(attachment.get("isUploaded").toString())) {
                            found = false;
                            break;
                        }
                    }

                    if (found) {
                        MainActivity.webView.loadUrl("javascript:hideUploadingAttachment()");
                        // A dialedNumber of Draft, in any letter case, selects the draft send; the
                        // whole message JSON, including the new urls, is escaped into the call.
                        if (MainActivity.dialedNumber.equalsIgnoreCase("Draft")) {
                            MainActivity.webView.loadUrl("javascript:SendDraftWithAttachments('" + jsString(jsonObj.toString()) + "')");
                        } else {
                            MainActivity.webView.loadUrl("javascript:SendMailWithAttachments('" + jsString(jsonObj.toString()) + "')");
                        }
                        // Decrementing j makes the next pass read the element that shifted into
                        // this slot; removing index 1 of [A, B, C] brings j back to 1, which now
                        // holds C.
                        MainActivity.pendingMessages.remove(j--);
                    }
                }
            }
            catch (JSONException ex)
            {
                ex.printStackTrace();
            }
        } else if (state == TransferState.FAILED || state == TransferState.CANCELED) {
            MainActivity.webView.loadUrl("javascript:hideUploadingAttachment()");
            // Cancels every upload of type UPLOAD, not only this transfer id, before the page
            // removes messages still marked as sending.
            activity.transferUtility.cancelAllWithType(TransferType.UPLOAD);
            MainActivity.webView.loadUrl("javascript:removeFailedSendingMessages()");
        }
        Log.d("State Change ", state + "");
    }

}
