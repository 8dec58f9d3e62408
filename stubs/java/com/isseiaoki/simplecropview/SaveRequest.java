// Stands in for simplecropview's SaveRequest (com.isseiaoki.simplecropview), which no registry
// serves: CropImageView.save(bitmap) with its format, then execute writes it to the output Uri.
package com.isseiaoki.simplecropview;

import android.graphics.Bitmap;
import android.net.Uri;

import com.isseiaoki.simplecropview.callback.SaveCallback;

public class SaveRequest {

    private final CropImageView view;
    private final Bitmap image;
    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;

    SaveRequest(CropImageView view, Bitmap image) {
        this.view = view;
        this.image = image;
    }

    public SaveRequest compressFormat(Bitmap.CompressFormat format) {
        compressFormat = format;
        return this;
    }

    public void execute(Uri outputUri, SaveCallback callback) {
        view.saveAsync(image, compressFormat, outputUri, callback);
    }
}
