/*
 * Turns an image file chosen in a dialog into a message attachment, picking the path by
 * MainActivity.pageName. On the new-message page it rotates the image by its EXIF angle,
 * re-encodes it as JPEG at quality 50, and overwrites the file with the result. It then calls the
 * page's AddAttachment with the path, size in KB, name and Base64 data. On the message view page
 * it hands the work to UploadImageRunnable, and any exception or OutOfMemoryError is only logged.
 */
package com.dorvifen.mediachat;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

class ImageAttachmentRunnable2 implements Runnable {
    final ImageAttachDialogClickListener dialogListener;

    ImageAttachmentRunnable2(ImageAttachDialogClickListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public void run() {
        try {
            if (MainActivity.pageName.equalsIgnoreCase("message_new")) {
                int rotate = dialogListener.mainActivity.getExifRotation(dialogListener.mainActivity, Uri.fromFile(dialogListener.file), dialogListener.file.getAbsolutePath());
                Bitmap imBitmap = BitmapFactory.decodeFile(dialogListener.file.getAbsolutePath());
                Matrix matrix = new Matrix();
                matrix.postRotate(rotate);

                // Scaling to the bitmap's own width and height leaves its size unchanged.
                imBitmap = Bitmap.createScaledBitmap(imBitmap, imBitmap.getWidth(), imBitmap.getHeight(), true);
                // Applies the EXIF rotation; for 90 or 270 degrees the sides swap, e.g. 4000x3000
                // becomes 3000x4000.
                imBitmap = Bitmap.createBitmap(imBitmap, 0, 0, imBitmap.getWidth(), imBitmap.getHeight(), matrix, true);

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                imBitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
                byte[] byte_arr = stream.toByteArray();
                // NO_WRAP keeps the Base64 text on one line so it fits inside the single-quoted
                // JavaScript argument.
                String imageStr = Base64.encodeToString(byte_arr, Base64.NO_WRAP);
                // Decoding the compressed bytes back means the file written next holds the
                // quality-50 image.
                Bitmap photo = BitmapFactory.decodeByteArray(byte_arr, 0, byte_arr.length);

                String file_path = dialogListener.file.getPath();

                MainActivity.saveBitmapAsJpeg(photo, file_path);

                // The size is read after the overwrite and truncated to whole KB, e.g. 150,000
                // bytes gives 146.
                long file_size = dialogListener.file.length() / 1024;
                String size = file_size + " KB";
                long fileSizeMb = file_size / 1024;

                // Path and name go through jsString before being quoted, while the size and the
                // Base64 text, which holds no quotes, go in unchanged.
                MainActivity.webView.loadUrl("javascript:AddAttachment('IMAGE','" + MainActivity.jsString(dialogListener.file.getAbsolutePath()) + "',false, '" + file_size + "','" + MainActivity.jsString(dialogListener.file.getName()) + "','" + imageStr + "')");
            } else if (MainActivity.pageName.equalsIgnoreCase("view_message")) {
                dialogListener.mainActivity.runOnUiThread(new UploadImageRunnable(this));
            }
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
        }
    }
}
