/*
 * Listens for SoundPool load completion and sets the player's loaded flag on each completed load,
 * whatever the status.
 */
package com.dorvifen.mediachat;

import android.media.SoundPool;

class SoundLoadListener implements SoundPool.OnLoadCompleteListener {

    final CallSoundPlayer owner;

    SoundLoadListener(CallSoundPlayer callSoundPlayer) {
        this.owner = callSoundPlayer;
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        // Plays a sound that was requested before loading finished.
        owner.loaded = true;
        if (owner.pendingPlay) {
            owner.playIncoming();
            // The flag is cleared only after playIncoming returns.
            owner.pendingPlay = false;
        }
    }

}
