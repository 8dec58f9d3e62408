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
            long fileSizeInKB = finalFile.length() / 1024;

            TransferObserver observer = source.owner.activity.transferUtility.upload(source.owner.activity.bucketName + "/Media", finalFile.getName(), finalFile);

            UUID uid = UUID.randomUUID();

            String[] dataParts;
            dataParts = MainActivity.pageData.split(">>>");   // Pull references to original email to respond from original message shown in webview.
            dataParts[3] = TextUtils.htmlEncode(dataParts[3]);   // Html-encoded email subject.
            dataParts[5] = TextUtils.htmlEncode(dataParts[5]);   // Html-encoded email body.

            MainActivity.webView.loadUrl("javascript:AddUploadingMediaToOutbox('2', '" + fileSizeInKB + "', '" + finalFile.getAbsolutePath() + "', '" + dataParts[1] + "', '" + dataParts[2] + "', '" + dataParts[3] + "','" + dataParts[5] + "','" + dataParts[7] + "','" + dataParts[6] + "','" + dataParts[8] + "','" + uid + "')");

            MainActivity.webView.loadUrl("javascript:showUploadingAttachment()");
            observer.setTransferListener(new ProgressMediaUploadListener(this, finalFile, fileSizeInKB, uid, dataParts[3]));
            source.owner.activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
