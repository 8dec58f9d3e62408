/*
 * Uploads the image at the activity's attachmentPath to the S3 bucket's Media folder and shows it
 * in the page's outbox while it is sent. It re-encodes the image as quality-50 JPEG over the same
 * file, then starts the transfer. It adds an outbox entry keyed by a fresh UUID, using fields from
 * MainActivity.pageData, and clears the reply box. It reports zero progress and attaches
 * ImageUploadTransferListener, which completes the send on the page. With no network it only asks
 * the page to show a toast.
 */
package com.dorvifen.mediachat;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.Base64;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.UUID;

class ImageUploadRunnable implements Runnable {
    final ImageAttachmentRunnable owner;

    ImageUploadRunnable(ImageAttachmentRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            if(owner.owner.activity.isNetworkConnected(owner.owner.activity)){

                final File file = new File(owner.owner.activity.attachmentPath);
                Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());
                // An identity matrix, so the copy made below keeps the image's orientation.
                Matrix matrix = new Matrix();

                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bm, bm.getWidth(), bm.getHeight(), true);

                Bitmap rotatedBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
                byte[] jpegBytes = stream.toByteArray();
                // Flag 0 is Base64.DEFAULT, which inserts line breaks.
                String base64String = Base64.encodeToString(jpegBytes, 0);

                //Saving bitmap back to the same file
                MainActivity.saveBitmapAsJpeg(BitmapFactory.decodeByteArray(jpegBytes, 0, jpegBytes.length), file.getPath());

                final UUID uploadId = UUID.randomUUID();

                long size = (file.length() / 1024);
                // The object key is the bare file name under bucketName + "/Media".
                // ImageUploadTransferListener builds the media URL from the same name, so two
                // files with one name share a key.
                final TransferObserver uploadObserver = owner.owner.activity.transferUtility.upload(owner.owner.activity.bucketName + "/Media", (new File(file.getAbsolutePath())).getName(), file);

                // pageData is a ">>>"-separated record, and indices 1, 2, 3, 5, 6, 7 and 8 are
                // read. With fewer than nine fields, for example "a>>>b", an
                // ArrayIndexOutOfBoundsException reaches the catch.
                String[] parameters = MainActivity.pageData.split(">>>");
                // Subject and body are HTML-escaped here, then escaped again by jsString for the
                // JS literal.
                owner.owner.activity.currentSubject = TextUtils.htmlEncode(parameters[3]);
                String subjectText = TextUtils.htmlEncode(parameters[3]);
                String messageBody = TextUtils.htmlEncode(parameters[5]);

                // uploadId and the '3' code are passed again to uploadMedia when the transfer
                // completes. This lets the page match the outbox entry to the finished upload.
                MainActivity.webView.loadUrl("javascript:AddUploadingMediaToOutbox('3', '" + size + "', '" + MainActivity.jsString(file.getAbsolutePath()) + "', '" + MainActivity.jsString(parameters[1]) + "', '" + MainActivity.jsString(parameters[2]) + "', '" + MainActivity.jsString(subjectText) + "','" + MainActivity.jsString(messageBody) + "','" + MainActivity.jsString(parameters[7]) + "','" + MainActivity.jsString(parameters[6]) + "','" + MainActivity.jsString(parameters[8]) + "','" + uploadId + "')");
                MainActivity.webView.loadUrl("javascript:showUploadingAttachment()");
                // Clears the reply text area and then resizes it to fit its now-empty content.
                MainActivity.webView.loadUrl("javascript:(function(){$('#megContent_to_reply').val('');})()");
                MainActivity.webView.loadUrl("javascript:resizethetextarea()");

                owner.owner.activity.sendZeroProgress();

                // The listener carries the file, the KB size and uploadId, so its completion call
                // repeats the values given to the outbox entry.
                uploadObserver.setTransferListener(new ImageUploadTransferListener(this,file,size,uploadId));
            } else {
                MainActivity.webView.loadUrl("javascript:ShowToast('Please check your internet connection');");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
