/*
 * Saves the cropped image shown in CropImageActivity and starts its upload. The rendered image
 * view is copied to a bitmap, written over the captured file and uploaded. The activity finishes
 * whether or not saving succeeded.
 */
package com.dorvifen.mediachat;

import android.graphics.Bitmap;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

class SaveCropClickListener implements View.OnClickListener {

    final CropImageActivity activity;

    SaveCropClickListener(CropImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The drawing cache must be enabled first, or getDrawingCache has no rendered bitmap to
        // copy.
        activity.imageView.setDrawingCacheEnabled(true);

        Bitmap bitmap = Bitmap.createBitmap(activity.imageView.getDrawingCache());
        int c = CameraActivityProfile.cameraFacing;
        MainActivity.mediaCount = 1;
        FileOutputStream file = null;
        try {
            file = new FileOutputStream(CameraFragment2.capturedPath);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Overwrites capturedPath at JPEG quality 40. TransferObserverListener later builds the
            // URL from this file's name.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 40, stream);
            file.write(stream.toByteArray());

            bitmap.recycle();
            file.close();
            // The upload starts only after the file is closed, so it reads the complete re-encoded
            // image; a failed write skips the upload.
            activity.uploadImage();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        activity.finish();
    }
}
