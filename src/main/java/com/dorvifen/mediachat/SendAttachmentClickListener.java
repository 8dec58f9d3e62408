/*
 * Handles the tap that attaches the photo at CameraFragment.lastPhotoPath, and the action depends
 * on MainActivity.pageName. For "message_new", the photo is rotated upright, compressed to JPEG at
 * quality 50 and passed to the page's AddAttachment as Base64 together with its path, KB size and
 * name. For "view_message", the file is uploaded to S3, an outbox entry is added to the page and
 * UploadProgressListener2 is attached to report the result. Both branches then close the hosting
 * activity; any other page name leaves only the button reset.
 */
package com.dorvifen.mediachat;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.UUID;

class SendAttachmentClickListener implements View.OnClickListener {

    final CameraFragment fragment;

    SendAttachmentClickListener(CameraFragment cameraFragment) {
        this.fragment = cameraFragment;
    }

    /**
     * Backslash-escapes quotes, backslashes, line breaks and U+2028/U+2029, and turns % into \x25,
     * so each value stays one JavaScript string literal in the javascript: URL.
     */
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
    public void onClick(View v) {// attach taken photo
        try {
            // The button is re-enabled and its tint cleared before the branch, so this happens for
            // every page name, even when the attach later fails.
            fragment.captureButton.setEnabled(true);
            fragment.captureButton.getBackground().setColorFilter(null);
            // pageName must be non-null, or this throws and the catch below reports it.
            if (MainActivity.pageName.equalsIgnoreCase("message_new")) {
                File photoFile = new File(CameraFragment.lastPhotoPath);
                // Measured before re-encoding, so the KB figure is the original photo's size, e.g.
                // 3,145,728 bytes gives 3072.
                long length = photoFile.length() / 1024;
                String size = length + " KB";
                long lengthMb = length / 1024;
                /*File size*/

                int rotation = fragment.readExifRotation(fragment.getActivity(), Uri.fromFile(photoFile), photoFile.getAbsolutePath());
                Bitmap bitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
                Matrix matrix = new Matrix();
                matrix.postRotate(rotation);

                Bitmap bMapScaled = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
                Bitmap bmp = Bitmap.createBitmap(bMapScaled, 0, 0, bMapScaled.getWidth(), bMapScaled.getHeight(), matrix, true);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bmp.compress(Bitmap.CompressFormat.JPEG, 50, stream);
                byte[] byteArray = stream.toByteArray();
                // Flag 0 is Base64.DEFAULT, which wraps lines; escapeJs turns those newlines into
                // \n so the data stays within one JavaScript literal.
                String imageBase64 = Base64.encodeToString(byteArray, 0);
                Bitmap decodedByte = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                MainActivity.webView.loadUrl("javascript:AddAttachment('IMAGE','" + escapeJs(CameraFragment.lastPhotoPath) + "',false, '" + length + "','" + escapeJs(photoFile.getName()) + "','" + escapeJs(imageBase64) + "')");
                fragment.getActivity().finish();
            } else if (MainActivity.pageName.equalsIgnoreCase("view_message")) {

                // This branch uploads the photo file as it is on disk, without the rotation and
                // compression used above.
                File photoFile = new File(CameraFragment.lastPhotoPath);
                long length = photoFile.length() / 1024;

                TransferObserver observer = fragment.transferUtility.upload(fragment.bucketName + "/Media", photoFile.getName(),
                        photoFile);
                UUID uploadId = UUID.randomUUID();
                // Indices up to 8 are read, so pageData needs at least nine parts separated by
                // >>>; fewer parts throw into the catch after the upload has already started.
                String[] callData = MainActivity.pageData.split(">>>");
                // subject and messageText are HTML-encoded first, then escaped for JavaScript.
                String subject = TextUtils.htmlEncode(callData[3]);
                String messageText = TextUtils.htmlEncode(callData[5]);
                MainActivity.webView.loadUrl("javascript:AddUploadingMediaToOutbox('3', '" + length + "', '" + escapeJs(photoFile.getAbsolutePath()) + "', '" + escapeJs(callData[1]) + "', '" + escapeJs(callData[2]) + "', '" + escapeJs(subject) + "','" + escapeJs(messageText) + "','" + escapeJs(callData[7]) + "','" + escapeJs(callData[6]) + "','" + escapeJs(callData[8]) + "','" + uploadId + "')");
                MainActivity.webView.loadUrl("javascript:showUploadingAttachment()");
                observer.setTransferListener(new UploadProgressListener2(this, photoFile, length, uploadId));
                fragment.getActivity().finish();
            }
        } catch (Throwable t) {
            Log.i("Error", "Error");
            t.printStackTrace();
            fragment.showToast("Unable to attach the photo, please try again.");

        }
    }
}
