/*
 * Dialog click handler that shares an image file. Files above about 1 MB are rotated by their EXIF
 * angle, recompressed as JPEG and written to a new timestamped file, and other files keep their
 * original path. The chosen file goes to the activity's handleSelectedFile only when the
 * connectivity check passes, and otherwise a toast is shown through the web view's JavaScript.
 */
package com.dorvifen.mediachat;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Date;

class ImageShareClickListener implements DialogInterface.OnClickListener {
  final MainActivity activity;
  final File file;

  ImageShareClickListener(MainActivity activity, File file) {
    this.activity = activity;
    this.file = file;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // If an IOException is thrown before a new path is assigned below, this copy of the original
    // file is what gets shared.
    File file = new File(this.file.getPath());
    // Large images are rotated and recompressed into a new file before sharing
    if (this.file.length() > 1024000L) {
      try {
        int rotation = activity.getExifRotation(activity, Uri.fromFile(this.file), this.file.getAbsolutePath());
        Bitmap source = BitmapFactory.decodeFile(this.file.getAbsolutePath());

        Matrix matrix = new Matrix();
        // The rotation is applied through the matrix in createBitmap, so the pixels themselves are
        // turned rather than only the metadata.
        matrix.postRotate(rotation);
        source = Bitmap.createScaledBitmap(source, source.getWidth(), source.getHeight(), true);
        Bitmap rotatedBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 50 out of 100 is what shrinks the large file.
        rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        byte[] b = baos.toByteArray();
        Base64.encodeToString(b, Base64.DEFAULT);
        // Decoding the compressed bytes again means the saved bitmap carries the quality-50 loss.
        Bitmap theImage = BitmapFactory.decodeByteArray(b, 0, b.length);

        // The file goes under /BMP/Attachments on the external storage root when removable storage
        // is mounted, and into the public Downloads folder otherwise, named Image_ plus a
        // timestamp.
        if (activity.storageRemovable && activity.externalStorageMounted) {
          file = new File(Environment.getExternalStorageDirectory()
              + "/BMP/Attachments/" + "Image_"
              + MainActivity.fileTimestampFormat.format(new Date()).toString()
              + ".jpg");
        } else {
          file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
              + "/" + "Image_"
              + MainActivity.fileTimestampFormat.format(new Date()).toString()
              + ".jpg");
        }
        MainActivity.saveBitmapAsJpeg(theImage, file.getPath());
      } catch (IOException e) {
        // The error is only logged, and sharing continues with whichever file is set at that
        // point.
        Log.e("VoiceActivity", "############## ERROR " + e.toString());
        e.printStackTrace();
      }
    }
    if (MainActivity.checkConnectivity(activity, activity)) {
      activity.handleSelectedFile(Uri.fromFile(file));
    } else {
      MainActivity.webView.loadUrl("javascript:ShowToast('Please check your internet connection');");
    }
  }
}
