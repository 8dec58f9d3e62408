package com.dorvifen.mediachat;

import android.text.TextUtils;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;

import java.io.File;
import java.util.UUID;

import org.json.JSONObject;

class VideoUploadRunnable implements Runnable {
    final VideoUploadClickListener owner;

    VideoUploadRunnable(VideoUploadClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            File file = new File(owner.file.getPath());
            long size = (file.length() / 1024);
            TransferObserver uploadObserver = owner.host.compressTask.uploader.activity.transferUtility.upload(owner.host.compressTask.uploader.activity.bucketName + "/Media", (new File(file.getAbsolutePath())).getName(), file);
            UUID uploadId = UUID.randomUUID();

            String[] parameters = MainActivity.pageData.split(">>>");

            String subjectText = TextUtils.htmlEncode(parameters[3]);
            String messageBody = TextUtils.htmlEncode(parameters[5]);

            MainActivity.webView.loadUrl("javascript:AddUploadingMediaToOutbox('2', '" + size + "', '" + file.getAbsolutePath() + "', " + JSONObject.quote(parameters[1]) + ", " + JSONObject.quote(parameters[2]) + ", " + JSONObject.quote(subjectText) + "," + JSONObject.quote(messageBody) + "," + JSONObject.quote(parameters[7]) + "," + JSONObject.quote(parameters[6]) + "," + JSONObject.quote(parameters[8]) + ",'" + uploadId + "')");
            MainActivity.webView.loadUrl("javascript:showUploadingAttachment()");

            uploadObserver.setTransferListener(new VideoUploadTransferListener(this, file, size, uploadId));

            owner.host.compressTask.uploader.activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
