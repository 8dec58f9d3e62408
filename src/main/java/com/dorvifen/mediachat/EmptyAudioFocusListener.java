/*
 * Audio focus listener whose callback does nothing, so focus gains and losses cause no reaction
 * here.
 */
package com.dorvifen.mediachat;

import android.media.AudioManager;

class EmptyAudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    final MainActivity mainActivity;

    EmptyAudioFocusListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onAudioFocusChange(int i) {

    }
}
