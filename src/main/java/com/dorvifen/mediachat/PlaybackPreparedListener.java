/*
 * When the shared MainActivity media player finishes preparing, it starts playback, marks audio as
 * active on the owner, starts the poll timer and attaches a completion listener.
 */
package com.dorvifen.mediachat;

import android.media.MediaPlayer;

class PlaybackPreparedListener implements MediaPlayer.OnPreparedListener {
  final DialogHost holder;
  PlaybackPreparedListener(DialogHost holder) {
    this.holder = holder;
  }


  @Override
  public void onPrepared(MediaPlayer player) {
    MainActivity.mediaPlayer.start();
    holder.activity.owner.audioActive = true;
    MainActivity.startPollTimer();
    MainActivity.mediaPlayer.setOnCompletionListener(new RecordedAudioCompletionListener(this));
  }
}
