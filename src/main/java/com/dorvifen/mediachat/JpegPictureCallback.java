/*
 * Saves a picture taken with the legacy Camera API and opens the crop screen. The JPEG bytes are
 * decoded, and a 500x500 copy is kept in profile.bitmap. The full-size bitmap is re-encoded at
 * quality 100 and written to a timestamped file under profile.imageDirectory. The path is stored
 * in both CameraFragment2.capturedPath and CameraActivityProfile.imageName, which the crop and
 * upload steps read later.
 */
package com.dorvifen.mediachat;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Build;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

class JpegPictureCallback implements Camera.PictureCallback {

    final CameraActivityProfile profile;

    JpegPictureCallback(CameraActivityProfile profile) {
        this.profile = profile;
    }

    public void onPictureTaken(byte[] data, Camera camera) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        // Scaling to exactly 500x500 ignores the aspect ratio, so a non-square photo is stretched
        // in this copy.
        profile.bitmap = Bitmap.createScaledBitmap(bitmap,500,500,false);

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Only the full-size decoded bitmap is written to disk, not the scaled copy.
        bitmap.compress(Bitmap.CompressFormat.JPEG,100,stream);

        Calendar.getInstance();

        // mkdirs also creates any missing parent directories.
        File imgfilePath = new File(profile.imageDirectory);
                /*Check whether a directory is present or not*/
        if (imgfilePath.exists()) {

        } else {
            imgfilePath.mkdirs();
        }

        try {


            // imageDirectory is concatenated directly, so it must end with a path separator. If
            // the file cannot be written, the user is told and the crop screen is not opened.
            CameraFragment2.capturedPath = CameraActivityProfile.imageName = profile.imageDirectory + "Image_" + CameraActivityProfile.dateFormat.format(new Date()).toString() + ".jpg";
            FileOutputStream FOS = new FileOutputStream(CameraActivityProfile.imageName);
            try {
                if (Integer.valueOf(Build.VERSION.SDK) > Build.VERSION_CODES.KITKAT) {
                    FOS.write(stream.toByteArray());
                } else {
                    FOS.write(stream.toByteArray());
                }
            } finally {
                FOS.close();
            }
            // The scaled copy is recycled once the file is written, so profile.bitmap must not be
            // drawn after this point.
            profile.bitmap.recycle();

            Intent intent = new Intent(profile, CropImageActivity.class);
            profile.startActivity(intent);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(profile, "Error while saving image, please try again.", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(profile, "Error while saving image, please try again.", Toast.LENGTH_SHORT).show();
        }

    }

}
