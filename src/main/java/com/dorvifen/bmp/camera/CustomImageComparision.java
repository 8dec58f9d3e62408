package com.dorvifen.bmp.camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.dorvifen.mediachat.R;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Edits the image file named by the "imageUrl" extra: rotate turns the file itself
 * (RotateImageListener), save writes what the view shows over it and returns its path as
 * "CROP_IMG_PATH" (SaveCropListener), cancel closes with no result (CancelListener).
 */
public class CustomImageComparision extends Activity {

    String imageUrl;
    boolean rotated;
    ImageView image;
    Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_image_comparision);
        imageUrl = getIntent().getStringExtra("imageUrl");
        image = (ImageView) findViewById(R.id.image);
        bitmap = BitmapFactory.decodeFile(imageUrl);
        image.setImageBitmap(bitmap);
        findViewById(R.id.rotate).setOnClickListener(new RotateImageListener(this));
        findViewById(R.id.save).setOnClickListener(new SaveCropListener(this));
        findViewById(R.id.cancel).setOnClickListener(new CancelListener(this));
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 over the file at path.
     */
    static void saveBitmapToFile(Bitmap bitmap, String path) throws IOException {
        FileOutputStream out = new FileOutputStream(path);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } finally {
            out.close();
        }
    }
}
