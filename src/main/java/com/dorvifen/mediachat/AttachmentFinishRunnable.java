/*
 * Hands a confirmed video file to the web page as a VIDEO attachment, then closes the uploader's
 * activity; it runs on the UI thread, queued by UploadConfirmListener.
 */
package com.dorvifen.mediachat;

class AttachmentFinishRunnable implements Runnable {
    private final UploadConfirmListener confirmListener;

    AttachmentFinishRunnable(UploadConfirmListener uploadConfirmListener) {
        confirmListener = uploadConfirmListener;
    }

    @Override
    public void run() {
        try {

            // Size in whole kilobytes, truncated: a 1,536,000-byte file gives 1500, which is sent
            // as the size argument.
            long length = confirmListener.source.length() / 1024L;
            long mb = length / 1024L;
            String file_size = length + " KB";

            // Backslashes are doubled before quotes are escaped; the other order would double the
            // backslash just added in front of each quote.
            String path = confirmListener.source.getAbsolutePath().replace("\\", "\\\\").replace("'", "\\'");
            String name = confirmListener.source.getName().replace("\\", "\\\\").replace("'", "\\'");
            MainActivity.webView.loadUrl("javascript:AddAttachment('VIDEO'," + "'" + path + "',false, '" + length + "','" + name + "')");
            confirmListener.uploader.activity.finish();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
