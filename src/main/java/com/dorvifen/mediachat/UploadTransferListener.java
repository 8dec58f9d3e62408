/*
 * Tracks S3 transfers for attachments of sent messages. Progress events become a whole percentage
 * handed to the owning activity. On COMPLETED, each attachment in MainActivity.sentMessages whose
 * UploadId equals the transfer id and that is not yet uploaded is marked uploaded and given a
 * download URL. A message whose attachments are then all uploaded makes the page hide its
 * uploading indicator and either forward the message or show success, and is removed from the
 * shared list.
 */
package com.dorvifen.mediachat;

import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class UploadTransferListener implements TransferListener {

  final DialogHost owner;

  private static String jsString(String value) {
    StringBuilder sb = new StringBuilder(value.length() + 16);
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      if (c == '\\') {
        sb.append("\\\\");
      } else if (c == '\'') {
        sb.append("\\'");
      } else if (c == '"') {
        sb.append("\\\"");
      } else if (c < 0x20 || c == '<' || c == '>' || c == '%' || c == '&'
          || c == '\u2028' || c == '\u2029') {
        sb.append(String.format("\\u%04x", (int) c));
      } else {
        sb.append(c);
      }
    }
    return sb.toString();
  }

  UploadTransferListener(DialogHost owner) {

    super();
    this.owner = owner;
  }

  @Override
  public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
    try {
      Log.e("VoiceActivity", "<<<<<<<<<<<<<<<< onProgressChanged : 6  >>>>>>>>>>>>>>>>>>>>>>" + id);
      // Float division then scaling: 512 of 2,048 bytes gives 0.25 * 100 = 25. With bytesTotal and
      // bytesCurrent both 0 the ratio is NaN, which casts to 0.
      owner.activity.owner.onUploadProgress((int) (((float) bytesCurrent / (float) bytesTotal) * 100F), id, bytesCurrent, bytesTotal);
    }
    catch (JSONException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onStateChanged(int id, TransferState state) {
    if (state == TransferState.COMPLETED) {
      try {
        Toast toast = Toast.makeText(owner.activity.owner, "File has been uploaded successfully", Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        for (int j = 0; j < MainActivity.sentMessages.size(); j++) {
          JSONObject message = MainActivity.sentMessages.get(j);
          JSONArray attachments = message.getJSONArray("AttachmentsList");
          for (int k = 0; k < attachments.length(); k++) {
            JSONObject attachment = (JSONObject)attachments.get(k);
            // UploadId is compared as a parsed int. An attachment without isUploaded, or a matched
            // message without OriginalVideoPresent, makes get throw JSONException, which ends
            // processing of all remaining messages.
            if (attachment.has("UploadId") && Integer.parseInt(attachment.get("UploadId").toString()) == id && !Boolean.parseBoolean(attachment.get("isUploaded").toString())) {
              attachment.put("isUploaded", true);
              String url;
              // Messages flagged OriginalVideoPresent get the Attachment path, others the Media
              // path, followed by the attachment's FileName.
              if (Boolean.parseBoolean(message.get("OriginalVideoPresent").toString())) {
                url = "https://example-media.example/Attachment/" + attachment.get("FileName").toString();
              } else {
                url = "https://example-media.example/Media/" + attachment.get("FileName").toString();
              }
              attachment.put("url", url);
              MainActivity.sentMessages.get(j).put("AttachmentsList", attachments);
            }
          }

          // Set only when the list is not empty and every attachment is uploaded
          boolean allUploaded = false;
          for (int i = 0; i < attachments.length(); i++) {
            if (!Boolean.parseBoolean(((JSONObject)attachments.get(i)).get("isUploaded").toString())) {
              allUploaded = false;
              break;
            }
            // Reached only for an uploaded entry, so the flag is still true after the loop only if
            // no entry broke out.
            allUploaded = true;
          }

          if (allUploaded) {
            MainActivity.webView.loadUrl("javascript:hideUploadingAttachment()");
            // Without an original video, the whole message JSON is escaped and handed to the page
            // to forward; with one, the page only shows success.
            if (!Boolean.parseBoolean(message.get("OriginalVideoPresent").toString()))
              MainActivity.webView.loadUrl("javascript:ForwardMailWithAttachments('" + jsString(message.toString()) + "')");
            else
              MainActivity.webView.loadUrl("javascript:ShowSuccessForward()");
            MainActivity.sentMessages.remove(j);
          }
        }
      }
      catch (JSONException e) {
        e.printStackTrace();
      }
    }
    Log.d("State Change ", "" + state);
  }

  @Override
  public void onError(int i, Exception exception) {
    Log.e("error", "error");
  }
}
