/*
 * Sends the recorded video from the preview screen. On the message_new page it is only attached to
 * the page's draft. On any other page it is uploaded to S3, added to the outbox with fields from
 * MainActivity.pageData, and followed by VideoUploadTransferListener2. The preview closes
 * afterwards unless an error was thrown.
 */
package com.dorvifen.mediachat;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;

import java.io.File;
import java.util.UUID;

class VideoSendClickListener2 implements View.OnClickListener {
    final VideoPrivew preview;

    VideoSendClickListener2(VideoPrivew videoPrivew) {
        this.preview = videoPrivew;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        VideoPrivew.selectedIndex = 1;
        this.preview.uploadButton.setBackgroundResource(R.drawable.right_arrow_button);
        try {
            // The match ignores case. A null pageName throws here and lands in the catch, so the
            // preview stays open.
            if (MainActivity.pageName.equalsIgnoreCase("message_new")) {
                File file = new File(Camera2VideoFragment.videoFilePath);
                long sizeKb = file.length() / 1024;
                String str = sizeKb + " KB";
                long sizeMb = sizeKb / 1024;
                // No thumbnail argument is passed, unlike the image attachment call.
                MainActivity.webView.loadUrl("javascript:AddAttachment('VIDEO','" + escapeJs(Camera2VideoFragment.videoFilePath) + "',false, '" + sizeKb + "','" + escapeJs(file.getName()) + "')");
            } else {
                File videoFile = new File(Camera2VideoFragment.videoFilePath);
                long sizeKb = videoFile.length() / 1024;
                TransferObserver observer = this.preview.transferUtility.upload(this.preview.bucketName + "/" + "Media", videoFile.getName(), videoFile);
                UUID uuid = UUID.randomUUID();
                // pageData is split on >>>, so p0>>>p1>>>...>>>p8 gives fields[1] = p1. At least
                // nine fields are needed; with fewer, the exception is caught after the upload has
                // already started.
                String[] fields = MainActivity.pageData.split(">>>");
                String subject = TextUtils.htmlEncode(fields[3]);
                String messageText = TextUtils.htmlEncode(fields[5]);
                MainActivity.webView.loadUrl("javascript:AddUploadingMediaToOutbox('2', '" + sizeKb + "', '" + escapeJs(videoFile.getAbsolutePath()) + "', '" + escapeJs(fields[1]) + "', '" + escapeJs(fields[2]) + "', '" + escapeJs(subject) + "','" + escapeJs(messageText) + "','" + escapeJs(fields[7]) + "','" + escapeJs(fields[6]) + "','" + escapeJs(fields[8]) + "','" + uuid + "')");
                MainActivity.webView.loadUrl("javascript:showUploadingAttachment()");
                // The listener gets the file, size and UUID, so its completion call uses the same
                // size and id as this outbox entry.
                observer.setTransferListener(new VideoUploadTransferListener2(this, videoFile, sizeKb, uuid));
            }
            this.preview.finish();
        } catch (Throwable th) {
            Log.i("Error", "Error");
            th.printStackTrace();
        }
    }

    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        return MainActivity.jsString(value);
    }
}
