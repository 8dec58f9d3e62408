/*
 * Tracks one media upload started by UploadMediaTask. Progress becomes a percentage reported to
 * the main activity. On completion it builds the file's public URL and calls the page's
 * uploadMedia with that URL, the size, fields taken from pageData and the upload id, then hides
 * the placeholder. Failure or cancellation hides the placeholder, cancels uploads and asks the
 * page to drop unsent messages.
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

import org.json.JSONException;

class UploadProgressListener implements TransferListener
{
    final UploadMediaTask uploadTask;
    final String uploadFileName;
    final long fileSizeKb;
    /**
     * Random id created by UploadMediaTask and passed unchanged as the last uploadMedia argument.
     */
    final UUID uploadId;
    
    UploadProgressListener(UploadMediaTask uploadTask, String fileName, long fileSizeKb, UUID uploadId)
    {
        this.uploadTask = uploadTask;
        uploadFileName = fileName;
        this.fileSizeKb = fileSizeKb;
        this.uploadId = uploadId;
    }

    @Override
    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
        try {
            Log.e("VoiceActivity", "<<<<<<<<<<<<<<<< onProgressChanged : 10  >>>>>>>>>>>>>>>>>>>>>>" + id);
            // Same percentage as the profile listener: 3 of 4 bytes gives 75.
            int progress = (int) ((float) bytesCurrent / (float) bytesTotal * 100);
            uploadTask.mainActivity.onUploadProgress(progress, id, bytesCurrent, bytesTotal);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStateChanged(int i, TransferState state) {
        if (state == TransferState.COMPLETED) {
            try {
                Toast msg = Toast.makeText(uploadTask.mainActivity, "File has been uploaded successfully", Toast.LENGTH_LONG);
                msg.setGravity(Gravity.CENTER, 0, 0);
                msg.show();
                String url = "https://uploads.example/Media/" + uploadFileName;
                // pageData needs at least nine parts separated by >>>. With fewer, indexing throws
                // and the catch skips the rest of this block.
                String[] pageParts = MainActivity.pageData.split(">>>");
                TextUtils.htmlEncode(pageParts[3]);
                TextUtils.htmlEncode(pageParts[5]);
                // Arguments in order: the literal 5, the size in KB, the URL, parts 1 and 2, two
                // empty strings, parts 7, 6 and 8, then the id. Text values go through jsString.
                // The size is digits and a UUID prints as hex digits and hyphens, so neither is
                // escaped.
                MainActivity.webView.loadUrl("javascript:uploadMedia('5', '" + fileSizeKb + "', '" + jsString(url) + "', '" + jsString(pageParts[1]) + "', '" + jsString(pageParts[2]) + "', '','','" + jsString(pageParts[7]) + "','" + jsString(pageParts[6]) + "','" + jsString(pageParts[8]) + "','" + uploadId + "')");
                MainActivity.pageName = "";
                MainActivity.webView.loadUrl("javascript:hideUploadingAttachment()");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (state == TransferState.FAILED || state == TransferState.CANCELED) {
            MainActivity.webView.loadUrl("javascript:hideUploadingAttachment()");
            // Cancels every upload known to the utility, not only this one.
            uploadTask.mainActivity.transferUtility.cancelAllWithType(TransferType.UPLOAD);
            MainActivity.webView.loadUrl("javascript:removeFailedSendingMessages()");
        }
        Log.d("State Change ", state + "");
    }

    @Override
    public void onError(int i, Exception ex) {
        Log.e("error", "error");
        // Hides the placeholder on error too; the failed-message cleanup runs only for the FAILED
        // or CANCELED state.
        MainActivity.webView.loadUrl("javascript:hideUploadingAttachment()");
    }

    private static String jsString(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int k = 0; k < text.length(); k++) {
            char c = text.charAt(k);
            if (c < 0x20 || c == '\\' || c == '\'' || c == '"' || c == '%' || c == '<' || c == '>' || c == '&' || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
