/*
 * When ExoPlayer reports a new video size, it picks the resize mode for the player view. The video
 * fills the view only in landscape when it is wider than 800 px and at most 1080 px tall, and
 * otherwise it fits while keeping its aspect ratio.
 */
package com.dorvifen.mediachat;

import android.content.res.Configuration;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.video.VideoListener;

class VideoSizeChangeListener implements VideoListener {
  final ViewAttachmentActivity activity;

  VideoSizeChangeListener(ViewAttachmentActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onVideoSizeChanged(int width, int height, int unAppliedRotationDegrees, float pixelWidthHeightRatio) {
    // For example, 1280×720 in landscape gives FILL, the same video in portrait gives FIT, and
    // 3840×2160 in landscape gives FIT because its height exceeds 1080.
    if (activity.getResources().getConfiguration().orientation ==
        Configuration.ORIENTATION_LANDSCAPE && width > 800 && height <= 1080) {
      activity.playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
    } else {
      activity.playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
    }
  }


  @Override
  public void onRenderedFirstFrame() {
  }
}
