package com.dorvifen.mediachat;

import android.media.MediaPlayer;

/**
 * Starts the shared static player, not the one passed in; volume keys and polling turn on only
 * once playback is ready.
 */
class PlaybackPreparedListener implements MediaPlayer.OnPreparedListener {
  final WebCommandRunnable holder;
  PlaybackPreparedListener(WebCommandRunnable holder) {
    this.holder = holder;
  }


  @Override
  public void onPrepared(MediaPlayer player) {
    MainActivity.audioPlayer.start();
    holder.activity.host.volumeKeysEnabled = true;
    MainActivity.startPollTimer();
    MainActivity.audioPlayer.setOnCompletionListener(new ServiceAudioCompletionListener(this));
  }
}
