/*
 * On click, asks the main web page to start the profile-image camera flow, then finishes the crop
 * screen to return to the page.
 */
package com.dorvifen.mediachat;

import android.view.View;

class LaunchCameraClickListener implements View.OnClickListener {

    final CropImageActivity activity;

    LaunchCameraClickListener(CropImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        MainActivity.webView.loadUrl("javascript:launchCameraForProfileImage();");
        activity.finish();
    }
}
