package com.dorvifen.bmp.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.dorvifen.mediachat.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves what the image view currently shows as a JPEG over activity.imageUrl. The path goes back
 * to the caller as "CROP_IMG_PATH".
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
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            out.write(stream.toByteArray());
            finalBitmap.recycle();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached whether or not the write succeeded, because the exceptions above are only
        // printed.
        Intent intent = new Intent();
        intent.putExtra("CROP_IMG_PATH", activity.imageUrl);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
