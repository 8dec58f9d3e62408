/*
 * Full-screen viewer for a chat attachment described by the Type and URL intent extras. Images on
 * a fixed CDN host are downloaded on a background thread. Other images are loaded from the local
 * BMP/Attachments folder and rotated by their EXIF orientation when present, and are downloaded
 * otherwise; both get pinch zoom. Videos stream from the URL through ExoPlayer. The static
 * playWhenReady and playbackPosition outlive the instance and are reset on back press and on
 * destroy.
 */
package com.dorvifen.mediachat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ViewAttachmentActivity extends Activity {
    
    /**
     * Static, so it is shared by every instance; preparePlayer reads it, which is why onCreate
     * sets it before calling that method.
     */
    public static boolean playWhenReady = false;
    public static int playbackPosition = 0;
    ImageView attachmentImage;
    PlayerView playerView;
    TextView backButton;
    ProgressBar loadingProgress;
    String attachmentType = "";
    String attachmentUrl = "";
    VideoView videoView;
    PhotoViewAttacher photoAttacher;
    SimpleExoPlayer exoPlayer;

    /**
     * Attached to the player only after the restore seek in onCreate.
     */
    private Player.EventListener playerEventListener = new PlaybackEventListener(this);


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_attachment);
        // Installs a VM policy with no checks enabled, replacing any VM policy set earlier in the
        // process.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        playerView = findViewById(R.id.video_view);
        attachmentImage = (ImageView) findViewById(R.id.imgAttachedImage);
        backButton = (TextView)findViewById(R.id.back);
        loadingProgress = (ProgressBar)findViewById(R.id.exo_player_progress_bar);
        // All three views start hidden; each branch below shows only the one it needs.
        loadingProgress.setVisibility(View.GONE);
        playerView.setVisibility(View.GONE);
        attachmentImage.setVisibility(View.GONE);

        File attachmentsDir = new File(Environment.getExternalStorageDirectory(), "BMP/Attachments/");

        if (!attachmentsDir.exists()) {
            attachmentsDir.mkdirs();
        }

        // Both extras must be present. A missing one makes toString throw here, before the try
        // block, and creation fails.
        attachmentType = getIntent().getStringExtra("Type").toString();
        attachmentUrl = getIntent().getStringExtra("URL").toString();
        backButton.setOnClickListener(new ViewAttachmentCloseListener(this));
        // Takes the text after the last slash, so Media/Img:01.jpg gives Img:01.jpg. With no
        // slash, lastIndexOf returns -1 and the whole URL is kept.
        String fileName = attachmentUrl.substring(attachmentUrl.lastIndexOf('/') + 1, attachmentUrl.length());

        try
        {
            if (attachmentType.contains("Image"))
            {
                // CDN URLs skip the local lookup and are always downloaded.
                if (attachmentUrl.contains("https://cdn.example/")) {
                    playerView.setVisibility(View.GONE);
                    attachmentImage.setVisibility(View.VISIBLE);
                    backButton.bringToFront();
                    showRemoteImage(new URL(attachmentUrl));
                } else {

                    // Colons are removed before the lookup, so Img:01.jpg is searched for as
                    // Img01.jpg.
                    fileName = fileName.replace(":", "");
                    playerView.setVisibility(View.GONE);
                    attachmentImage.setVisibility(View.VISIBLE);
                    backButton.bringToFront();

                    File imgFile = new File(Environment.getExternalStorageDirectory() + "/BMP/Attachments/" + fileName);

                    Uri selectedImage = Uri.fromFile(imgFile);

                    // Runs before the existence check; for a missing file ExifInterface throws and
                    // getImageRotation returns 0.
                    int rotate = getImageRotation(this, selectedImage, imgFile.getAbsolutePath());

                    if (imgFile.exists()) {
                        String path = imgFile.getPath();

                        Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getPath());
                        Matrix matrix = new Matrix();
                        matrix.postRotate(rotate);

                        Bitmap bitmapOrg = Bitmap.createScaledBitmap(myBitmap, myBitmap.getWidth(), myBitmap.getHeight(), true);

                        // Applies the EXIF rotation; a 90 degree turn swaps width and height.
                        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, bitmapOrg.getWidth(), bitmapOrg.getHeight(), matrix, true);

                        attachmentImage.setImageBitmap(rotatedBitmap);
                        // PhotoViewAttacher adds pinch zoom and panning to the ImageView; update
                        // refreshes it for the bitmap just set.
                        photoAttacher = new PhotoViewAttacher(attachmentImage);
                        photoAttacher.update();
                        backButton.bringToFront();
                    } else {
                        showRemoteImage(new URL(attachmentUrl));
                    }
                }
            }
            else if (attachmentType.contains("Video"))
            {
                try
                {
                    // Keeps the screen on during video; onBackPressed and onDestroy clear the
                    // flag.
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    attachmentImage.setVisibility(View.GONE);
                    playerView.setVisibility(View.VISIBLE);
                    backButton.bringToFront();

                    String fileNameWithoutExtenstion = "";
                    fileNameWithoutExtenstion = attachmentUrl.substring( attachmentUrl.lastIndexOf('/')+1, attachmentUrl.length() ).replace(":", "");

                    MediaController mediaController = new MediaController(this);
                    mediaController.setAnchorView(videoView);

                    if(exoPlayer != null) {
                        exoPlayer.setPlayWhenReady(false);
                        exoPlayer.stop();
                        exoPlayer.seekTo(0L);
                    }

                    // Both branches amount to copying the saved isPlayerPlaying value, with false
                    // when there is no saved state.
                    if (savedInstanceState != null && savedInstanceState.getBoolean("isPlayerPlaying")) {
                        playWhenReady = savedInstanceState.getBoolean("isPlayerPlaying");
                    } else {
                        playWhenReady = false;
                    }

                    String videoURL = attachmentUrl.substring(attachmentUrl.indexOf("/") + 2, attachmentUrl.indexOf("."));

                    String videoName = attachmentUrl.substring(attachmentUrl.lastIndexOf("/") + 1, attachmentUrl.length());

                    // Streams from the attachment URL itself; no local copy is used for video.
                    preparePlayer(attachmentUrl);

                    exoPlayer.addVideoListener(new VideoSizeChangeListener(this));

                    loadingProgress.setVisibility(View.VISIBLE);

                    // Bundle.getLong returns 0 when VideoDuration is missing, so playback then
                    // starts at the beginning.
                    if (savedInstanceState != null) {
                        exoPlayer.seekTo(savedInstanceState.getLong("VideoDuration"));
                    }
                    exoPlayer.addListener(playerEventListener);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            else if(attachmentType.contains("PDF"))
            {
                // PDF attachments are not shown in this screen
            }
        }
        catch (MalformedURLException e)
        {
            // MalformedURLException is a subclass of IOException, so it has to be caught first;
            // every handler here only prints the trace.
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void preparePlayer(String url) {
        // Default renderers, track selection and buffering; a new player is built on each call.
        exoPlayer = new SimpleExoPlayer.Builder(this, new DefaultRenderersFactory(this)).setTrackSelector(new DefaultTrackSelector()).setLoadControl(new DefaultLoadControl()).build();
        Uri videoUri = Uri.parse(url);
        // A progressive source plays single-file media such as MP4 rather than adaptive manifests.
        // MyExoplayer is the user agent sent with HTTP requests.
        MediaSource videoSource = new ProgressiveMediaSource.Factory(
                new DefaultDataSourceFactory(this, "MyExoplayer"),
                new DefaultExtractorsFactory()
        ).createMediaSource(MediaItem.fromUri(videoUri));
        exoPlayer.prepare(videoSource);
        playerView.setPlayer(exoPlayer);
        // Applied last, so the saved play state decides whether playback begins once buffered.
        exoPlayer.setPlayWhenReady(playWhenReady);
    }

    /**
     * Maps the file's EXIF orientation to an angle. The four plain rotations give 0, 90, 180 or
     * 270. Mirrored orientations, unknown values and any read error give 0.
     */
    public int getImageRotation(Context mContext, Uri imageUri, String absolutePath) {
        int result = 0;

        try {
            File file = new File(absolutePath);
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            int rotationAngle = 0;
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    rotationAngle = 0;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotationAngle = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotationAngle = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotationAngle = 270;
                    break;
            }
            result = rotationAngle;
            Log.i("RotateImage", "Exif orientation: " + orientation);
            Log.i("RotateImage", "Rotate value: " + result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public boolean isVideoPlaying() {
        // Counts as playing only when the player is ready and set to play, so buffering or paused
        // gives false. exoPlayer must be non-null.
        return exoPlayer.getPlaybackState() == Player.STATE_READY &&
                exoPlayer.getPlayWhenReady();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();

        // Stops and rewinds the player so sound ends at once. Resetting the statics makes the next
        // viewer open paused at the start.
        if(exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
            exoPlayer.stop();
            exoPlayer.seekTo(0L);
        }
        playbackPosition = 0;
        playWhenReady = false;
        finish();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


    /** Downloads the image off the UI thread and shows it on it. */
    private void showRemoteImage(URL url) {
        // Network reads stay off the UI thread, and the view updates are posted back with
        // runOnUiThread. try-with-resources closes the stream.
        new Thread(() -> {
            try (InputStream in = url.openConnection().getInputStream()) {
                // decodeStream returns null for data it cannot decode, which leaves the image view
                // empty.
                Bitmap bmp = BitmapFactory.decodeStream(in);
                runOnUiThread(() -> {
                    attachmentImage.setImageBitmap(bmp);
                    photoAttacher = new PhotoViewAttacher(attachmentImage);
                    photoAttacher.update();
                    backButton.bringToFront();
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        // Repeats the back-press cleanup so other exits also clear the static state, and releases
        // the player. The static state is reset only when a player was created.
        super.onDestroy();
        // Cleared unconditionally; for image attachments the flag was never set, so this has no
        // effect.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (exoPlayer != null) {
            playWhenReady = false;
            exoPlayer.setPlayWhenReady(false);
            exoPlayer.stop();
            exoPlayer.seekTo(0L);
            exoPlayer.release();
            playbackPosition = 0;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (exoPlayer != null){
            // The VideoDuration key holds the playback position, which onCreate seeks to;
            // isPlayerPlaying sets playWhenReady there.
            outState.putLong("VideoDuration", exoPlayer.getCurrentPosition());
            exoPlayer.release();
            outState.putBoolean("isPlayerPlaying", isVideoPlaying());
        }
    }
}
