/*
 * When the previewed video ends, the play button image comes back and the video view seeks to 1
 * ms, near its start.
 */
package com.dorvifen.mediachat;

import android.media.MediaPlayer;

class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
    final VideoPrivew preview;

    VideoCompletionListener(VideoPrivew videoPrivew) {
        this.preview = videoPrivew;
    }

    @Override // android.media.MediaPlayer.OnCompletionListener
    public void onCompletion(MediaPlayer mediaPlayer) {
        this.preview.playButton.setBackgroundResource(R.drawable.play_button);
        this.preview.videoView.seekTo(1);
    }
}
