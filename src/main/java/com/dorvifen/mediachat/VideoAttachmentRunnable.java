package com.dorvifen.mediachat;

class VideoAttachmentRunnable implements Runnable {
    final VideoSendClickListener source;

    VideoAttachmentRunnable(VideoSendClickListener source) {
        this.source = source;
    }

    public void run() {
        try {
            long size = (source.file.length() / 1024);
            String convertedFileSize = size + " KB";
            long sizeInMb = size / 1024;
            MainActivity.webView.loadUrl("javascript:AddAttachment('VIDEO','" + MainActivity.jsString(source.file.getAbsolutePath()) + "',false, '" + size + "','" + MainActivity.jsString(source.file.getName()) + "')");
            source.host.compressTask.uploader.activity.finish();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
