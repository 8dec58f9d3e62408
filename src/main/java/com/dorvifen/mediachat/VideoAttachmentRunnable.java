/*
 * Adds a compressed video file to the page as an attachment by passing its path, size in KB and
 * name to AddAttachment. It then finishes the activity reached through the compress task. Unlike
 * the image path, no Base64 data is sent.
 */
package com.dorvifen.mediachat;

class VideoAttachmentRunnable implements Runnable {
    final VideoSendClickListener sendListener;

    VideoAttachmentRunnable(VideoSendClickListener sendListener) {
        this.sendListener = sendListener;
    }

    public void run() {
        try {
            // Whole KB by integer division: 2,621,440 bytes gives 2560.
            long size = (sendListener.file.length() / 1024);
            String convertedFileSize = size + " KB";
            long sizeInMb = size / 1024;
            MainActivity.webView.loadUrl("javascript:AddAttachment('VIDEO','" + MainActivity.jsString(sendListener.file.getAbsolutePath()) + "',false, '" + size + "','" + MainActivity.jsString(sendListener.file.getName()) + "')");
            sendListener.host.compressTask.uploader.activity.finish();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
