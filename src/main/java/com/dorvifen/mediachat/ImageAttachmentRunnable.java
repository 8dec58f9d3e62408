/*
 * Attaches an image file to the current page, choosing the action by MainActivity.pageName. On
 * "message_new" it rotates the image by the angle getExifRotation returns and re-encodes it as
 * JPEG. It overwrites the file with the result and passes the path, size in KB, name and Base64
 * data to the page's AddAttachment. On "view_message" it posts AttachmentSendTask instead, and any
 * other page name does nothing.
 */
package com.dorvifen.mediachat;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

class ImageAttachmentRunnable implements Runnable {
    final ImageAttachmentClickListener owner;

    ImageAttachmentRunnable(ImageAttachmentClickListener owner) {
        this.owner = owner;
    }


    @Override
    public void run() {
        Bitmap bitmap;
        Matrix matrix;
        byte[] jpegBytes;
        String base64String;
        try {
            if (MainActivity.pageName.equalsIgnoreCase("message_new")) {

                // The angle is applied through postRotate below, so a 90 here turns the image a
                // quarter turn.
                int orientation = owner.activity.getExifRotation(owner.activity, Uri.fromFile(owner.file), owner.file.getAbsolutePath());

                bitmap = BitmapFactory.decodeFile(owner.file.getAbsolutePath());
                matrix = new Matrix();
                matrix.postRotate(orientation);

                // Scaling to the bitmap's own width and height yields a same-size copy.
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);

                Bitmap rotatedBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // JPEG quality is 50 of 100. NO_WRAP keeps the Base64 on one line so it fits
                // inside the single-quoted JS argument.
                rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
                jpegBytes = stream.toByteArray();
                base64String = Base64.encodeToString(jpegBytes, Base64.NO_WRAP);

                //save bitmap

                MainActivity.saveBitmapAsJpeg(BitmapFactory.decodeByteArray(jpegBytes, 0, jpegBytes.length), owner.file.getPath());
                // Read after the file is overwritten, so it reports the recompressed JPEG. Integer
                // division truncates: 1,536 bytes gives 1 KB.
                long size = (owner.file.length() / 1024);
                String convertedFileSize = size + " KB";
                long sizeInMb = size / 1024;
                MainActivity.webView.loadUrl("javascript:AddAttachment('IMAGE','" + MainActivity.jsString(owner.file.getAbsolutePath()) + "',false, '" + size + "','" + MainActivity.jsString(owner.file.getName()) + "','" + base64String + "')");
            } else if (MainActivity.pageName.equalsIgnoreCase("view_message")) {
                owner.activity.runOnUiThread(new AttachmentSendTask(this));
            }
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
        }
    }
}
