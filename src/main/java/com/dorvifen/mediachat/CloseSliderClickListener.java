/*
 * Closes the image slider screen when the attached view is clicked, by finishing its
 * ImageSliderActivity.
 */
package com.dorvifen.mediachat;

import android.view.View;

class CloseSliderClickListener implements View.OnClickListener {
    
    final ImageSliderActivity activity;
    
    CloseSliderClickListener(ImageSliderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
