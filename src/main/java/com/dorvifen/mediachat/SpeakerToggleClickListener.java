package com.dorvifen.mediachat;

import android.view.View;

/**
 * Switches audio between speaker and headset. Icon, speakerphone and autoPlay are always changed
 * together; autoPlay true means speaker on.
 */
class SpeakerToggleClickListener implements View.OnClickListener {
    final AudioPlayerActivity playerActivity;

    SpeakerToggleClickListener(AudioPlayerActivity playerActivity) {
        this.playerActivity = playerActivity;
    }

    @Override
    public void onClick(View v) {
        if (AudioPlayerActivity.autoPlay) {
            AudioPlayerActivity.audioTypeButton.setImageResource(R.drawable.audio_headset);
            AudioPlayerActivity.audioManager.setSpeakerphoneOn(false);
            AudioPlayerActivity.autoPlay = false;
        } else {
            AudioPlayerActivity.audioTypeButton.setImageResource(R.drawable.audio_speaker);
            AudioPlayerActivity.audioManager.setSpeakerphoneOn(true);
            AudioPlayerActivity.autoPlay = true;
        }
    }
}
