/*
 * Runs after a capture completes. It rotates the image at CameraFragment2.capturedPath, crops a
 * band from it and writes it back to the same path. It then opens CropImageActivity with an intent
 * carrying no extras and finishes the camera activity.
 */
package com.dorvifen.mediachat;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;

import java.io.IOException;

class RotateImageTask implements Runnable{
    final CaptureCompletionCallback owner;

    RotateImageTask(CaptureCompletionCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Matrix matrix = new Matrix();
        // Camera id "0" is rotated 90° and any other id −90°, but only on API 26 (O) and above.
        // Below that the matrix stays identity.
        if(owner.owner.cameraId.equalsIgnoreCase("0")){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                matrix.postRotate(90);
        }
        else{
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                matrix.postRotate(-90);
        }

        Bitmap source = BitmapFactory.decodeFile(CameraFragment2.capturedPath);
        Bitmap realROtatedBitmap;
        // createBitmap applies the matrix to the whole image, and filter=true smooths the
        // resampled pixels.
        realROtatedBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);

        try {
            // Keeps full width and starts at row 380, with a height of half the image plus 400. A
            // 1080x1920 image keeps rows 380–1739. Images shorter than 1560 rows make createBitmap
            // throw IllegalArgumentException, which is caught below, and the file is left
            // unchanged.
            int y = 380;
            int x = 0;
            Bitmap finalBitmap = Bitmap.createBitmap(realROtatedBitmap,
                    x, y, realROtatedBitmap.getWidth(), (realROtatedBitmap.getHeight() / 2) + 400);

            CameraFragment2.saveBitmapToFile(finalBitmap, CameraFragment2.capturedPath);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {

            e.printStackTrace();
        }

        // Navigation happens whether or not the save succeeded.
        Intent cropIntent = new Intent(owner.owner.getActivity(),
                CropImageActivity.class);
        owner.owner.getActivity().startActivity(cropIntent);
        owner.owner.getActivity().finish();

    }
}
