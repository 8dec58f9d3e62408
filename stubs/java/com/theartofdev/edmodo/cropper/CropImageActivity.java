// Stands in for Android-Image-Cropper's crop screen (com.theartofdev.edmodo.cropper), which no
// registry serves. Plain flow: it asks the system to pick an image, crops it to its whole frame
// (re-encoded as JPEG into the cache folder) and returns that file's Uri as the result's data.
// A cancelled pick or an unreadable image returns RESULT_CANCELED.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class CropImageActivity extends Activity {

    private static final int PICK_IMAGE = 1;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            startActivityForResult(pick, PICK_IMAGE);
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE) {
            return;
        }
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                InputStream in = getContentResolver().openInputStream(data.getData());
                Bitmap image = BitmapFactory.decodeStream(in);
                in.close();
                if (image != null) {
                    File out = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
                    FileOutputStream stream = new FileOutputStream(out);
                    image.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                    stream.close();
                    setResult(RESULT_OK, new Intent().setData(Uri.fromFile(out)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        finish();
    }
}
