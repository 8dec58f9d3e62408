/*
 * Button listener that calls AudioPlayerActivity.seekForward directly on each click, with no check
 * of its own.
 */
package com.dorvifen.mediachat;

import android.view.View;

class SeekForwardClickListener implements View.OnClickListener {
  final AudioPlayerActivity activity;
  SeekForwardClickListener(AudioPlayerActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    AudioPlayerActivity.seekForward();
  }
}
