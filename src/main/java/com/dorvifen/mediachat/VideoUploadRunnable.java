/*
 * Starts uploading the compressed video to the bucket's Media folder under its file name. It adds
 * an outbox entry keyed by a fresh UUID, with fields from MainActivity.pageData, and shows the
 * uploading indicator. It then attaches VideoUploadTransferListener and finishes the activity.
 * Unlike the image path, it neither checks the network nor re-encodes the file.
 */
package com.dorvifen.mediachat;

import android.text.TextUtils;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;

import java.io.File;
import java.util.UUID;


class VideoUploadRunnable implements Runnable {
    final VideoUploadClickListener owner;

    VideoUploadRunnable(VideoUploadClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            File file = new File(owner.file.getPath());
            // Whole KB, measured before upload. The same value is passed to uploadMedia when the
            // transfer completes.
            long size = (file.length() / 1024);
            TransferObserver uploadObserver = owner.host.compressTask.uploader.activity.transferUtility.upload(owner.host.compressTask.uploader.activity.bucketName + "/Media", (new File(file.getAbsolutePath())).getName(), file);
            UUID uploadId = UUID.randomUUID();

            // Needs at least nine ">>>"-separated fields. With fewer, the exception reaches the
            // catch, and no outbox entry or listener is added.
            String[] parameters = MainActivity.pageData.split(">>>");

            String subjectText = TextUtils.htmlEncode(parameters[3]);
            String messageBody = TextUtils.htmlEncode(parameters[5]);

            // '2' and uploadId are repeated in VideoUploadTransferListener's uploadMedia call,
            // which lets the page match the finished upload to this entry.
            MainActivity.webView.loadUrl("javascript:AddUploadingMediaToOutbox('2', '" + size + "', '" + MainActivity.jsString(file.getAbsolutePath()) + "', '" + MainActivity.jsString(parameters[1]) + "', '" + MainActivity.jsString(parameters[2]) + "', '" + MainActivity.jsString(subjectText) + "','" + MainActivity.jsString(messageBody) + "','" + MainActivity.jsString(parameters[7]) + "','" + MainActivity.jsString(parameters[6]) + "','" + MainActivity.jsString(parameters[8]) + "','" + uploadId + "')");
            MainActivity.webView.loadUrl("javascript:showUploadingAttachment()");

            uploadObserver.setTransferListener(new VideoUploadTransferListener(this, file, size, uploadId));

            // finish is called only after the listener is set, and is skipped if any earlier step
            // throws.
            owner.host.compressTask.uploader.activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
