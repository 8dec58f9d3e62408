package com.dorvifen.mediachat;

import android.view.View;

import com.google.android.exoplayer2.Player;

/**
 * Shows the attachment viewer's spinner while the video buffers and hides it once the player
 * leaves the buffering state.
 */
class PlaybackEventListener implements Player.EventListener {
    final ViewAttachmentActivity activity;

    PlaybackEventListener(ViewAttachmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        if (state == Player.STATE_BUFFERING) {
            activity.loadingProgress.setVisibility(View.VISIBLE);
        } else {
            activity.loadingProgress.setVisibility(View.GONE);
        }
    }
}
