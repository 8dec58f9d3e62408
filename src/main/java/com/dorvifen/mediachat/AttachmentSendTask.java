/*
 * When the device is online, re-encodes the image at the activity's attachmentPath in place and
 * uploads it, showing it in the WebView outbox while the upload runs. The image is turned upright
 * by its EXIF rotation, compressed to JPEG at quality 50 and saved over the same path before the
 * S3 upload starts, so the uploaded object is the re-encoded file. UploadStateListener receives
 * the file, its size in KB and a fresh upload id, and reports the result to the page. When
 * offline, only a JavaScript toast is shown; any exception along the way is printed and the
 * remaining steps are skipped.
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

class AttachmentSendTask implements Runnable {

    final ImageAttachmentRunnable owner;

    AttachmentSendTask(ImageAttachmentRunnable imageAttachmentTask) {
        this.owner = imageAttachmentTask;
    }

    private static String escapeJs(Object value) {
        String text = String.valueOf(value);
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '\\': out.append("\\\\"); break;
                case '\'': out.append("\\'"); break;
                case '"': out.append("\\\""); break;
                case '\n': out.append("\\n"); break;
                case '\r': out.append("\\r"); break;
                case '%': out.append("\\x25"); break;
                case '\u2028': out.append("\\u2028"); break;
                case '\u2029': out.append("\\u2029"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    @Override
    public void run() {
        try {
            if (owner.owner.activity.isNetworkConnected(owner.owner.activity)) {
                File imageFile = new File(owner.owner.activity.attachmentPath);
                int rotation = owner.owner.activity.getExifRotation(owner.owner.activity, Uri.fromFile(imageFile), imageFile.getAbsolutePath());
                Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                Matrix matrix = new Matrix();
                matrix.postRotate(rotation);
                // Width and height are unchanged, so this only copies the bitmap; the matrix in
                // the next call applies the rotation, and 90 or 270 degrees swaps width and
                // height.
                Bitmap bMapScaled = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
                Bitmap bmp = Bitmap.createBitmap(bMapScaled, 0, 0, bMapScaled.getWidth(), bMapScaled.getHeight(), matrix, true);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();

                bmp.compress(Bitmap.CompressFormat.JPEG, 50, stream);
                byte[] byteArray = stream.toByteArray();
                String imageBase64 = Base64.encodeToString(byteArray, 0);
                Bitmap decodedByte = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);

                MainActivity.saveBitmapAsJpeg(decodedByte, imageFile.getPath());
                UUID uploadId = UUID.randomUUID();
                // Measured after the JPEG is saved over the file, so this is the size of the
                // re-encoded image; integer division gives whole KB, e.g. 250,000 bytes gives 244.
                long length = imageFile.length() / 1024;

                TransferObserver observer = owner.owner.activity.transferUtility.upload(owner.owner.activity.bucketName + "/Media", imageFile.getName(),
                        imageFile);

                // Index 8 is read, so pageData needs at least nine parts split on >>>; with fewer,
                // an ArrayIndexOutOfBoundsException goes to the catch below after the upload has
                // already started.
                String[] callData = MainActivity.pageData.split(">>>");
                owner.owner.activity.currentSubject = TextUtils.htmlEncode(callData[3]);

                String subject = TextUtils.htmlEncode(callData[3]);
                String messageText = TextUtils.htmlEncode(callData[5]);

                MainActivity.webView.loadUrl("javascript:AddUploadingMediaToOutbox('3', '" + length + "', '" + escapeJs(imageFile.getAbsolutePath()) + "', '" + escapeJs(callData[1]) + "', '" + escapeJs(callData[2]) + "', '" + escapeJs(subject) + "','" + escapeJs(messageText) + "','" + escapeJs(callData[7]) + "','" + escapeJs(callData[6]) + "','" + escapeJs(callData[8]) + "','" + uploadId + "')");
                MainActivity.webView.loadUrl("javascript:showUploadingAttachment()");
                MainActivity.webView.loadUrl("javascript:(function(){$('#megContent_to_reply').val('');})()");
                MainActivity.webView.loadUrl("javascript:resizethetextarea()");
                owner.owner.activity.sendZeroProgress();

                observer.setTransferListener(new UploadStateListener(this, imageFile, length, uploadId));
            } else {
                MainActivity.webView.loadUrl("javascript:ShowToast('Please check your internet connection');");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
