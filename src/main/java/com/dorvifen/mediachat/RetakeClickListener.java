/*
 * Discards the current video preview on a click: the retake button image is set, the preview
 * screen closes and a new VideoActivity starts for another recording.
 */
package com.dorvifen.mediachat;

import android.content.Intent;
import android.view.View;

class RetakeClickListener implements View.OnClickListener {
    final VideoPrivew preview;

    RetakeClickListener(VideoPrivew videoPrivew) {
        this.preview = videoPrivew;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.preview.retakeButton.setBackgroundResource(R.drawable.retake_button);
        this.preview.finish();
        this.preview.startActivity(new Intent(this.preview, VideoActivity.class));
    }
}
