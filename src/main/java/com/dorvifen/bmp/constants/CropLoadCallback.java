/*
 * Handles the results of the crop view's image loads by doing nothing on success or on error, so a
 * failed load gives no message.
 */
package com.dorvifen.bmp.constants;

import com.isseiaoki.simplecropview.callback.LoadCallback;

class CropLoadCallback implements LoadCallback {

    final ScissorActivity activity;

    CropLoadCallback(ScissorActivity act){

        activity = act;
    }


    @Override public void onSuccess() {
    }

    @Override public void onError(Throwable e) {
    }
}
