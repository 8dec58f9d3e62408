package com.dorvifen.mediachat;

import android.view.View;

class AudioControlClickListener implements View.OnClickListener {
  final AudioPlayerActivity activity;
  AudioControlClickListener(AudioPlayerActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    // Each click seeks forward; unlike the stop listener, no player check is made.
    AudioPlayerActivity.seekForward();
  }
}
