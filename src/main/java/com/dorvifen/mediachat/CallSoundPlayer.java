package com.dorvifen.mediachat;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

/**
 * Plays the conference's ringing sound. The sound is loaded on the first request; SoundLoadListener
 * plays a request made before loading finished.
 */
class CallSoundPlayer {

    private final Context context;
    private final SoundPool soundPool = new SoundPool(1, AudioManager.STREAM_VOICE_CALL, 0);
    private int soundId;
    private int streamId;
    boolean loaded;
    boolean pendingPlay;

    CallSoundPlayer(Context context) {
        this.context = context;
        soundPool.setOnLoadCompleteListener(new SoundLoadListener(this));
    }

    void playIncoming() {
        if (loaded) {
            streamId = soundPool.play(soundId, 1f, 1f, 1, -1, 1f);
        } else {
            pendingPlay = true;
            if (soundId == 0) {
                soundId = soundPool.load(context, R.raw.incoming, 1);
            }
        }
    }

    void stop() {
        pendingPlay = false;
        if (streamId != 0) {
            soundPool.stop(streamId);
            streamId = 0;
        }
    }
}
