// Stands in for simplecropview's CropCallback (com.isseiaoki.simplecropview.callback), which no
// registry serves: receives the cropped bitmap of CropImageView.crop(...).execute(...), or the error.
package com.isseiaoki.simplecropview.callback;

import android.graphics.Bitmap;

public interface CropCallback {
    void onSuccess(Bitmap cropped);

    void onError(Throwable e);
}
