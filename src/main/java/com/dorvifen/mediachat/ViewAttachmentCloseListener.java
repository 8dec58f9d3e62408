/*
 * Close button listener that stops the attachment's ExoPlayer if one exists and rewinds it to the
 * start. It then finishes the activity and clears the keep-screen-on flag from its window.
 */
package com.dorvifen.mediachat;

import android.view.View;
import android.view.WindowManager;

class ViewAttachmentCloseListener implements View.OnClickListener {
  final ViewAttachmentActivity activity;
  ViewAttachmentCloseListener(ViewAttachmentActivity activity) {
    this.activity = activity;
  }


  @Override
  public void onClick(View view) {
    if (activity.exoPlayer != null) {
      activity.exoPlayer.setPlayWhenReady(false);
      activity.exoPlayer.stop();
      activity.exoPlayer.seekTo(0L);
    }
    activity.finish();
    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  }
}
