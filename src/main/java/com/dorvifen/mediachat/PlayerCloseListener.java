package com.dorvifen.mediachat;

import android.view.View;

class PlayerCloseListener implements View.OnClickListener {
    final VideoPlayerActivity activity;

    PlayerCloseListener(VideoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Cancel: halts the player if one exists and closes the screen without uploading.
        if (activity.player != null) {
            activity.player.setPlayWhenReady(false);
            activity.player.stop();
            activity.player.seekTo(0L);
        }
        activity.finish();
    }
}
