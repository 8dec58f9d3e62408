package com.dorvifen.bmp.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Toast;

import com.dorvifen.mediachat.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves what the image view currently shows as a JPEG over activity.imageUrl. Once written, the
 * path goes back to the caller as "CROP_IMG_PATH".
 */
class SaveCropListener implements View.OnClickListener {

    final CustomImageComparision activity;


    SaveCropListener(CustomImageComparision act){

        activity = act;
    }


    @Override
    public void onClick(View v) {
        activity.image.setDrawingCacheEnabled(true);
        Bitmap finalBitmap= Bitmap.createBitmap(activity.image.getDrawingCache());
        try {
            MainActivity.mediaCount = 1;
            FileOutputStream out = new FileOutputStream(activity.imageUrl);
            try {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                out.write(stream.toByteArray());
                finalBitmap.recycle();
            } finally {
                out.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(activity, "Error while saving image, please try again.", Toast.LENGTH_SHORT).show();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(activity, "Error while saving image, please try again.", Toast.LENGTH_SHORT).show();
            return;
        }
        // Reached only when the write succeeded. On an error the screen stays open, so the user
        // can save again or cancel.
        Intent intent = new Intent();
        intent.putExtra("CROP_IMG_PATH", activity.imageUrl);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
