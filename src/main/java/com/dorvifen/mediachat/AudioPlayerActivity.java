package com.dorvifen.mediachat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Plays the audio given by the "audioURL" extra with play/pause, seek bar, seek forward and back,
 * speaker toggle and stop. The player and views are static so that the listeners, the progress
 * timer and MediaPlayerService reach them.
 */
public class AudioPlayerActivity extends Activity {

    /**
     * Step in milliseconds for the forward and back buttons.
     */
    static final int SEEK_STEP = 10000;

    public static MediaPlayer mediaPlayer;
    public static Timer progressTimer;
    public static TimerTask progressTask;
    public static Intent serviceIntent;
    public static Handler handler;
    public static AudioManager audioManager;
    public static ImageButton playButton;
    public static ImageButton audioTypeButton;
    public static SeekBar seekBar;
    public static TextView currentTimeView;
    public static TextView remainingTimeView;
    /**
     * True while the speaker is on.
     */
    public static boolean speakerOn = false;
    /**
     * True from the start of playback until the track completes.
     */
    public static boolean trackInProgress = false;

    ProgressDialog bufferingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_player);
        playButton = (ImageButton) findViewById(R.id.audio_play);
        audioTypeButton = (ImageButton) findViewById(R.id.audio_type);
        seekBar = (SeekBar) findViewById(R.id.audio_seekbar);
        currentTimeView = (TextView) findViewById(R.id.audio_current_time);
        remainingTimeView = (TextView) findViewById(R.id.audio_remaining_time);
        handler = new Handler();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The toggle starts from the device's current speaker state.
        speakerOn = audioManager.isSpeakerphoneOn();
        audioTypeButton.setImageResource(speakerOn ? R.drawable.audio_speaker : R.drawable.audio_headset);

        playButton.setOnClickListener(new PlayPauseClickListener(this));
        findViewById(R.id.audio_forward).setOnClickListener(new SeekForwardClickListener(this));
        findViewById(R.id.audio_backward).setOnClickListener(new SeekBackClickListener(this));
        findViewById(R.id.audio_stop).setOnClickListener(new AudioStopClickListener(this));
        audioTypeButton.setOnClickListener(new SpeakerToggleClickListener(this));
        seekBar.setOnSeekBarChangeListener(new PlayerSeekBarListener(this));

        bufferingDialog = new ProgressDialog(this);
        bufferingDialog.setMessage("Buffering");
        bufferingDialog.setCancelable(false);
        bufferingDialog.show();

        // A player left from an earlier start is stopped before the new one is made.
        if (mediaPlayer != null) {
            stopProgressTimer();
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(getIntent().getStringExtra("audioURL"));
            mediaPlayer.setOnPreparedListener(new PlaybackPreparedListener2(this));
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            bufferingDialog.dismiss();
        }
    }

    /**
     * Milliseconds as minutes and seconds, e.g. 65000 gives "01:05".
     */
    public static String formatTime(int millis) {
        int seconds = millis / 1000;
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Schedules a PlayerProgressTimerTask every second on progressTimer.
     */
    public static void startProgressTimer() {
        if (progressTimer == null) {
            progressTimer = new Timer();
        }
        progressTask = new PlayerProgressTimerTask();
        progressTimer.schedule(progressTask, 0, 1000);
    }

    static void stopProgressTimer() {
        if (progressTimer != null && progressTask != null) {
            progressTask.cancel();
            progressTimer.purge();
        }
    }

    public static void seekForward() {
        showPosition(Math.min(mediaPlayer.getCurrentPosition() + SEEK_STEP, mediaPlayer.getDuration()));
    }

    public static void seekBackward() {
        showPosition(Math.max(mediaPlayer.getCurrentPosition() - SEEK_STEP, 0));
    }

    /**
     * Seeks to position and shows it at once, so the views also follow while paused.
     */
    static void showPosition(int position) {
        mediaPlayer.seekTo(position);
        currentTimeView.setText(formatTime(position));
        remainingTimeView.setText(formatTime(mediaPlayer.getDuration() - position));
        seekBar.setProgress(position);
    }
}
