/*
 * Receives the bitmap from the crop that the Done button starts and begins saving it in the
 * activity's compress format to the file from getOutputUri. The save reports to the activity's
 * uriCallback, and crop errors are ignored here.
 */
package com.dorvifen.bmp.constants;

import android.graphics.Bitmap;

import com.isseiaoki.simplecropview.SaveRequest;
import com.isseiaoki.simplecropview.callback.CropCallback;

class CropBitmapCallback implements CropCallback {

    final ScissorActivity activity;

    CropBitmapCallback(ScissorActivity act){

        activity = act;
    }


    @Override public void onSuccess(Bitmap cropped) {
        SaveRequest cropper;
        cropper = activity.cropImageView.save(cropped);
        cropper.compressFormat(activity.compressFormat);
        cropper.execute(activity.getOutputUri(), activity.uriCallback);
    }

    @Override public void onError(Throwable e) {
    }
}
