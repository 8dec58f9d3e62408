/*
 * Reports the view_message photo upload started by SendAttachmentClickListener back to the WebView
 * page. Progress is only logged. On COMPLETED, the page's uploadMedia receives the file's media
 * URL, its size in KB and the upload id; then pageName is cleared and the uploading indicator is
 * hidden. onError only hides the indicator, and other states are just logged.
 */
package com.dorvifen.mediachat;

import android.text.TextUtils;
import android.util.Log;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;

import java.io.File;
import java.util.UUID;

class UploadProgressListener2 implements TransferListener {


    final SendAttachmentClickListener owner;
    final File file;
    final long size;
    final UUID uploadId;

    UploadProgressListener2(SendAttachmentClickListener sendAttachmentClickListener, File file, long size, UUID uuid) {
        this.owner = sendAttachmentClickListener;
        this.file = file;
        this.size = size;
        this.uploadId = uuid;
    }

    /**
     * Same escaping as in the sender, so every value reaches uploadMedia as a single-quoted
     * literal.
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

        // Percent truncated to int, e.g. 512,000 of 1,024,000 gives 50. With bytesTotal 0, the
        // float division gives NaN, logged as 0, or Infinity, logged as Integer.MAX_VALUE.
        Log.d("Upload Progress ", ((int) ((bytesCurrent / (float) bytesTotal) * 100)) + "");
    }

    @Override
    public void onStateChanged(int id, TransferState state) {
        if (state == TransferState.COMPLETED){
            try{
                String mediaURL = "https://media.example/Media/" + file.getName();
                // pageData is read again at completion, so the fields come from whatever it holds
                // then, and it needs nine parts separated by >>>. An exception here is printed and
                // the indicator stays shown.
                String[] callData = MainActivity.pageData.split(">>>");
                String subject = TextUtils.htmlEncode(callData[3]);
                String messageText = TextUtils.htmlEncode(callData[5]);
                MainActivity.webView.loadUrl("javascript:uploadMedia('3', '" + size + "', '" + escapeJs(mediaURL) + "', '" + escapeJs(callData[1]) + "', '" + escapeJs(callData[2]) + "', '" + "" + "','" + "" + "','" + escapeJs(callData[7]) + "','" + escapeJs(callData[6]) + "','" + escapeJs(callData[8]) + "','" + uploadId + "')");
                // Clearing pageName makes a later SendAttachmentClickListener click match neither
                // page branch until pageName is set again.
                MainActivity.pageName = "";
                MainActivity.webView.loadUrl("javascript:hideUploadingAttachment()");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.d("State Change ", state + "");
    }

    @Override
    public void onError(int id, Exception e) {

        Log.e("error", "error");
        MainActivity.webView.loadUrl("javascript:hideUploadingAttachment()");
    }
}
