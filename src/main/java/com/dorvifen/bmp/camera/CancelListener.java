/*
 * Finishes the comparison screen on click without setting a result, so its caller receives a
 * cancelled result.
 */
package com.dorvifen.bmp.camera;

import android.view.View;

class CancelListener implements View.OnClickListener{

    final CustomImageComparision activity;


    CancelListener(CustomImageComparision act){

        activity = act;

    }


    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
