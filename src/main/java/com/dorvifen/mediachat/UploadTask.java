/*
 * Uploads a chosen media file to S3 for the message described by parts and mirrors it in the page.
 * With a network connection it starts the transfer into the bucket's Media folder, adds an
 * uploading entry to the outbox, clears the reply box and calls sendZeroProgress. It then attaches
 * UploadTransferListener2, which finishes the entry under the same UUID. Without a connection it
 * only shows a toast.
 */
package com.dorvifen.mediachat;

import android.text.TextUtils;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;

import java.io.File;
import java.util.UUID;

class UploadTask implements Runnable {
    final DialogHost owner;
    final File file;
    /**
     * Fields of one message. Indices 1, 2, 3, 5, 6, 7 and 8 are read, so the array needs at least
     * nine entries.
     */
    final String[] parts;

    UploadTask(DialogHost owner, File file, String[] parts) {
        this.owner = owner;
        this.file = file;
        this.parts = parts;
    }

    @Override // java.lang.Runnable
    public void run() {
        if (this.owner.activity.owner.isNetworkConnected(this.owner.activity.owner)) {
            // Size in whole KB, for example 3,500,000 bytes gives 3417. The same number goes to
            // the outbox entry and to the completion call.
            long length = this.file.length() / 1024;
            UUID uuid = UUID.randomUUID();
            long sizeMb = length / 1024;
            try {
                // The key is the file name alone, inside bucketName + "/Media".
                TransferObserver observer = this.owner.activity.owner.transferUtility.upload(this.owner.activity.owner.bucketName + "/" + "Media", this.file.getName(), this.file);
                MainActivity mainActivity = this.owner.activity.owner;
                mainActivity.currentSubject = TextUtils.htmlEncode(this.parts[3]);
                String subject = TextUtils.htmlEncode(this.parts[3]);
                String messageText = TextUtils.htmlEncode(this.parts[5]);
                // parts[3] and parts[5] are HTML-encoded, then, like the other string arguments,
                // JS-escaped.
                MainActivity.webView.loadUrl("javascript:AddUploadingMediaToOutbox('1', '" + length + "', '" + escapeJs(this.file.getAbsolutePath()) + "', '" + escapeJs(this.parts[1]) + "', '" + escapeJs(this.parts[2]) + "', '" + escapeJs(subject) + "','" + escapeJs(messageText) + "','" + escapeJs(this.parts[7]) + "','" + escapeJs(this.parts[6]) + "','" + escapeJs(this.parts[8]) + "','" + uuid + "')");
                MainActivity.webView.loadUrl("javascript:showUploadingAttachment()");
                MainActivity.webView.loadUrl("javascript:(function(){$('#megContent_to_reply').val('');})()");
                MainActivity.webView.loadUrl("javascript:resizethetextarea()");
                this.owner.activity.owner.sendZeroProgress();
                // Attached after the page calls, with length and uuid, so the completion call
                // sends the same size and id as this outbox entry.
                observer.setTransferListener(new UploadTransferListener2(this, length, uuid));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            MainActivity.webView.loadUrl("javascript:ShowToast('Please check your internet connection');");
        }
    }

    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        return MainActivity.jsString(value);
    }
}
