/*
 * Leaves the video preview on a click by closing it and starting VideoActivity, without changing
 * any button image first.
 */
package com.dorvifen.mediachat;

import android.content.Intent;
import android.view.View;

class ReturnToVideoClickListener implements View.OnClickListener {
    final VideoPrivew preview;

    ReturnToVideoClickListener(VideoPrivew videoPrivew) {
        this.preview = videoPrivew;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.preview.finish();
        this.preview.startActivity(new Intent(this.preview, VideoActivity.class));
    }
}
