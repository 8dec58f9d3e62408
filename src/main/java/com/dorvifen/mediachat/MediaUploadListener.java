/*
 * Watches the upload of one media file, identified by mediaName, mediaId and transferId. Progress
 * is forwarded as a percentage to MainActivity.onUploadProgress. On completion it builds the
 * public link from mediaName and fills the rest of the page's uploadMedia call from fields of the
 * static MainActivity.pageData. It then clears pageName and hides the uploading indicator. Failure
 * or cancellation cancels all uploads and tells the page to drop failed messages.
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

class MediaUploadListener implements TransferListener {

    final MainActivity activity;
    final String mediaName;
    final long mediaId;
    final UUID transferId;

    MediaUploadListener(MainActivity activity, String mediaName, long mediaId, UUID transferId) {
        this.activity = activity;
        this.mediaName = mediaName;
        this.mediaId = mediaId;
        this.transferId = transferId;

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

        Log.e("error", "error");
        ex.printStackTrace();
        MainActivity.webView.loadUrl("javascript:hideUploadingAttachment()");

    }

    @Override
    public void onProgressChanged(final int id, final long bytesCurrent, final long bytesTotal) {
        try {
            Log.e("VoiceActivity", "<<<<<<<<<<<<<<<< onProgressChanged : " + "2" + "  >>>>>>>>>>>>>>>>>>>>>>" + id);
            // With bytesTotal 0, the float division yields NaN or infinity, which the int cast
            // turns into 0 or Integer.MAX_VALUE; otherwise 300 of 1200 bytes gives 25.
            activity.onUploadProgress((int) (((float) bytesCurrent / (float) bytesTotal) * 100),
                    id, bytesCurrent, bytesTotal);
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStateChanged(int id, TransferState state) {


        if (state == TransferState.COMPLETED) {
            try {
                Toast toast = Toast.makeText(activity,
                        "File has been uploaded successfully", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                String mediaLink = "https://media-storage.example/Media/" + mediaName;
                // pageData is split on >>>, so a>>>b>>>c gives a, b and c. At least nine fields
                // are needed because index 8 is read; fewer fields throw, the exception is caught
                // below, and the page calls are skipped.
                String[] fields = MainActivity.pageData.split(">>>");
                TextUtils.htmlEncode(fields[3]);

                TextUtils.htmlEncode(fields[5]);

                // The arguments are, in order: a fixed 3, mediaId, the link, fields 1 and 2, two
                // empty strings, then fields 7, 6 and 8, and transferId. The UUID text holds only
                // hex digits and dashes, so it is passed without escaping.
                MainActivity.webView.loadUrl("javascript:uploadMedia('" + "3" + "', '" + mediaId + "', '" + jsString(mediaLink) + "', '" + jsString(fields[1]) + "', '" + jsString(fields[2]) + "', '','','" + jsString(fields[7]) + "','" + jsString(fields[6]) + "','" + jsString(fields[8]) + "','" + transferId + "')");
                MainActivity.pageName = "";
                MainActivity.webView.loadUrl("javascript:hideUploadingAttachment()");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (state == TransferState.FAILED || state == TransferState.CANCELED) {
            MainActivity.webView.loadUrl("javascript:hideUploadingAttachment()");
            // cancelAllWithType stops every pending upload, not just this one.
            activity.transferUtility.cancelAllWithType(TransferType.UPLOAD);
            MainActivity.webView.loadUrl("javascript:removeFailedSendingMessages()");
        }
        Log.d("State Change ", state + "");
    }

}
