/*
 * Uploads a reply's image attachment when the network is available. It reads the file at
 * MainActivity.attachmentPath, applies its EXIF rotation, rewrites it as a quality-50 JPEG and
 * starts a transfer to the bucket's Media folder through transferUtility. It adds an uploading
 * entry to the page's outbox from fields of MainActivity.pageData split on ">>>", then clears the
 * reply box and sends zero progress. A MediaUploadListener tagged with a fresh UUID then follows
 * the transfer. Without network only a toast is shown, and any exception or OutOfMemoryError is
 * logged.
 */
package com.dorvifen.mediachat;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.UUID;

class UploadImageRunnable implements Runnable {
    final ImageAttachmentRunnable2 imageTask;

    UploadImageRunnable(ImageAttachmentRunnable2 imageTask) {
        this.imageTask = imageTask;
    }

    @Override
    public void run() {
        try {

            if (imageTask.dialogListener.mainActivity.checkNetworkAccess(imageTask.dialogListener.mainActivity, imageTask.dialogListener.mainActivity)) {
                // The image comes from attachmentPath, not from the file held by the dialog
                // listener.
                File file = new File(imageTask.dialogListener.mainActivity.attachmentPath);

                int rotate = imageTask.dialogListener.mainActivity.getExifRotation(imageTask.dialogListener.mainActivity, Uri.fromFile(file), file.getAbsolutePath());
                Bitmap imBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                Matrix matrix = new Matrix();
                matrix.postRotate(rotate);

                imBitmap = Bitmap.createScaledBitmap(imBitmap, imBitmap.getWidth(), imBitmap.getHeight(), true);
                // Rotates by the EXIF angle after a same-size scale, so a 90-degree photo of
                // 4000x3000 becomes 3000x4000.
                imBitmap = Bitmap.createBitmap(imBitmap, 0, 0, imBitmap.getWidth(), imBitmap.getHeight(), matrix, true);

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                imBitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
                byte[] byte_arr = stream.toByteArray();
                String imageStr = Base64.encodeToString(byte_arr, 0);


                Bitmap photo = BitmapFactory.decodeByteArray(byte_arr, 0, byte_arr.length);

                String file_path = file.getPath();

                // Overwrites the original, so the size and the upload below use the re-encoded
                // image.
                MainActivity.saveBitmapAsJpeg(photo, file_path);


                String[] pageDataArray;

                // Whole KB, truncated, e.g. 150,000 bytes gives 146.
                long file_size = file.length() / 1024;
                //upload with transfer util
                UUID uuid = UUID.randomUUID();
                // The bucket argument carries the Media folder, and the object key is the file
                // name.
                TransferObserver observer = imageTask.dialogListener.mainActivity.transferUtility.upload(imageTask.dialogListener.mainActivity.bucketName + "/Media", file.getName(), file);

                // pageData needs at least nine fields because indices 1 to 8 are read below; fewer
                // throws, and the exception is only logged.
                pageDataArray = MainActivity.pageData.split(">>>");

                imageTask.dialogListener.mainActivity.currentSubject = TextUtils.htmlEncode(pageDataArray[3]);


                // Subject and message are HTML-encoded first, then JS-escaped when placed in the
                // outbox call.
                String subject = TextUtils.htmlEncode(pageDataArray[3]);
                String message = TextUtils.htmlEncode(pageDataArray[5]);

                // The same uuid goes to MediaUploadListener, linking this outbox entry to its progress
                // updates.
                MainActivity.webView.loadUrl("javascript:AddUploadingMediaToOutbox('3', '" + file_size + "', '" + jsEscape(file.getAbsolutePath()) + "', '" + jsEscape(pageDataArray[1]) + "', '" + jsEscape(pageDataArray[2]) + "', '" + jsEscape(subject) + "','" + jsEscape(message) + "','" + jsEscape(pageDataArray[7]) + "','" + jsEscape(pageDataArray[6]) + "','" + jsEscape(pageDataArray[8]) + "','" + uuid + "')");
                // Shows the uploading attachment, then empties the reply textarea and resizes it.
                MainActivity.webView.loadUrl("javascript:showUploadingAttachment()");
                MainActivity.webView.loadUrl("javascript:(function(){$('#megContent_to_reply').val('');})()");
                MainActivity.webView.loadUrl("javascript:resizethetextarea()");

                imageTask.dialogListener.mainActivity.sendZeroProgress();

                observer.setTransferListener(new MediaUploadListener(imageTask.dialogListener.mainActivity, file.getName(), file_size, uuid));

            } else {
                // The toast text is fixed, so it needs no escaping.
                MainActivity.webView.loadUrl("javascript:ShowToast('Please check your internet connection');");
            }


        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    private static String jsEscape(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            if (c == '\\' || c == '\'' || c == '"') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c == '\u2028' || c == '\u2029' || c == '<' || c == '>' || c == '%') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
