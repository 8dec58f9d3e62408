/*
 * Carries one command string from the web page's JavaScript bridge and, when run, performs the
 * matching native action. Those actions include recording and playing audio, launching camera and
 * picker activities, starting S3 uploads through TransferUtility, requesting conference tokens
 * over OkHttp, updating the Parse installation, and assorted window, call, mail and storage
 * actions. run() tests the command with case-sensitive contains() against keywords in a fixed
 * if-else order, so the first keyword found anywhere in the string, payload included, picks the
 * branch. Arguments are split on ">>>" (">>>>" for UploadAllAttachments), with field 0 holding the
 * text before the first separator. State is shared through activity.owner, a MainActivity
 * instance, and MainActivity's static player, timers, page-context fields and webView, and results
 * return to the page as loadUrl("javascript:...") calls.
 */
package com.dorvifen.mediachat;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import com.parse.ParseCloud;
import com.parse.ParseInstallation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Handles a single command sent from the web view's JavaScript bridge.
class DialogHost implements Runnable{
    /**
     * Bridge that received the command; every branch reaches the activity through its owner field,
     * which is a MainActivity because DownloadTask, an inner class of MainActivity, is created on
     * it.
     */
    final MainActivity.JavaScriptBridge activity;
    /**
     * Raw command text: a keyword, optionally followed by separator-delimited fields. It is never
     * null-checked; a null value would throw inside run() and be caught by its outer catch.
     */
    final String command;
    /**
     * Only stores its arguments; the command is handled later, when whoever received this Runnable
     * calls run().
     */
    DialogHost(MainActivity.JavaScriptBridge activity, String command) {
        this.activity = activity;
        this.command = command;
    }
    /**
     * Handles exactly one branch per call, because the chain is if-else and several branches also
     * return early. A command that matches no keyword does nothing beyond the log line.
     */
    @Override
    public void run() {
        // This outer try catches any Exception from every branch, for example an array index error
        // when a command has fewer fields than its branch reads, a JSONException from a malformed
        // payload, or an IOException from a player data source. Such an exception skips the rest
        // of that branch and is only printed.
        try
        {
            // Every command is logged at error level before dispatch, whichever branch it takes.
            Log.e("VoiceActivity", "############# HOME_SCREEN_CALL ###########: " + command.toString());
            if (command.contains("convertdate"))
            {
                // Expects field 1 to be a local date-time text with no zone. SimpleDateFormat
                // reads it in the device's default time zone, and DateFormat.parse(String) ignores
                // any trailing text after the seconds.
                String[] parsedCommand = command.split(">>>");
                String yourDate = parsedCommand[1];
                SimpleDateFormat inputPattern = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                // When the text does not match the pattern, ParseException is caught here and the
                // page receives no converteddate call at all.
                try {
                    Date convertedDate = inputPattern.parse(yourDate);
                    // The parsed instant is formatted by the owner's formatIsoUtc, and the result
                    // is passed to the page's converteddate function as a single-quoted string
                    // argument.
                    String output = activity.owner.formatIsoUtc(convertedDate);
                    MainActivity.webView.loadUrl("javascript:converteddate('" + output + "')");
                }
                catch (ParseException e) {e.printStackTrace();}
            }
            else if(command.contains("ConvertedDateNormal"))
            {
                String[] parsedCommand = command.split(">>>");
                String yourDate = parsedCommand[1];
                // The reverse of the branch above: field 1 goes through the owner's parseIsoUtc.
                // Date.toString() then renders the result in the device's default zone, in Java's
                // fixed "EEE MMM dd HH:mm:ss zzz yyyy" layout.
                Date convertedDate = activity.owner.parseIsoUtc(yourDate);
                MainActivity.webView.loadUrl("javascript:convertdatenormal('" + convertedDate.toString() + "')");
            }
            else if( command.contains("StartRecordingAudio"))
            {
                // Recording starts only with the microphone permission; without it this command
                // just requests it and does not retry.
                if (activity.owner.hasRecordAudioPermission()) {
                    // Recordings live in a "BMP" folder at the root of external storage. mkdir
                    // creates only that one level, which is enough because its parent is the
                    // storage root.
                    File file = new File(Environment.getExternalStorageDirectory(), "BMP");
                    UUID uniqueKey = UUID.randomUUID();
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    // Resets the shared poll counter to 0 before a new recording starts.
                    MainActivity.pollCount = 0;
                    // Builds a fresh name for every recording from "Audio_Audio_", a random UUID
                    // and the current time formatted with fileNameDateFormat. Later commands such
                    // as AttachAudio, SendAudioAttachment and PlayRecordedAudio read this path
                    // back from the owner.
                    activity.owner.recordedAudioPath = file.getAbsolutePath() + "/" + "Audio_"+"Audio_" + uniqueKey + MainActivity.fileNameDateFormat.format(new Date()).toString() + ".mp3";
                    // Any recorder left by an earlier recording is released before a new one is
                    // created, which frees the microphone and the previous output file.
                    if (null != activity.owner.mediaRecorder)
                        activity.owner.mediaRecorder.release();
                    // MediaRecorder needs this order: audio source, output format, encoder, output
                    // file, and only then prepare and start. Calling a setter out of order throws
                    // IllegalStateException.
                    activity.owner.mediaRecorder = new MediaRecorder();
                    activity.owner.mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    activity.owner.mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
                    activity.owner.mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                    activity.owner.mediaRecorder.setOutputFile(activity.owner.recordedAudioPath);

                    // If prepare or start throws, the catches below only print the error.
                    // isRecording stays false, no timer runs and the screen flag is not set, but
                    // recordedAudioPath already points at the new file name.
                    try {
                        activity.owner.mediaRecorder.prepare();
                        activity.owner.mediaRecorder.start();
                        // The recording timer, the keep-screen-on flag and isRecording are set
                        // only after start() has returned without throwing.
                        MainActivity.startRecordingTimer();
                        activity.owner.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        activity.owner.isRecording = true;
                    }
                    catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    catch (IOException e) {
                       e.printStackTrace();
                    }
                }
                else
                {
                    // Request code 1 identifies the microphone request in the activity's
                    // permission-result callback. The start command itself is not queued.
                    ActivityCompat.requestPermissions(activity.owner,
                            new String[]{Manifest.permission.RECORD_AUDIO}, 1);
                }
            }
            else if( command.contains("ConfSpeaker"))
            {
                // Only the literal "false", in any letter case, turns the speakerphone off. Any
                // other field 1 value, including "null" or an empty text, turns it on.
                String[] parsedCommand = command.split(">>>");
                if (parsedCommand[1].equalsIgnoreCase("false")) {
                    activity.owner.audioManager.setSpeakerphoneOn(false);
                } else {
                    activity.owner.audioManager.setSpeakerphoneOn(true);
                }
            }
            else if( command.contains("playaudioinNative"))
            {
                // Field 1 is the remote URL of the audio and field 2 is the page's id for the item
                // being played. Downloads and cached copies share the BMP/Attachments folder, and
                // mkdirs creates both levels if needed.
                File myFile = new File(Environment.getExternalStorageDirectory(), "BMP/Attachments");
                if (!myFile.exists()) {
                    myFile.mkdirs();
                }
                String[] parsedCommand = command.split(">>>");
                // The cache name is the URL's last path segment with every colon removed. For
                // example, a URL ending in "x/y/clip:7.aac" maps to BMP/Attachments/clip7.aac, so
                // two URLs with the same last segment share one cached file.
                String fileName = parsedCommand[1].substring(parsedCommand[1].lastIndexOf('/') + 1, parsedCommand[1].length());
                fileName = fileName.replace(":", "");
                File file = new File(Environment.getExternalStorageDirectory() + "/BMP/Attachments/" + fileName);
                if (file.exists()) {
                    // Three cases follow when the file is cached. The same id as the current item
                    // resumes the existing player. A different id replaces the current player. No
                    // current item at all starts a new player.
                    if (!MainActivity.currentPlayingId.equalsIgnoreCase("")) {
                        if (MainActivity.currentPlayingId.equalsIgnoreCase(parsedCommand[2])) {
                            // Same item requested again: resume the paused player
                            if (null != MainActivity.mediaPlayer && !MainActivity.mediaPlayer.isPlaying()) {
                                MainActivity.mediaPlayer.start();
                                activity.owner.audioActive = true;
                                MainActivity.startRefreshTimer();
                                // A fresh completion listener is attached on every resume, so the
                                // latest PlaybackCompletionListener replaces any earlier one.
                                MainActivity.mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener(this));
                            }
                            // Returning here skips creating a new player. When the same item is
                            // already playing, the request does nothing.
                            return;
                        }
                        // Teardown order matters: the refresh timer and task are cancelled before
                        // the player is released. The page's stopcurrentPlayItem call reads
                        // currentPlayingId, escaped by jsString, before the id is cleared.
                        if (null != MainActivity.mediaPlayer && !MainActivity.currentPlayingId.equalsIgnoreCase("") && MainActivity.mediaPlayer.isPlaying()) {
                            MainActivity.mediaPlayer.stop();
                            MainActivity.refreshTimer.cancel();
                            MainActivity.refreshTask.cancel();
                            MainActivity.refreshTimer = null;
                            MainActivity.mediaPlayer.release();
                            MainActivity.mediaPlayer = null;
                            MainActivity.webView.loadUrl("javascript:stopcurrentPlayItem('" + MainActivity.jsString(MainActivity.currentPlayingId) + "');");
                            MainActivity.currentPlayingId = "";
                        }
                        // A paused player is not stopped above; it is released before it is replaced.
                        if (null != MainActivity.mediaPlayer)
                            MainActivity.mediaPlayer.release();
                        // prepareAsync returns at once. The player is not started in this method;
                        // MediaPreparedListener receives the callback when preparation finishes.
                        // currentPlayingId is set to the new id before that callback.
                        MainActivity.mediaPlayer = new MediaPlayer();
                        MainActivity.mediaPlayer.setDataSource(file.getPath());
                        MainActivity.mediaPlayer.prepareAsync();
                        MainActivity.currentPlayingId = parsedCommand[2];
                        MainActivity.mediaPlayer.setOnPreparedListener(new MediaPreparedListener(this));
                    } else {
                        // With no current item, a new player is built the same way but answered by
                        // AudioPreparedListener instead of MediaPreparedListener.
                        MainActivity.mediaPlayer = new MediaPlayer();
                        MainActivity.mediaPlayer.setDataSource(file.getPath());
                        MainActivity.mediaPlayer.prepareAsync();
                        MainActivity.currentPlayingId = parsedCommand[2];
                        MainActivity.mediaPlayer.setOnPreparedListener(new AudioPreparedListener(this));
                    }
                } else {
                    // The file is not cached yet, so it is downloaded first. This method
                    // configures the shared progress dialog but does not show it. The back button
                    // can cancel it, while a touch outside cannot.
                    activity.owner.progressDialog = new ProgressDialog(activity.owner);
                    activity.owner.progressDialog.setMessage("Downloading");
                    activity.owner.progressDialog.setIndeterminate(true);
                    activity.owner.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    activity.owner.progressDialog.setCanceledOnTouchOutside(false);
                    activity.owner.progressDialog.setCancelable(true);
                    // Any item that is currently playing is stopped with the same teardown
                    // sequence as above before the download starts.
                    if (null != MainActivity.mediaPlayer && !MainActivity.currentPlayingId.equalsIgnoreCase("") && MainActivity.mediaPlayer.isPlaying()) {
                        MainActivity.mediaPlayer.stop();
                        MainActivity.refreshTimer.cancel();
                        MainActivity.refreshTask.cancel();
                        MainActivity.refreshTimer = null;
                        MainActivity.mediaPlayer.release();
                        MainActivity.mediaPlayer = null;
                        MainActivity.webView.loadUrl("javascript:stopcurrentPlayItem('" + MainActivity.jsString(MainActivity.currentPlayingId) + "');");
                        MainActivity.currentPlayingId = "";
                    }
                    // The new id is recorded before the download runs, so the item being fetched
                    // is already the current one while it downloads.
                    MainActivity.currentPlayingId = parsedCommand[2];
                    MainActivity.DownloadTask downloadTask = activity.owner.new DownloadTask(activity.owner);
                    // DownloadTask receives the remote URL and the kind "Audio". The cancel
                    // listener is given the task and the target file that the download writes.
                    downloadTask.execute(new String[]{parsedCommand[1], "Audio"});
                    activity.owner.progressDialog.setOnCancelListener(new DownloadCancelListener(this, downloadTask, file));
                }
            }
            else if( command.contains("pauseaudioinNative"))
            {
                // Pausing does nothing when there is no player or no current item id.
                if (null == MainActivity.mediaPlayer || MainActivity.currentPlayingId == "")
                    return;
                // pause() keeps the player and its position, so a later playaudioinNative with the
                // same id resumes it through the branch above. The refresh timer is stopped and
                // cleared so that branch can start a new one.
                MainActivity.mediaPlayer.pause();
                MainActivity.refreshTimer.cancel();
                MainActivity.refreshTask.cancel();
                MainActivity.refreshTimer = null;
                activity.owner.audioActive = false;
            }
            else if( command.contains("AttachAudio"))
            {
                // Field 4 chooses where the last recording goes: "forward" and "view_message" (any
                // case) pick the first two paths, and every other value goes to AddAttachment.
                activity.owner.audioActive = false;
                String[] parsedCommand = command.split(">>>");
                if (parsedCommand[4].equalsIgnoreCase("forward")) {
                    File file = new File(activity.owner.recordedAudioPath);
                    if (file.exists()) {
                        // Size is reported to the page in whole kilobytes by integer division, so
                        // a 2,500-byte file is sent as 2. The page also receives the full path and
                        // the bare file name.
                        long length = file.length() / 1024;
                        String sizeText = length + " KB";
                        long sizeInMb = length / 1024;
                        MainActivity.webView.loadUrl("javascript:addIntroAttachment('AUDIO','" + activity.owner.recordedAudioPath + "',false, '" + length + "','" + file.getName() + "')");
                    }
                } else if (parsedCommand[4].equalsIgnoreCase("view_message")) {
                    // An empty recordedAudioPath means nothing has been recorded, so no upload
                    // starts. UploadTask receives the file and all command fields and runs on the
                    // activity's UI thread.
                    if (!activity.owner.recordedAudioPath.equalsIgnoreCase("")) {
                        File file = new File(activity.owner.recordedAudioPath);
                        if (file.exists()) {
                            activity.owner.runOnUiThread(new UploadTask(this, file, parsedCommand));
                        }
                    }
                } else {
                    // Same report as the forward case, but sent to the page's AddAttachment
                    // function instead of addIntroAttachment.
                    File file = new File(activity.owner.recordedAudioPath);
                    if (file.exists()) {
                        long length = file.length() / 1024;
                        String sizeText = length + " KB";
                        long sizeInMb = length / 1024;
                        MainActivity.webView.loadUrl("javascript:AddAttachment('AUDIO','" + activity.owner.recordedAudioPath + "',false, '" + length + "','" + file.getName() + "')");
                    }
                }
            }
            else if( command.contains("SendAudioAttachment"))
            {
                activity.owner.audioActive = false;
                // Uploads the last recording only if a path is set and the file exists on disk;
                // otherwise the command does nothing.
                if (!activity.owner.recordedAudioPath.equalsIgnoreCase("")) {
                    File file = new File(activity.owner.recordedAudioPath);
                    if (file.exists()) {
                        // The "Media" folder is folded into the bucket argument, and the object
                        // key is the bare file name. The page shows its uploading state, and the
                        // owner is told the upload started and given the observer to track it.
                        TransferObserver observer = activity.owner.transferUtility.upload(
                                (activity.owner.bucketName + "/Media"), file.getName(), file);
                        MainActivity.webView.loadUrl("javascript:showUploadingAttachment()");
                        activity.owner.onUploadStarted();
                        activity.owner.trackUpload(observer);
                    }
                }
            }
            else if( command.contains("Stopaudiorecord"))
            {
                // Recording is stopped only while isRecording is true. The timer task and timer
                // are cancelled first, and the timer is set to null, before MediaRecorder.stop()
                // finalizes the file.
                if (activity.owner.isRecording) {
                    MainActivity.recordingTimerTask.cancel();
                    MainActivity.recordingTimer.cancel();
                    MainActivity.recordingTimer = null;
                    activity.owner.mediaRecorder.stop();
                    activity.owner.isRecording = false;
                }
                activity.owner.audioActive = false;
                // Because the block above nulls recordingTimer, this check can only fire when
                // nothing was recording but a timer was still set, for example after a failed
                // start.
                if (null != MainActivity.recordingTimer) {
                    MainActivity.recordingTimer.cancel();
                    MainActivity.recordingTimerTask.cancel();
                }
                // Playback is only stopped, not released. The player object stays in
                // MainActivity.mediaPlayer and is released the next time a player is created.
                if (null != MainActivity.mediaPlayer)
                    MainActivity.mediaPlayer.stop();
                activity.owner.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            else if( command.contains("StopRecordingAudio"))
            {
                // Needs the microphone, read storage and write storage permissions, checked in
                // that order. Each call requests only the first missing one, with codes 1, 24 or
                // 25, and the recording keeps running until the page sends the command again with
                // all three granted.
                if (activity.owner.hasRecordAudioPermission()) {
                    if (!(activity.owner.hasReadStoragePermission()))
                        ActivityCompat.requestPermissions(activity.owner,
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 24);
                    else if (!(activity.owner.hasWriteStoragePermission()))
                        ActivityCompat.requestPermissions(activity.owner,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 25);
                    else {
                        if (activity.owner.isRecording) {
                            MainActivity.recordingTimerTask.cancel();
                            MainActivity.recordingTimer.cancel();
                            MainActivity.recordingTimer = null;
                            // The recorder is stopped but kept in owner.mediaRecorder. The next
                            // StartRecordingAudio releases it before creating a new one.
                            activity.owner.mediaRecorder.stop();
                            activity.owner.isRecording = false;
                        }
                        activity.owner.audioActive = false;
                        if (MainActivity.recordingTimer != null) {
                            MainActivity.recordingTimer.cancel();
                            MainActivity.recordingTimerTask.cancel();
                        }
                        activity.owner.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                } else {
                    ActivityCompat.requestPermissions(activity.owner,
                            new String[]{Manifest.permission.RECORD_AUDIO}, 1);
                }
            }
            else  if(command.contains("PlayRecordedAudio"))
            {
                // Any ongoing recording is stopped first, so the file is finalized before it is
                // opened for playback.
                if (activity.owner.isRecording) {
                    MainActivity.recordingTimerTask.cancel();
                    MainActivity.recordingTimer.cancel();
                    MainActivity.recordingTimer = null;
                    activity.owner.mediaRecorder.stop();
                    activity.owner.isRecording = false;
                }
                // Keeps the screen on during playback; StopRecordedAudio and the two
                // stop-recording commands clear the flag again.
                activity.owner.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                if (MainActivity.recordingTimer != null) {
                    MainActivity.recordingTimer.cancel();
                    MainActivity.recordingTimerTask.cancel();
                }
                // Which branch runs depends only on whether a player already exists. An existing
                // one is released and replaced; a missing one is simply created. With no recorded
                // path set, the command returns.
                if (null != MainActivity.mediaPlayer && activity.owner.recordedAudioPath != "") {
                    MainActivity.mediaPlayer.release();
                    MainActivity.mediaPlayer = null;
                    MainActivity.mediaPlayer = new MediaPlayer();
                    // The data source is the file's descriptor. MediaPlayer's contract lets the
                    // caller close the descriptor once setDataSource returns, which is why the
                    // stream is closed right away.
                    FileInputStream fis = new FileInputStream(activity.owner.recordedAudioPath);
                    MainActivity.mediaPlayer.setDataSource(fis.getFD());
                    fis.close();
                    MainActivity.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    // prepare() is synchronous and throws IOException for a file it cannot read,
                    // which the outer catch handles. The prepared listener is attached only after
                    // prepare() has returned.
                    MainActivity.mediaPlayer.prepare();
                    MainActivity.mediaPlayer.setOnPreparedListener(new PlaybackPreparedListener(this));
                }
                else if (null == MainActivity.mediaPlayer && activity.owner.recordedAudioPath != "") {
                    MainActivity.mediaPlayer = new MediaPlayer();
                    FileInputStream fis = new FileInputStream(activity.owner.recordedAudioPath);
                    MainActivity.mediaPlayer.setDataSource(fis.getFD());
                    fis.close();
                    MainActivity.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    MainActivity.mediaPlayer.prepare();
                    // Same setup as the branch above, but answered by AudioPreparedListener2
                    // instead of PlaybackPreparedListener.
                    MainActivity.mediaPlayer.setOnPreparedListener(new AudioPreparedListener2(this));
                }else
                    return;
            }
            else if( command.contains("StopRecordedAudio"))
            {
                // stop() leaves the player in its stopped state without releasing it; the next
                // play command releases and replaces it. Any leftover recording timer is
                // cancelled, and the keep-screen-on flag is cleared.
                if (null != MainActivity.mediaPlayer)
                    MainActivity.mediaPlayer.stop();
                activity.owner.audioActive = false;
                if (null != MainActivity.recordingTimer) {
                    MainActivity.recordingTimer.cancel();
                    MainActivity.recordingTimerTask.cancel();
                }
                activity.owner.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            else if( command.contains("LaunchCameraforImage"))
            {
                // Needs camera, read storage and write storage permissions, requested one at a
                // time with codes 23, 24 and 25. The capture is not launched until a later command
                // finds all three granted.
                if (activity.owner.hasCameraPermission()) {
                    if (!activity.owner.hasReadStoragePermission())
                        ActivityCompat.requestPermissions(activity.owner, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                24);
                    else if (!activity.owner.hasWriteStoragePermission())
                        ActivityCompat.requestPermissions(activity.owner, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                25);
                    else {
                        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // Ensure that there's a camera activity to handle the intent
                        if (takePictureIntent.resolveActivity(activity.owner.getPackageManager()) != null) {
                            // Create the File where the photo should go
                            File photoFile = null;
                            try {
                                // If the image file cannot be created, photoFile stays null and no
                                // camera is launched. The page context below is still saved.
                                photoFile = activity.owner.createImageFile();
                            } catch (IOException ex) {
                                // Error occurred while creating the File

                            }
                            // Continue only if the File was successfully created
                            if (photoFile != null) {
                                // FileProvider only returns a URI for this authority if it matches
                                // a provider declared in the app manifest whose paths cover the
                                // file created above.
                                Uri photoURI = FileProvider.getUriForFile(activity.owner,
                                        "com.dorvifen.bmp.provider",
                                        photoFile);

                                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                                // Three different extras ask for the front camera. Camera apps
                                // read whichever of them they recognize and ignore the rest, so
                                // the requested facing is only a hint.
                                takePictureIntent.putExtra("android.intent.extras.CAMERA_FACING",
                                        Camera.CameraInfo.CAMERA_FACING_FRONT);
                                takePictureIntent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);
                                takePictureIntent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);
                                // The result arrives in the activity's onActivityResult with
                                // request code 333, with the photo written to the file behind
                                // photoURI rather than returned in the result Intent.
                                activity.owner.startActivityForResult(takePictureIntent, 333);
                            }
                        }

                        // Field 4 is stored as the page name, and the whole command is stored as
                        // pageData, in MainActivity statics. The activity-result handler can read
                        // them back, since the command object itself is gone by then.
                        MainActivity.pageName = command.split(">>>")[4];
                        MainActivity.pageData = command;
                    }
                }
                else {
                    ActivityCompat.requestPermissions(activity.owner,
                            new String[]{Manifest.permission.CAMERA}, 23);
                }
            }

            else if( command.contains("LaunchCameraforVideo"))
            {
                // Same three-step permission chain and request codes as the image capture above.
                if (activity.owner.hasCameraPermission()) {
                    if (!activity.owner.hasReadStoragePermission())
                        ActivityCompat.requestPermissions(activity.owner, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                24);
                    else if (!activity.owner.hasWriteStoragePermission())
                        ActivityCompat.requestPermissions(activity.owner, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                25);
                    else {
                        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                        // EXTRA_VIDEO_QUALITY 1 asks the camera app for high quality, where 0
                        // would ask for low. Without EXTRA_OUTPUT the camera app chooses where to
                        // store the clip.
                        takeVideoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                        takeVideoIntent.putExtra("android.intent.extras.CAMERA_FACING",
                                Camera.CameraInfo.CAMERA_FACING_FRONT);
                        takeVideoIntent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);
                        takeVideoIntent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);
                        if (takeVideoIntent.resolveActivity(activity.owner.getPackageManager()) != null) {
                            // The recorded video returns to the activity's result handler with
                            // request code 101.
                            activity.owner.startActivityForResult(takeVideoIntent, 101);
                        }
                        // The page context is saved even when no camera app resolved, so the
                        // stored name and data may belong to a capture that never started.
                        MainActivity.pageName = command.split(">>>")[4];
                        MainActivity.pageData = command;
                    }
                }
                else {
                    ActivityCompat.requestPermissions(activity.owner,
                            new String[]{Manifest.permission.CAMERA}, 23);
                }
            }
            else if( command.contains("AttachVideoOrImage"))
            {
                // Only storage permissions are checked here, requesting read (code 24) before
                // write (code 25); no camera permission is needed to pick existing media.
                if (!(activity.owner.hasReadStoragePermission()))
                    ActivityCompat.requestPermissions(activity.owner,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 24);
                else if (!(activity.owner.hasWriteStoragePermission()))
                    ActivityCompat.requestPermissions(activity.owner,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 25);
                else {
                    // Before KitKat, a GET_CONTENT chooser is used, with a type text that lists
                    // both images and videos.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        Intent intent = new Intent();
                        intent.setType("video/*, image/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        activity.owner.startActivityForResult(
                                Intent.createChooser(intent, "select Picture"),
                                2);
                        MainActivity.pageName = command.split(">>>")[4];
                        MainActivity.pageData = command;
                    } else {
                        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        intent.setType("image/*");
                        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
                        activity.owner.startActivityForResult(intent, 2);
                        MainActivity.pageName = command.split(">>>")[4];
                        MainActivity.pageData = command;
                    }
                }
            }
            else if( command.contains("SelectPDFFromGallery"))
            {
                // Opens a chooser limited to PDF content, returning with request code 4. No
                // permission is checked, and field 4 is saved as the page name.
                Intent intent = new Intent();
                intent.setType("application/pdf");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                activity.owner.startActivityForResult(Intent.createChooser(intent, "Select Pdf"), 4);
                MainActivity.pageName = command.split(">>>")[4];
                MainActivity.pageData = command;

            }
            else if( command.contains("OpenAttachment"))
            {
                String[] parsedCommand = command.split(">>>");
                Intent i = new Intent(activity.owner, ViewAttachmentActivity.class);
                // Field 1 is passed to the viewer as its Type extra.
                i.putExtra("Type", parsedCommand[1]);
                i.putExtra("URL", "https://dl1.cbsistatic.com/i/r/2017/01/31/2efde27e-18c7-4543-abd3-55ab6f753f9c/resize/257xauto/ca8fac81accb70e3dd157f479ada537b/fmimg6042229917631029853.jpg");
                activity.owner.startActivity(i);
            }
            else if( command.contains("OpenPDFFromGallery"))
            {
                Log.e("VoiceActivity", "run: ");
            }
            else if( command.contains("ClearAllUploads"))
            {
                // Cancels every transfer of type UPLOAD known to TransferUtility, not only the
                // ones this class started, and then tells the page to drop its failed outgoing
                // messages.
                activity.owner.transferUtility.cancelAllWithType(TransferType.UPLOAD);
                MainActivity.webView.loadUrl("javascript:removeFailedSendingMessages()");
            }
            else if( command.contains("GetDeviceId"))
            {
                // A new random UUID is produced on every call and is not stored here, so each
                // GetDeviceId reports a different id. The device token is sent right after it.
                UUID device_uniquie_id = UUID.randomUUID();
                if (null != device_uniquie_id) {
                    MainActivity.webView.loadUrl("javascript:setdeviceid('" + device_uniquie_id + "')");
                    MainActivity.webView.loadUrl("javascript:setDeviceToken('" + MainActivity.deviceToken + "')");
                }
            }
            else if( command.contains("StartConference"))
            {
                // Switches to earpiece routing, and volume keys now control the voice-call stream,
                // even when the checks below stop the conference from starting.
                activity.owner.audioManager.setSpeakerphoneOn(false);
                activity.owner.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
                String[] parsedCommand = command.split(">>>");
                // Continues only when no conference is active and fields 1 to 3 are not the
                // literal text "null" in any letter case. Field 3 is the identity sent to the
                // token endpoint.
                if ((!activity.owner.inConference)&&!(parsedCommand[1].equalsIgnoreCase("null")) && !(parsedCommand[2].equalsIgnoreCase("null")) && !(parsedCommand[3].equalsIgnoreCase("null"))) {
                    try {
                        ConnectivityManager connectionManager = (ConnectivityManager) activity.owner.getSystemService(Context.CONNECTIVITY_SERVICE);
                        // getNetworkInfo can return null on devices without that network type. The
                        // resulting exception is caught by the catch at the end of this try and
                        // only printed.
                        NetworkInfo wifiInfo = connectionManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                        NetworkInfo cellInfo = connectionManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                        // Wi-Fi is preferred. A connected Wi-Fi network starts the token request
                        // at once, with a dialog that cannot be cancelled and stays up until the
                        // callback closes it.
                        if (wifiInfo.isAvailable() && wifiInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
                            ProgressDialog dialog = new ProgressDialog(activity.owner);
                            dialog.setMessage("Starting Conference");
                            dialog.setTitle("Conference");
                            dialog.setCancelable(false);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                            okhttp3.MediaType JSON
                                    = okhttp3.MediaType.parse("application/json; charset=utf-8");
                            JSONObject postdata = new JSONObject();
                            try {
                                postdata.put("identity", parsedCommand[3]);
                                okhttp3.RequestBody body = okhttp3.RequestBody.create(JSON, postdata.toString());
                                okhttp3.OkHttpClient client = new okhttp3.OkHttpClient();
                                okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
                                builder.url("https://api.company.example/validation/GetAccesToken");
                                builder.post(body);
                                builder.addHeader("Accept", "*/*");
                                okhttp3.Request request = builder.build();
                                // enqueue returns immediately. OkHttp runs ConferenceStartCallback
                                // on its own worker thread, so any UI work there has to be posted
                                // to the main thread. The callback receives the dialog and all
                                // command fields.
                                client.newCall(request).enqueue(new ConferenceStartCallback(this, dialog, parsedCommand));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (cellInfo.isAvailable() && cellInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
                            // On cellular data, the data-usage prompt appears only while the
                            // isNetworkPopUpDisplayed preference reads false, which is also the
                            // default when it has never been stored. Yes continues through
                            // StartConferenceClickListener; No goes to DialogDismissListener.
                            if (!(activity.owner.preferences.getBoolean("isNetworkPopUpDisplayed", false))) {
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity.owner,
                                        R.style.UserDialog);
                                alertDialogBuilder.setTitle("Data Usage");
                                alertDialogBuilder
                                        .setMessage("Please note this function uses data from your cellular data plan")
                                        .setCancelable(false)
                                        .setPositiveButton("Yes", new StartConferenceClickListener(this, parsedCommand))
                                        .setNegativeButton("No", new DialogDismissListener(this));
                                AlertDialog alertDialog = alertDialogBuilder.create();
                                alertDialog.show();
                            } else {
                                // With the prompt already accepted, the same token request is sent
                                // directly, answered by CallTokenCallback instead of
                                // ConferenceStartCallback.
                                ProgressDialog dialog = new ProgressDialog(activity.owner);
                                dialog.setMessage("Starting Conference");
                                dialog.setTitle("Conference");
                                dialog.setCancelable(false);
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.show();
                                try {
                                    okhttp3.MediaType JSON
                                            = okhttp3.MediaType.parse("application/json; charset=utf-8");
                                    JSONObject postdata = new JSONObject();
                                    postdata.put("identity", parsedCommand[3]);
                                    okhttp3.RequestBody body = okhttp3.RequestBody.create(JSON, postdata.toString());
                                    okhttp3.OkHttpClient client = new okhttp3.OkHttpClient();
                                    okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
                                    builder.url("https://api.company.example/validation/GetAccesToken");
                                    builder.post(body);
                                    builder.addHeader("Accept", "*/*");
                                    okhttp3.Request request = builder.build();
                                    client.newCall(request).enqueue(new CallTokenCallback(this, dialog, parsedCommand));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            // Neither Wi-Fi nor cellular is connected, so the user only sees a
                            // toast and no request is made.
                            Toast.makeText(activity.owner, "No Network ", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            else if( command.contains("JoinConference"))
            {
                // Joining needs the microphone permission; without it, the command requests it
                // with code 1 and does nothing else.
                if (activity.owner.hasRecordAudioPermission()) {
                    // inConference is set before the field and network checks, so it stays true
                    // even when those checks end the join. StopConference clears it, and
                    // StartConference checks it.
                    activity.owner.inConference = true;
                    activity.owner.audioManager.setSpeakerphoneOn(false);
                    activity.owner.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
                    String[] parsedCommand = command.split(">>>");
                    // Unlike StartConference, this check does not test inConference, because the
                    // flag was just set above.
                    if (!(parsedCommand[1].equalsIgnoreCase("null")) && !(parsedCommand[2].equalsIgnoreCase("null")) && !(parsedCommand[3].equalsIgnoreCase("null"))) {
                        try {
                            ConnectivityManager connectionManager = (ConnectivityManager) activity.owner.getSystemService(Context.CONNECTIVITY_SERVICE);
                            NetworkInfo wifiInfo = connectionManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                            NetworkInfo cellInfo = connectionManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                            if (wifiInfo.isAvailable() && wifiInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
                                ProgressDialog dialog = new ProgressDialog(activity.owner);
                                dialog.setMessage("Joining Conference");
                                dialog.setTitle("Conference");
                                dialog.setCancelable(false);
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.show();
                                okhttp3.MediaType JSON
                                        = okhttp3.MediaType.parse("application/json; charset=utf-8");
                                JSONObject postdata = new JSONObject();
                                try {
                                    postdata.put("identity", parsedCommand[3]);
                                    okhttp3.RequestBody body = okhttp3.RequestBody.create(JSON, postdata.toString());
                                    okhttp3.OkHttpClient client = new okhttp3.OkHttpClient();
                                    okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
                                    builder.url("https://api.company.example/validation/GetAccesToken");
                                    builder.post(body);
                                    builder.addHeader("Accept", "*/*");
                                    okhttp3.Request request = builder.build();
                                    // Same token request as StartConference, but with a "Joining
                                    // Conference" dialog and ConferenceTokenResponseHandler as the
                                    // callback.
                                    client.newCall(request).enqueue(new ConferenceTokenResponseHandler(this, dialog, parsedCommand));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else if (cellInfo.isAvailable() && cellInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
                                if (!(activity.owner.preferences.getBoolean("isNetworkPopUpDisplayed", false))) {
                                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity.owner,
                                            R.style.UserDialog);
                                    alertDialogBuilder.setTitle("Data Usage");
                                    alertDialogBuilder
                                            .setMessage("Please note this function uses data from your cellular data plan")
                                            .setCancelable(false)
                                            .setPositiveButton("Yes", new JoinConferenceClickListener(this, parsedCommand))
                                            .setNegativeButton("No", new IgnoreClickListener(this));
                                    AlertDialog alertDialog = alertDialogBuilder.create();
                                    alertDialog.show();
                                } else {
                                    ProgressDialog dialog = new ProgressDialog(activity.owner);
                                    dialog.setMessage("Joining Conference");
                                    dialog.setTitle("Conference");
                                    dialog.setCancelable(false);
                                    dialog.setCanceledOnTouchOutside(false);
                                    dialog.show();
                                    try {
                                        okhttp3.MediaType JSON
                                                = okhttp3.MediaType.parse("application/json; charset=utf-8");
                                        JSONObject postdata = new JSONObject();

                                        postdata.put("identity", parsedCommand[3]);
                                        okhttp3.RequestBody body = okhttp3.RequestBody.create(JSON, postdata.toString());
                                        okhttp3.OkHttpClient client = new okhttp3.OkHttpClient();
                                        okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
                                        builder.url("https://api.company.example/validation/GetAccesToken");
                                        builder.post(body);
                                        builder.addHeader("Accept", "*/*");
                                        okhttp3.Request request = builder.build();
                                        // Cellular path once the prompt has been accepted;
                                        // answered by VoiceCallResponseHandler.
                                        client.newCall(request).enqueue(new VoiceCallResponseHandler(this, dialog, parsedCommand));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                Toast.makeText(activity.owner, "No Network ", Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    ActivityCompat.requestPermissions(activity.owner,
                            new String[]{Manifest.permission.RECORD_AUDIO}, 1);
                }
            }
            else if( command.contains("StopConference"))
            {
                // Clears the conference flag, stops the owner's call sound player and lets
                // MainActivity finish its own teardown through its static onConferenceStopped.
                activity.owner.inConference = false;
                activity.owner.callSoundPlayer.stop();
                MainActivity.onConferenceStopped();
            }
            else if( command.contains("OpenXstream"))
            {
                // Starts the named package when it is installed. Otherwise it opens that package's
                // store listing, trying the store app first and falling back to the web listing
                // when no app handles the store scheme.
                if (activity.owner.isPackageInstalled("com.bsm.bww_android")) {

                    Intent launchIntent = activity.owner.getPackageManager().getLaunchIntentForPackage("com.bsm.bww_android");
                    activity.owner.startActivity(launchIntent);
                    Log.d("", "Application is already installed.");
                } else {
                    Log.d("", "Application is not currently installed.");
                    try {
                        activity.owner.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.bsm.bww_android")));
                    } catch (ActivityNotFoundException anfe) {
                        activity.owner.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.bsm.bww_android")));
                    }
                }
            }
            else if( command.contains("OpenPrime"))
            {
                // Opens a fixed web address in whatever app handles ACTION_VIEW for it.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.company.example"));
                activity.owner.startActivity(i);
            }
            else if( command.contains("UploadProfilePic"))
            {
                String[] parsedCommand = command.split(">>>");

                // Field 2 chooses the source: "TakePhoto" or "Gallery" (any case). Any other value
                // does nothing, and no permission is checked in this branch.
                if (parsedCommand[2].equalsIgnoreCase("TakePhoto")) {
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Ensure that there's a camera activity to handle the intent
                    if (takePictureIntent.resolveActivity(activity.owner.getPackageManager()) != null) {
                        // Create the File where the photo should go
                        File photoFile = null;
                        try {
                            // Works like the image capture above but writes to the owner's profile
                            // image file, without the front-camera extras, and returns with
                            // request code 102.
                            photoFile = activity.owner.createProfileImageFile();
                        } catch (IOException ex) {
                            // Error occurred while creating the File

                        }
                        // Continue only if the File was successfully created
                        if (photoFile != null) {
                            Uri photoURI = FileProvider.getUriForFile(activity.owner,
                                    "com.dorvifen.bmp.provider",
                                    photoFile);
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                            activity.owner.startActivityForResult(takePictureIntent, 102);
                        }
                    }
                } else if (parsedCommand[2].equalsIgnoreCase("Gallery")) {
                    // The gallery path is restricted to images on both API levels and returns with
                    // request code 10.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        Intent intent = new Intent();
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        activity.owner.startActivityForResult(
                                Intent.createChooser(intent, "select Picture"), 10);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        intent.setType("image/*");
                        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*"});
                        activity.owner.startActivityForResult(intent, 10);
                    }
                }
            }
            else if( command.contains("RegisterParse"))
            {
                String[] parsedCommand = command.split(">>>");

                    /* Save current user session details */
                ParseInstallation currentInstallation = ParseInstallation.getCurrentInstallation();
                // Field 1 must be a decimal integer. Otherwise parseInt throws, the outer catch
                // swallows it, and the installation keeps its old UserId.
                currentInstallation.put("UserId", Integer.parseInt(parsedCommand[1]));
                // saveInBackground returns before the save finishes, so the device token is sent
                // to the page without waiting for it.
                currentInstallation.saveInBackground();
                MainActivity.webView.loadUrl("javascript:setDeviceToken('" + MainActivity.deviceToken + "')");
            }
            else if( command.contains("Logout"))
            {

                ParseInstallation currentInstallation = ParseInstallation.getCurrentInstallation();
                // Resets the installation's UserId to 0 locally and in the background, then asks a
                // Parse cloud function, with this installation's id, to clear it on the server.
                // ClearUserIdCallback handles the reply.
                currentInstallation.put("UserId", 0);
                currentInstallation.saveInBackground();

                HashMap<String, Object> params = new HashMap<>();
                params.put("insId", currentInstallation.getInstallationId());
                ParseCloud.callFunctionInBackground("clearUserIdforInstallationBMP", params, new ClearUserIdCallback(this));
            }

            else if( command.contains("ResendFailedMessages"))
            {
                String[] parsedCommand = command.split(">>>");
                if (parsedCommand.length > 1) {
                    // Field 1 is the failed message as JSON. Its Subject is stored on the owner,
                    // and the text after any further separator is ignored.
                    JSONObject message_data = new JSONObject(parsedCommand[1]);
                    Log.d("",message_data+"");
                    activity.owner.messageSubject = message_data.getString("Subject");
                    JSONArray attachments;
                    // The path is chosen by whether original_id is present and not an empty
                    // string. A JSON null counts as present, because its toString() gives "null".
                    if (message_data.has("original_id") && !message_data.get("original_id").toString().equals("")) {
                        attachments = message_data.getJSONArray("Attachments");
                        // The pending count is set to the full number of attachments before any
                        // file is checked, including ones that later turn out to be missing.
                        activity.owner.pendingAttachmentCount = attachments.length();
                        for (int i = 0; i < attachments.length(); i++) {
                            JSONObject mediaInfo = (JSONObject) attachments.get(i);
                            File myFile = new File(mediaInfo.get("url").toString());
                            if (myFile.exists()) {
                                // On this path each upload gets a new unique key built from the
                                // file path by buildUniqueName, while the other path keys uploads
                                // by the bare file name.
                                String fileName = MainActivity.buildUniqueName(myFile.getPath());
                                long length = myFile.length();
                                length = length / 1024;
                                try {
                                    TransferObserver observer = activity.owner.transferUtility.upload(
                                            (activity.owner.bucketName + "/Media"), fileName, myFile);
                                    ((JSONObject) attachments.get(i)).put("UploadId", observer.getId());
                                    // The three page calls and onUploadStarted run once per
                                    // uploaded attachment, not once per message.
                                    MainActivity.webView.loadUrl("javascript:ChangeFromFailedToSending('" + message_data.getString("uuid") + "')");
                                    MainActivity.webView.loadUrl("javascript:calloutboxApi()");
                                    MainActivity.webView.loadUrl("javascript:showUploadingAttachment()");
                                    activity.owner.onUploadStarted();
                                    // Size is passed in whole kilobytes; for example, 10,240 bytes
                                    // becomes 10.
                                    observer.setTransferListener(new ResendMediaUploadListener(this, fileName, message_data, mediaInfo, length));
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            } else {
                                // A missing file ends the whole command with a toast. Attachments
                                // before it keep uploading, and attachments after it are never
                                // started.
                                Toast.makeText(activity.owner, "Attachment not found", Toast.LENGTH_LONG).show();
                                return;
                            }
                        }
                    } else {
                        attachments = message_data.getJSONArray("Attachments");
                        activity.owner.pendingAttachmentCount = attachments.length();
                        for (int i = 0; i < attachments.length(); i++) {
                            JSONObject mediaInfo = (JSONObject) attachments.get(i);
                            File myFile = new File(mediaInfo.get("url").toString());
                            if (myFile.exists()) {
                                long length = myFile.length();
                                length = length / 1024;
                                try {
                                    TransferObserver observer = activity.owner.transferUtility.upload(
                                            (activity.owner.bucketName + "/Media"), myFile.getName(), myFile);
                                    ((JSONObject) attachments.get(i)).put("UploadId", observer.getId());
                                    MainActivity.webView.loadUrl("javascript:ChangeFromFailedToSending('" + message_data.getString("uuid") + "')");
                                    MainActivity.webView.loadUrl("javascript:calloutboxApi()");
                                    MainActivity.webView.loadUrl("javascript:showUploadingAttachment()");
                                    activity.owner.onUploadStarted();
                                    // Each upload on this path gets a ResendAttachmentsListener
                                    // that holds the whole attachment array and the message.
                                    observer.setTransferListener(new ResendAttachmentsListener(this, attachments, message_data));
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            } else {
                                Toast.makeText(activity.owner, "Attachment not found", Toast.LENGTH_LONG).show();
                                return;
                            }
                        }
                    }
                }


            }
            else if( command.contains("UploadAllAttachments"))
            {
                // This branch splits on four '>' characters. For example,
                // "UploadAllAttachments>>>>{json}>>>>555" gives the message JSON in field 1 and
                // the dialed number 555 in field 2.
                String[] parsedCommand = command.split(">>>>");
                if (parsedCommand.length > 1) {
                    MainActivity.dialedNumber = parsedCommand[2];
                    JSONObject message_data = new JSONObject(parsedCommand[1]);
                    Log.d("",message_data+"");
                    JSONArray attachments = message_data.getJSONArray("AttachmentsList");
                    activity.owner.messageSubject = message_data.getString("Subject");
                    activity.owner.pendingAttachmentCount = attachments.length();
                    // Files that do not exist are skipped without any message, unlike
                    // ResendFailedMessages, and the other attachments still upload.
                    for (int i = 0; i < attachments.length(); i++) {
                        JSONObject mediaInfo = (JSONObject) attachments.get(i);
                        File myFile = new File(mediaInfo.get("url").toString());
                        if (myFile.exists()) {
                            try {
                                TransferObserver observer = activity.owner.transferUtility.upload(
                                        (activity.owner.bucketName + "/Media"), myFile.getName(), myFile);
                                ((JSONObject) attachments.get(i)).put("UploadId", observer.getId());
                                MainActivity.webView.loadUrl("javascript:showUploadingAttachment()");
                                activity.owner.onUploadStarted();
                                activity.owner.trackUpload(observer);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                    // The message is queued in pendingMessages after the loop, carrying an
                    // UploadId on each attachment that started uploading.
                    message_data.put("AttachmentsList", attachments);
                    MainActivity.pendingMessages.add(message_data);
                }


            }
            else if( command.contains("ComposeMessageTheme"))
            {
                // Devices whose first device-info entry contains "LG" get a full-screen window
                // with pan-mode input and a compose-layout update. composeFullscreen records that
                // state so selectedmessageId can undo it.
                if(activity.owner.getDeviceInfo().get(0).contains("LG")) {
                    activity.owner.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
                    activity.owner.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);
                    activity.owner.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    activity.owner.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                    activity.owner.updateComposeLayout();
                    activity.owner.composeFullscreen = true;
                } else {
                    // Other devices get the no-action-bar theme, and the window pans instead of
                    // resizing when the keyboard opens.
                    activity.owner.setTheme(R.style.AppTheme_NoActionBar);
                    activity.owner.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                }
            }
            else if( command.contains("ComposeThemeRevert"))
            {
                // Restores the webview theme and resize-on-keyboard behaviour. The LG full-screen
                // flags are not cleared here; selectedmessageId clears them.
                activity.owner.setTheme(R.style.webview);
                activity.owner.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
            else if( command.contains("ViewProfilePic"))
            {
                File myFile = new File(Environment.getExternalStorageDirectory(), "BMP/Attachments");
                if (!myFile.exists()) {
                    myFile.mkdirs();
                }
                String[] parsedCommand = command.split(">>>");
                String fileName = parsedCommand[1].substring(parsedCommand[1].lastIndexOf('/') + 1, parsedCommand[1].length());
                fileName = fileName.replace(":", "");
                File file = new File(Environment.getExternalStorageDirectory() + "/BMP/Attachments/" + fileName);
                // The viewer is opened with the remote URL from field 1, even when the cached copy
                // exists. Without a cached copy and without a network, only a toast is shown.
                if (file.exists()) {
                    Intent i = new Intent(activity.owner, ViewAttachmentActivity.class);
                    i.putExtra("Type", "Image");
                    i.putExtra("URL", parsedCommand[1]);
                    activity.owner.startActivity(i);
                } else if (!activity.owner.isNetworkAvailable(activity.owner)) {
                    Toast.makeText(activity.owner, "Please check your internet connection", Toast.LENGTH_LONG).show();
                } else {
                    activity.owner.progressDialog = new ProgressDialog(activity.owner);
                    activity.owner.progressDialog.setMessage("Downloading");
                    activity.owner.progressDialog.setIndeterminate(true);
                    activity.owner.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    activity.owner.progressDialog.setCanceledOnTouchOutside(false);
                    activity.owner.progressDialog.setCancelable(true);
                    // Downloads the image with the kind "Image". DeleteFileOnCancelListener
                    // receives the task and the target file for when the dialog is cancelled.
                    MainActivity.DownloadTask downloadTask = activity.owner.new DownloadTask(activity.owner);
                    downloadTask.execute(new String[]{parsedCommand[1], "Image"});
                    activity.owner.progressDialog.setOnCancelListener(new DeleteFileOnCancelListener(this, downloadTask, file));
                }
            }
            else if( command.contains("ShowAttachedImage"))
            {
                try {
                File myFile = new File(Environment.getExternalStorageDirectory(), "BMP/Attachments");
                if (!myFile.exists())
                {
                    myFile.mkdirs();
                }
                // Field 1 is JSON with an images array and a selectedindex integer. The array
                // travels to the slider as its JSON text in the URL extra.
                String[] paredCommand = command.split(">>>");
                JSONObject dadta_set = new JSONObject(paredCommand[1]);
                JSONArray images = dadta_set.getJSONArray("images");
                int selectedindex = dadta_set.getInt("selectedindex");
                Intent i = new Intent(activity.owner, ImageSliderActivity.class);
                // With FLAG_ACTIVITY_SINGLE_TOP, an ImageSliderActivity already on top of the
                // stack receives the intent in onNewIntent instead of a new instance being
                // created.
                i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                i.putExtra("Type", "Image");
                i.putExtra("URL", images.toString());
                i.putExtra("Index", selectedindex);
                activity.owner.startActivity(i);
            }
                catch (Throwable tx)
                {
                    // This catch takes any Throwable from this branch, not only JSON errors, and
                    // only logs a fixed message.
                    Log.e("JSON", "Malformed JSON");
                }
            }
            else if( command.contains("PlayAttachedVideo"))
            {
                File myFile = new File(Environment.getExternalStorageDirectory(), "BMP/Attachments");
                if (!myFile.exists()) {
                    myFile.mkdirs();
                }
                String[] parsedCommand = command.split(">>>");
                // Field 1 may hold several comma-separated links. Only the first one is kept and
                // handed to the viewer as a Video.
                String[] videolink = parsedCommand[1].split(",");
                parsedCommand[1] = videolink[0];
                String fileName = parsedCommand[1].substring(parsedCommand[1].lastIndexOf('/') + 1, parsedCommand[1].length());
                fileName = fileName.replace(":", "");
                File file = new File(Environment.getExternalStorageDirectory() + "/BMP/Attachments/" + fileName);
                Intent i = new Intent(activity.owner, ViewAttachmentActivity.class);
                i.putExtra("Type", "Video");
                i.putExtra("URL", parsedCommand[1]);
                activity.owner.startActivity(i);
            }

            else if( command.contains("muteme"))
            {
                String[] parsedCommand = command.split(">>>");
                // Microphone mute changes only while MainActivity.activeCall is set. Any field
                // value other than "false" mutes the microphone.
                if(null!=MainActivity.activeCall) {
                    if (!parsedCommand[1].equalsIgnoreCase("false")) {
                        activity.owner.audioManager.setMicrophoneMute(true);
                    } else {
                        activity.owner.audioManager.setMicrophoneMute(false);
                        // After unmuting, the page is asked to check whether the host has muted
                        // this user.
                        MainActivity.webView.loadUrl("javascript:CheckHostMutedYou()");
                    }
                }
            }
            else if( command.contains("selectedmessageId"))
            {
                String[] parsedCommand = command.split(">>>");
                Log.e("VoiceActivity","run::::::::>>>>>> "+parsedCommand);
                // The message id is stored as lastDownloadUrl only when field 1 is present.
                if(parsedCommand.length>1)
                MainActivity.lastDownloadUrl = parsedCommand[1];
                // This undoes ComposeMessageTheme's LG full-screen flags once a message is
                // selected, and only when composeFullscreen shows they were set.
                if(activity.owner.getDeviceInfo().get(0).contains("LG")) {
                    if(activity.owner.composeFullscreen) {
                        activity.owner.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
                        activity.owner.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);
                        activity.owner.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        activity.owner.composeFullscreen = false;
                    }
                }
            }

            else if( command.contains("CopyText"))
            {
                // Only the text up to the next ">>>" is copied, so copied text containing that
                // separator is cut short.
                String[] parsedCommand = command.split(">>>");
                Log.e("VoiceActivity","run: "+parsedCommand[1]);
                activity.owner.copyToClipboard(activity.owner, parsedCommand[1]);

            }
            else if( command.contains("clearNotification"))
            {

                // cancelAll() removes every notification this app has posted; other apps'
                // notifications are not affected.
                NotificationManager notificationManager = (NotificationManager) activity.owner.getSystemService(activity.owner.NOTIFICATION_SERVICE);
                notificationManager.cancelAll();
            }
            else if( command.contains("ShareConference"))
            {
                String[] parsedCommand = command.split(">>>");
                Log.d("",parsedCommand+"");
                // The page encodes line breaks as "@@@"; each one becomes a newline before the
                // text is shared as plain text through a chooser.
                parsedCommand[1] = parsedCommand[1].replace("@@@","\n");
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, parsedCommand[1]);

                activity.owner.startActivity(Intent
                        .createChooser(sendIntent, "Share Conference"));
            }
            else if( command.contains("RecordIntroVideo"))
            {
                // Records an intro clip with the same front-camera hints as LaunchCameraforVideo
                // but without permission checks or saved page context, returning with request code
                // 105.
                Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                takeVideoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                takeVideoIntent.putExtra("android.intent.extras.CAMERA_FACING",
                        Camera.CameraInfo.CAMERA_FACING_FRONT);
                takeVideoIntent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);
                takeVideoIntent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);
                if (takeVideoIntent.resolveActivity(activity.owner.getPackageManager()) != null) {
                    activity.owner.startActivityForResult(takeVideoIntent, 105);
                }
            }
            else if( command.contains("SelectIntroVideo"))
            {
                // Picks an existing video through the document picker, returning with request code
                // 104.
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("video/*");
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"video/*"});
                activity.owner.startActivityForResult(intent, 104);
            }
            else if( command.contains("UploadIntroAttachments"))
            {
                String[] parsedCommand = command.split(">>>");
                if (parsedCommand.length > 1) {
                    JSONObject message_data = new JSONObject(parsedCommand[1]);
                    Log.d("",message_data+"");
                    activity.owner.messageSubject = message_data.getString("Subject");
                    JSONArray attachments = message_data.getJSONArray("AttachmentsList");
                    activity.owner.pendingAttachmentCount = attachments.length();
                    // Missing files are skipped silently. An exception for one attachment, such as
                    // a missing OriginalVideoPresent key, is caught inside the loop and only that
                    // attachment is skipped.
                    for (int i = 0; i < attachments.length(); i++) {
                        JSONObject mediaInfo = (JSONObject) attachments.get(i);
                        File myFile = new File(mediaInfo.get("url").toString());
                        if (myFile.exists()) {
                            try {
                                // Boolean.parseBoolean treats only the text "true" (any case) as
                                // true. True sends the upload to the Attachment folder; anything
                                // else goes to Media.
                                Boolean org_video_present = Boolean.parseBoolean(message_data.get("OriginalVideoPresent").toString());
                                TransferObserver observer;
                                if (org_video_present) {
                                    observer = activity.owner.transferUtility.upload(
                                            (activity.owner.bucketName + "/Attachment"), myFile.getName(), myFile);
                                } else {
                                    observer = activity.owner.transferUtility.upload(
                                            (activity.owner.bucketName + "/Media"), myFile.getName(), myFile);
                                }
                                ((JSONObject) attachments.get(i)).put("UploadId", observer.getId());
                                MainActivity.webView.loadUrl("javascript:showUploadingAttachment()");
                                activity.owner.onUploadStarted();
                                observer.setTransferListener(new UploadTransferListener(this));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                    message_data.put("AttachmentsList", attachments);
                    // The message, with UploadId filled in for each started upload, is added to
                    // sentMessages rather than pendingMessages.
                    MainActivity.sentMessages.add(message_data);
                }
            }
            else if( command.contains("MakeCallByPhone"))
            {
                // ACTION_CALL dials without user confirmation, so CALL_PHONE is checked first.
                // Without it, only the permission is requested (code 121) and no call is made.
                if (activity.owner.checkSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    String[] part = command.split(">>>");
                    if (part.length > 1) {
                        try {
                            Intent callIntent = new Intent(Intent.ACTION_CALL);
                            callIntent.setData(Uri.parse("tel:" + part[1]));
                            activity.owner.startActivity(callIntent);
                        } catch (SecurityException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    ActivityCompat.requestPermissions(activity.owner,
                            new String[]{Manifest.permission.CALL_PHONE}, 121);
                }
            }
            else if( command.contains("Calltothisnumber"))
            {
                // This variant skips the permission check. Without CALL_PHONE, startActivity
                // throws SecurityException, which is caught and printed, and no call is placed.
                String[] part = command.split(">>>");
                if (part.length > 1) {
                    try {
                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        callIntent.setData(Uri.parse("tel:" + part[1]));
                        activity.owner.startActivity(callIntent);
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }
                }
            }
            else if( command.contains("openMail"))
            {
                try {

                    String[] part = command.split(">>>");
                    if (part.length > 1) {
                        try {
                            // Builds a mailto URI with field 1 as the recipient and lets the user
                            // choose the mail app.
                            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                    "mailto", part[1], null));
                            activity.owner.startActivity(Intent.createChooser(intent, "Send Email"));
                        } catch (SecurityException e) {
                            e.printStackTrace();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if( command.contains("AppExit"))
            {
                // Sends the task to the background and then kills this app's own process, so no
                // further activity lifecycle callbacks run.
                activity.owner.moveTaskToBack(true);
                android.os.Process.killProcess(android.os.Process.myPid());

                System.exit(1);
            }
            else if( command.contains("AudioManagerOn"))
            {
                // audioActive is a shared flag on the owner; these two commands set it directly
                // from the page.
                activity.owner.audioActive = true;
            }
            else if( command.contains("AudioManagerOff"))
            {
                activity.owner.audioActive = false;
            }

            else if( command.contains("clearLocalStorage"))
            {
                // Deletes the whole BMP tree, including recordings and cached attachments. If the
                // folder still exists afterwards, it is deleted a second time.
                File myFile = new File(Environment.getExternalStorageDirectory() + "/BMP/");
                activity.owner.deleteRecursive(myFile);
                myFile = new File(Environment.getExternalStorageDirectory(), "BMP");
                if (myFile.exists()) {
                    File fileDelete = new File(Environment.getExternalStorageDirectory() + "/BMP/");
                    activity.owner.deleteRecursive(fileDelete);
                }
                // An empty BMP folder is created again so later recordings and downloads have a
                // parent directory, and the page then shows a confirmation toast.
                myFile.mkdir();
                MainActivity.webView.loadUrl("javascript:ShowToast('Storage cleared successfully')");
            }

            else if( command.contains("checkAllAttachmentsExists"))
            {
                String[] parsedCommand = command.split(">>>");
                if (parsedCommand.length > 1) {
                    JSONObject message_data = new JSONObject(parsedCommand[1]);
                    JSONArray attachments = message_data.getJSONArray("AttachmentsList");
                    // Re-adds each attachment whose file still exists, choosing the page call by
                    // its type in any letter case. Other types and missing files are skipped.
                    for (int i = 0; i < attachments.length(); i++) {
                        JSONObject mediaInfo = (JSONObject) attachments.get(i);
                        File myFile = new File(mediaInfo.get("url").toString());
                        if (myFile.exists()) {
                            if (attachments.getJSONObject(i).getString("type").equalsIgnoreCase("IMAGE")) {
                                // extractThumbnail centre-crops and scales the image to exactly
                                // 100 by 100 pixels. PNG is lossless, so the quality argument 100
                                // has no effect.
                                Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(myFile.getPath()), 100, 100);
                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                ThumbImage.compress(Bitmap.CompressFormat.PNG, 100, stream);
                                byte[] byteArray = stream.toByteArray();
                                // The thumbnail goes to the page as Base64 text, together with the
                                // attachment's url, MediaSize and FileName fields.
                                String imgString = Base64.encodeToString(byteArray, Base64.DEFAULT);
                                MainActivity.webView.loadUrl("javascript:AddAttachment('IMAGE','" + attachments.getJSONObject(i).getString("url") + "',false, '" + attachments.getJSONObject(i).getString("MediaSize") + "','" + attachments.getJSONObject(i).getString("FileName") + "','" + imgString + "')");
                            } else if (attachments.getJSONObject(i).getString("type").equalsIgnoreCase("VIDEO")) {
                                MainActivity.webView.loadUrl("javascript:AddAttachment('VIDEO','" + attachments.getJSONObject(i).getString("url") + "',false, '" + attachments.getJSONObject(i).getString("MediaSize") + "','" + attachments.getJSONObject(i).getString("FileName") + "','')");
                            } else if (attachments.getJSONObject(i).getString("type").equalsIgnoreCase("AUDIO")) {
                                MainActivity.webView.loadUrl("javascript:AddAttachment('AUDIO','" + attachments.getJSONObject(i).getString("url") + "',false, '" + attachments.getJSONObject(i).getString("MediaSize") + "','" + attachments.getJSONObject(i).getString("FileName") + "','')");
                            }
                        }
                    }
                }

            }
            else if( command.contains("openinbrowser"))
            {
                String[] parsedCommand = command.split(">>>");
                if (parsedCommand.length <= 1)
                    return;
                String url = parsedCommand[1];
                if (!url.startsWith("https://") && !url.startsWith("http://")) {
                    url = "http://" + url;
                }
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.owner.startActivity(i);
            }
            else if( command.contains("AudioPlayFromUrl"))
            {
                String[] parsedCommand = command.split(">>>");
                // Field 1 is passed unchanged to AudioPlayerActivity as its audioURL extra.
                Intent intent = new Intent(activity.owner, AudioPlayerActivity.class);
                intent.putExtra("audioURL", parsedCommand[1]);
                activity.owner.startActivity(intent);
            }

            else if( command.contains("show_storage_data"))
            {
                String[] parsedCommand = command.split(">>>");
                // Field 1 is handed to the owner's getStorageDataFromAzure; this branch sends
                // nothing to the page itself.
                activity.owner.getStorageDataFromAzure(parsedCommand[1]);
            }
        }
        catch (Exception ex){
            // Last stop for any exception from the branches above; it is only printed, and the
            // page gets no reply.
            ex.printStackTrace();
        }
    }
}
