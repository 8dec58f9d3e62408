package com.dorvifen.mediachat;

import android.view.View;

/**
 * Switches audio between speaker and headset. Icon, speakerphone and speakerOn are always changed
 * together; speakerOn true means speaker on.
 */
class SpeakerToggleClickListener implements View.OnClickListener {
    final AudioPlayerActivity playerActivity;

    SpeakerToggleClickListener(AudioPlayerActivity playerActivity) {
        this.playerActivity = playerActivity;
    }

    @Override
    public void onClick(View v) {
        if (AudioPlayerActivity.speakerOn) {
            AudioPlayerActivity.audioTypeButton.setImageResource(R.drawable.audio_headset);
            AudioPlayerActivity.audioManager.setSpeakerphoneOn(false);
            AudioPlayerActivity.speakerOn = false;
        } else {
            AudioPlayerActivity.audioTypeButton.setImageResource(R.drawable.audio_speaker);
            AudioPlayerActivity.audioManager.setSpeakerphoneOn(true);
            AudioPlayerActivity.speakerOn = true;
        }
    }
}
