/*
 * Click handler that toggles preview playback. Each click sets the play drawable when it pauses
 * and the stop drawable when it starts, so the button shows what the next click will do.
 */
package com.dorvifen.mediachat;

import android.view.View;

class VideoPreviewToggleListener implements View.OnClickListener
{
    final VideoPrivew preview;

    VideoPreviewToggleListener(VideoPrivew preview)
    {
        super();
        this.preview = preview;
    }

    @Override
    public void onClick(View view)
    {
        if (preview.videoView.isPlaying())
        {
            preview.playButton.setBackgroundResource(R.drawable.play_button);
            preview.videoView.pause();
        }
        else
        {
            preview.playButton.setBackgroundResource(R.drawable.stop_button);
            preview.videoView.start();
        }
    }
}
