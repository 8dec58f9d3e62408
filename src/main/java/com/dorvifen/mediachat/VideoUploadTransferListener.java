/*
 * Follows one video transfer started by VideoUploadRunnable. Progress percentages are only logged.
 * On COMPLETED it shows a toast, calls the page's uploadMedia with type '2', the media URL, the KB
 * size and the uploadId of the outbox entry, clears MainActivity.pageName and hides the indicator.
 * On FAILED or CANCELED it hides the indicator, cancels pending uploads and removes failed
 * messages. onError only hides the indicator.
 */
package com.dorvifen.mediachat;

import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;

import java.io.File;
import java.util.UUID;


class VideoUploadTransferListener implements TransferListener {
    final VideoUploadRunnable uploader;
    final File file;
    final long length;
    final UUID uploadId;

    VideoUploadTransferListener(VideoUploadRunnable uploader, File file, long length, UUID uploadId) {
        this.uploader = uploader;
        this.file = file;
        this.length = length;
        this.uploadId = uploadId;
    }

    @Override
    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
        // Float division happens first, so 3 MB of 4 MB gives 75. The cast truncates, so 99.9
        // becomes 99. 0 of 0 gives NaN, which casts to 0.
        int percentage = (int) ((float) bytesCurrent / bytesTotal * 100);
        Log.d("Upload Progress ", "" + percentage);
    }

    @Override
    public void onStateChanged(int id, TransferState state) {
        if (state == TransferState.COMPLETED) {
            try {
                Toast toast = Toast.makeText(uploader.owner.host.compressTask.uploader.activity,
                        "File has been uploaded successfully", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                // Built from the file name alone, matching the key VideoUploadRunnable uploaded
                // under.
                String MediaUrl = "https://media-bucket.example/Media/" + file.getName();
                // pageData is read again at completion and must still hold at least nine fields.
                // Otherwise the catch skips uploadMedia and the indicator stays shown.
                String[] parameters = MainActivity.pageData.split(">>>");
                TextUtils.htmlEncode(parameters[5]);
                TextUtils.htmlEncode(parameters[3]);

                //launch our regular upload method here
                String uploadMediaMethod = "javascript:uploadMedia('2', '" + length + "', '" + MainActivity.jsString(MediaUrl) + "', '" + MainActivity.jsString(parameters[1]) + "', '" + MainActivity.jsString(parameters[2]) + "', '','','" + MainActivity.jsString(parameters[7]) + "','" + MainActivity.jsString(parameters[6]) + "','" + MainActivity.jsString(parameters[8]) + "','" + uploadId + "')";
                MainActivity.webView.loadUrl(uploadMediaMethod);
                // Clears the page name so ImageAttachmentRunnable ignores attachments until the
                // page sets one again.
                MainActivity.pageName = "";

                MainActivity.webView.loadUrl("javascript:hideUploadingAttachment()");
            } catch (Exception e) {
                e.printStackTrace();
            }


        } else if ((state == TransferState.FAILED) || (state == TransferState.CANCELED)) {
            MainActivity.webView.loadUrl("javascript:hideUploadingAttachment()");
            // Cancels every upload in the transfer utility, including any image transfer in
            // flight.
            uploader.owner.host.compressTask.uploader.activity.transferUtility.cancelAllWithType(TransferType.UPLOAD);
            MainActivity.webView.loadUrl("javascript:removeFailedSendingMessages()");
        }
        Log.d("State Change ", "" + state);
    }

    @Override
    public void onError(int id, Exception ex) {
        Log.e("error", "error");
        MainActivity.webView.loadUrl("javascript:hideUploadingAttachment()");
    }
}
