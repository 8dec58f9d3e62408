/*
 * Turns the photo at the activity's imageUrl by 90 degrees on each click, shows the turned image
 * in the activity's image view and writes the full-size turned bitmap back over the same file. The
 * file is decoded fresh each time and then overwritten, so turns build up on disk.
 */
package com.dorvifen.bmp.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.view.View;

import java.io.File;
import java.io.IOException;

class RotateImageListener implements View.OnClickListener{

    final CustomImageComparision activity;


    RotateImageListener(CustomImageComparision act){
        activity = act;
    }


    @Override
    public void onClick(View v) {
        File myFile = new File(activity.imageUrl);
        if (myFile.exists()) {
            try {
                Matrix matrix = new Matrix();
                // Each click, the first included, turns the stored file a further 90 degrees.
                if (activity.rotated) {
                    matrix.postRotate(90);
                } else {
                    activity.rotated = true;
                    matrix.postRotate(90);
                }
                activity.image.setDrawingCacheEnabled(true);
                // Decodes from disk instead of reusing the view's bitmap, so the turn saved by the
                // previous click is the starting point.
                activity.bitmap = BitmapFactory.decodeFile(myFile.getAbsolutePath());
                Bitmap rotatedBitmap = Bitmap.createBitmap(activity.bitmap, 0, 0, activity.bitmap.getWidth(), activity.bitmap.getHeight(), matrix, true);
                // Only the displayed copy is scaled: to a fixed 1500x2000 below KitKat, otherwise
                // 100 pixels smaller in each dimension, so 3000x4000 shows as 2900x3900 while the
                // file keeps the unscaled turn.
                if (Integer.valueOf(Build.VERSION.SDK) < Build.VERSION_CODES.KITKAT) {
                    activity.image.setImageBitmap(Bitmap.createScaledBitmap(rotatedBitmap, 1500, 2000, false));
                } else {
                    activity.image.setImageBitmap(Bitmap.createScaledBitmap(rotatedBitmap, rotatedBitmap.getWidth() - 100, rotatedBitmap.getHeight() - 100, false));
                }
                CustomImageComparision.saveBitmapToFile(rotatedBitmap, myFile.getAbsolutePath());
            } catch (OutOfMemoryError out) {
                out.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
