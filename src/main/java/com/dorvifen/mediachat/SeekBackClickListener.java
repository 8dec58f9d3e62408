/*
 * Button listener that seeks the static AudioPlayerActivity player backward. The click does
 * nothing while no player exists.
 */
package com.dorvifen.mediachat;

import android.view.View;

class SeekBackClickListener implements View.OnClickListener {
  final AudioPlayerActivity activity;
  SeekBackClickListener(AudioPlayerActivity activity) {
    this.activity = activity;
  }


  @Override
  public void onClick(View view) {
    if (AudioPlayerActivity.mediaPlayer != null) {
      AudioPlayerActivity.seekBackward();
    }
  }
}
