/*
 * Starts the S3 upload of the file held by the upload confirm listener, shows it in the web page's
 * outbox as uploading, attaches a progress listener and closes the activity. The message fields
 * come from MainActivity.pageData split on ">>>". The random UUID given to the page is also given
 * to the listener, so the later completion call can refer to the same outbox entry.
 */
package com.dorvifen.mediachat;

import android.text.TextUtils;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;

import java.io.File;
import java.util.UUID;

class MediaUploadTask implements Runnable {

    final UploadConfirmListener2 source;

    MediaUploadTask(UploadConfirmListener2 listener) {
        this.source = listener;
    }

    @Override
    public void run() {

        try {
            File finalFile = new File(source.file.getPath());
            // Integer division truncates, so a 1,500-byte file reports 1 KB and anything under
            // 1,024 bytes reports 0.
            long fileSizeInKB = finalFile.length() / 1024;

            String fileName = MainActivity.buildUniqueName(finalFile.getPath());
            TransferObserver observer = source.owner.activity.transferUtility.upload(source.owner.activity.bucketName + "/Media", fileName, finalFile);

            UUID uid = UUID.randomUUID();

            String[] dataParts;
            dataParts = MainActivity.pageData.split(">>>");   // Pull references to original email to respond from original message shown in webview.
            dataParts[3] = TextUtils.htmlEncode(dataParts[3]);   // Html-encoded email subject.
            dataParts[5] = TextUtils.htmlEncode(dataParts[5]);   // Html-encoded email body.

            MainActivity.webView.loadUrl("javascript:AddUploadingMediaToOutbox('2', '" + fileSizeInKB + "', '" + MainActivity.jsString(finalFile.getAbsolutePath()) + "', '" + MainActivity.jsString(dataParts[1]) + "', '" + MainActivity.jsString(dataParts[2]) + "', '" + MainActivity.jsString(dataParts[3]) + "','" + MainActivity.jsString(dataParts[5]) + "','" + MainActivity.jsString(dataParts[7]) + "','" + MainActivity.jsString(dataParts[6]) + "','" + MainActivity.jsString(dataParts[8]) + "','" + uid + "')");

            MainActivity.webView.loadUrl("javascript:showUploadingAttachment()");
            observer.setTransferListener(new ProgressMediaUploadListener(this, fileName, fileSizeInKB, uid, dataParts[3]));
            source.owner.activity.finish();
        } catch (Exception e) {
            // Any failure is logged and the remaining steps are skipped, including pageData with
            // fewer than nine ">>>" parts.
            e.printStackTrace();
        }
    }
}
