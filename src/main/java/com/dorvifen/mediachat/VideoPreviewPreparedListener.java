/*
 * Once the preview video is prepared, seeks it to 1 millisecond and sets the play drawable,
 * without starting playback.
 */
package com.dorvifen.mediachat;

import android.media.MediaPlayer;

class VideoPreviewPreparedListener implements MediaPlayer.OnPreparedListener
{
    final VideoPrivew preview;

    VideoPreviewPreparedListener(VideoPrivew preview)
    {
        super();
        this.preview = preview;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer)
    {
        preview.videoView.seekTo(1);
        preview.playButton.setBackgroundResource(R.drawable.play_button);
    }
}
