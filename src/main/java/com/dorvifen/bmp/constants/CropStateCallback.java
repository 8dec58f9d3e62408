package com.dorvifen.bmp.constants;

import com.isseiaoki.simplecropview.callback.LoadCallback;

/**
 * Load results are ignored, so a failed load leaves the view without any message.
 */
class CropStateCallback implements LoadCallback {

    final ScissorActivity activity;

    CropStateCallback(ScissorActivity act){

        activity = act;
    }


    @Override public void onSuccess() {
    }

    @Override public void onError(Throwable e) {
    }
}
