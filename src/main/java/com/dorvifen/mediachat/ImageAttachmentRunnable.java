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
        Bitmap bm;
        Matrix matrix;
        byte[] b;
        String base64String;
        try {
            if (MainActivity.pageName.equalsIgnoreCase("message_new")) {

                int orientation = owner.activity.getExifRotation(owner.activity, Uri.fromFile(owner.file), owner.file.getAbsolutePath());

                bm = BitmapFactory.decodeFile(owner.file.getAbsolutePath());
                matrix = new Matrix();
                matrix.postRotate(orientation);

                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bm, bm.getWidth(), bm.getHeight(), true);

                Bitmap rotatedBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);

                ByteArrayOutputStream baos1 = new ByteArrayOutputStream();
                rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos1);
                b = baos1.toByteArray();
                base64String = Base64.encodeToString(b, Base64.NO_WRAP);

                //save bitmap

                MainActivity.saveBitmapAsJpeg(BitmapFactory.decodeByteArray(b, 0, b.length), owner.file.getPath());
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
