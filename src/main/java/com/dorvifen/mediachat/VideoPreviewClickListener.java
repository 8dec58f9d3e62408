/*
 * Click handler that pauses the preview video if it is playing and shows the play button again; a
 * click while paused does nothing.
 */
package com.dorvifen.mediachat;

import android.util.Log;
import android.view.View;

class VideoPreviewClickListener implements View.OnClickListener
{
    final VideoPrivew preview;

    VideoPreviewClickListener(VideoPrivew preview)
    {
        super();
        this.preview = preview;
    }

    @Override
    public void onClick(View view)
    {
        Log.i("clicked", "clicked");

        if (preview.videoView.isPlaying())
        {
            preview.videoView.pause();
            preview.playButton.setVisibility(View.VISIBLE);
            preview.playButton.setBackgroundResource(R.drawable.play_button);
        }
    }
}
