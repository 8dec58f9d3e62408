package com.dorvifen.mediachat;

import android.util.Log;
import android.widget.Toast;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to one S3 upload. On completion it marks the matching attachments in
 * MainActivity.sentMessages as uploaded. Once every attachment of a message is uploaded, it passes
 * that message to the page.
 */
class UploadTransferListener implements TransferListener {

  final DialogHost uploadTask;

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

  UploadTransferListener(DialogHost task) {

    super();
    uploadTask = task;
  }

  @Override
  public void onProgressChanged(int i, long l, long l1) {
    try {
      Log.e("VoiceActivity", "<<<<<<<<<<<<<<<< onProgressChanged : 6  >>>>>>>>>>>>>>>>>>>>>>" + i);
      // Percent from bytes done over bytes total, for example 512 of 2048 gives 25. When the total
      // is 0, the float division gives NaN (cast to 0) or Infinity (cast to Integer.MAX_VALUE).
      uploadTask.activity.owner.onUploadProgress((int) (((float) l / (float) l1) * 100F), i, l, l1);
    }
    catch (JSONException jsonexception) {
      jsonexception.printStackTrace();
    }
  }

  @Override
  public void onStateChanged(int i, TransferState transferstate) {
    if (transferstate == TransferState.COMPLETED) {
      try {
        Toast toast = Toast.makeText(uploadTask.activity.owner, "File has been uploaded successfully", 1);
        toast.setGravity(17, 0, 0);
        toast.show();
        for (int j = 0; j < MainActivity.sentMessages.size(); j++) {
          JSONObject jsonobject = MainActivity.sentMessages.get(j);
          JSONArray jsonarray = jsonobject.getJSONArray("AttachmentsList");
          for (int k = 0; k < jsonarray.length(); k++) {
            JSONObject jsonobject1 = (JSONObject)jsonarray.get(k);
            // Matches by the transfer id and only on attachments still pending, so an attachment
            // is marked and given its url just once.
            if (jsonobject1.has("UploadId") && Integer.parseInt(jsonobject1.get("UploadId").toString()) == i && !Boolean.parseBoolean(jsonobject1.get("isUploaded").toString())) {
              ((JSONObject)jsonarray.get(k)).put("isUploaded", Boolean.valueOf(true));
              String s = "";
              // The URL prefix depends on the message-level OriginalVideoPresent flag, not on the
              // attachment.
              if (Boolean.parseBoolean(jsonobject.get("OriginalVideoPresent").toString())) {
                StringBuilder stringbuilder = new StringBuilder();
                stringbuilder.append("https://example-media.example/Attachment/");
                stringbuilder.append(((JSONObject)jsonarray.get(k)).get("FileName").toString());
                s = stringbuilder.toString();
              } else {
                StringBuilder stringbuilder1 = new StringBuilder();
                stringbuilder1.append("https://example-media.example/Media/");
                stringbuilder1.append(((JSONObject)jsonarray.get(k)).get("FileName").toString());
                s = stringbuilder1.toString();
              }
              ((JSONObject)jsonarray.get(k)).put("url", s);
              MainActivity.sentMessages.get(j).put("AttachmentsList", jsonarray);
            }
          }

          // Set only when the list is not empty and every attachment is uploaded
          int j1 = 0;
          for (int i1 = 0; i1 < jsonarray.length(); i1++) {
            if (!Boolean.parseBoolean(((JSONObject)jsonarray.get(i1)).get("isUploaded").toString())) {
              j1 = 0;
              break;
            }
            j1 = 1;
          }

          if (j1 != 0) {
            MainActivity.webView.loadUrl("javascript:hideUploadingAttachment()");
            // Without an original video, the whole message JSON, now carrying the urls, is handed
            // to the page.
            if (!Boolean.parseBoolean(jsonobject.get("OriginalVideoPresent").toString()))
              MainActivity.webView.loadUrl((new StringBuilder()).append("javascript:ForwardMailWithAttachments('").append(jsString(jsonobject.toString())).append("')").toString());
            else
              MainActivity.webView.loadUrl("javascript:ShowSuccessForward()");
            MainActivity.sentMessages.remove(j);
          }
        }
      }
      catch (JSONException jsonexception) {
        jsonexception.printStackTrace();
      }
    }
    // Every state change is logged, not only COMPLETED.
    Log.d("State Change ", (new StringBuilder()).append("").append(transferstate).toString());
  }

  @Override
  public void onError(int i, Exception exception) {
    Log.e("error", "error");
  }
}
