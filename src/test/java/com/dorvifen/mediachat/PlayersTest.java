/*
 * Robolectric tests for the app's media screens: the audio player opened from the page bridge, the
 * attachment viewer for images and videos, the video player, the recording preview and the image
 * slider. Each test starts a screen with an Intent carrying the extras that screen reads, then
 * acts through click, which runs the main looper so that posted work finishes before the
 * assertions. AudioPlayerActivity keeps its player, service intent, views and speaker flag in
 * static fields, so stopTimer clears them after every test; otherwise the next test would start
 * with the last test's player. ExoPlayer instances that no test destroys are released by the test
 * itself.
 */
package com.dorvifen.mediachat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.MediaItem;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlayersTest {

    /**
     * Robolectric supplies the application for each test; its cache directory holds the media
     * files that mediaFile writes.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void stopTimer() {
        // The timer is stopped before the static player is cleared, because each tick reads the
        // player's position into the views, as the ticking test shows.
        AudioPlayerActivity.stopProgressTimer();
        AudioPlayerActivity.mediaPlayer = null;
        AudioPlayerActivity.serviceIntent = null;
    }

    /**
     * Writes four bytes to a file in the cache directory, replacing any earlier file of the same
     * name, and returns it so its path can serve as the media source.
     */
    private File mediaFile(String name) throws Exception {
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        return file;
    }

    /** Starts the player on a local file of 180 s that Robolectric's MediaPlayer prepares at once. */
    private AudioPlayerActivity startAudioPlayer() throws Exception {
        File audio = mediaFile("voice.mp3");
        // Registers this path with ShadowMediaPlayer with a duration of 180000 ms and a
        // preparation delay of 0, so preparation completes during setup().
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getPath()), new ShadowMediaPlayer.MediaInfo(180000, 0));
        // "audioURL" is the extra the player reads; the bridge test checks that the bridge fills
        // the same key.
        Intent intent = new Intent(app, AudioPlayerActivity.class).putExtra("audioURL", audio.getPath());
        return Robolectric.buildActivity(AudioPlayerActivity.class, intent).setup().get();
    }

    /**
     * Idling the main looper after the click runs whatever the click posted, so callers can assert
     * on the result right away.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bridgeAudioPlayFromUrlOpensAudioPlayer() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Bridge commands are one string, with ">>>" between the command name and its argument,
        // here the audio URL.
        main.new JavaScriptBridge(main).performClick("AudioPlayFromUrl>>>http://127.0.0.1/voice.mp3");
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(AudioPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://127.0.0.1/voice.mp3", started.getStringExtra("audioURL"));
    }

    @Test
    public void audioPlayerPlaysAndTicksTimeIntoViewsAndNotification() throws Exception {
        AudioPlayerActivity activity = startAudioPlayer();
        // With a preparation delay of 0 the player is already playing after setup, the buffering
        // dialog is closed, and the seek bar's maximum equals the registered duration.
        assertTrue(AudioPlayerActivity.mediaPlayer.isPlaying());
        assertFalse(activity.bufferingDialog.isShowing());
        assertEquals(180000, AudioPlayerActivity.seekBar.getMax());

        // The foreground service the prepared listener started puts up the notification.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals("action_play", service.getAction());
        // Robolectric only records a started service, so the service is built from the captured
        // intent and its start command is run by hand.
        Robolectric.buildService(MediaPlayerService.class, service).create().startCommand(0, 1);
        assertNotNull(MediaPlayerService.mediaController);

        // 65.5 s of playback; the timer thread's next tick posts the update to the main thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(65500));
        long end = System.currentTimeMillis() + 5000;
        while (!"01:05".equals(AudioPlayerActivity.currentTimeView.getText().toString()) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // 65500 ms is 65 whole seconds, so 01:05. The remaining time is 180000 − 65500 = 114500
        // ms, 114 whole seconds, so 01:54.
        assertEquals("01:05", AudioPlayerActivity.currentTimeView.getText().toString());
        assertEquals("01:54", AudioPlayerActivity.remainingTimeView.getText().toString());
        assertEquals(AudioPlayerActivity.mediaPlayer.getCurrentPosition(), AudioPlayerActivity.seekBar.getProgress());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service's notification, id 1, shows the same elapsed time as the screen.
        assertEquals("01:05", shadowOf(shadowOf(nm).getNotification(1)).getContentText().toString());
    }

    @Test
    public void audioPlayerSeeksAndTogglesSpeaker() throws Exception {
        AudioPlayerActivity activity = startAudioPlayer();
        // The listener is called directly with fromUser true, as a drag by the user would call it,
        // to seek to 30000 ms.
        shadowOf(AudioPlayerActivity.seekBar).getOnSeekBarChangeListener().onProgressChanged(AudioPlayerActivity.seekBar, 30000, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30000, AudioPlayerActivity.mediaPlayer.getCurrentPosition());

        // Each button jumps 10 s: 30000 goes back to 20000, and forward returns to 30000.
        click(activity, R.id.audio_backward);
        assertEquals(20000, AudioPlayerActivity.mediaPlayer.getCurrentPosition());
        click(activity, R.id.audio_forward);
        assertEquals(30000, AudioPlayerActivity.mediaPlayer.getCurrentPosition());

        // The speaker state before the click is not set by the test, so the check is only that the
        // click flips it.
        boolean speaker = AudioPlayerActivity.audioManager.isSpeakerphoneOn();
        click(activity, R.id.audio_type);
        assertEquals(!speaker, AudioPlayerActivity.audioManager.isSpeakerphoneOn());
        assertEquals(!speaker, AudioPlayerActivity.speakerOn);
    }

    @Test
    public void audioPlayerStopReleasesPlayerStopsServiceAndCloses() throws Exception {
        AudioPlayerActivity activity = startAudioPlayer();
        // The player and service intent are captured first, because stopping clears the static
        // player field.
        MediaPlayer player = AudioPlayerActivity.mediaPlayer;
        Intent service = AudioPlayerActivity.serviceIntent;
        click(activity, R.id.audio_stop);
        // END is the shadow state a MediaPlayer reaches only after release.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertNull(AudioPlayerActivity.mediaPlayer);
        assertEquals(service.getComponent(), shadowOf(app).getNextStoppedService().getComponent());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void attachmentViewerShowsLocalImageZoomable() throws Exception {
        // No server is started for the URL below, so the image can only come from this copy, whose
        // name matches the URL's last path segment.
        File dir = new File(Environment.getExternalStorageDirectory(), "BMP/Attachments");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "pic.png"))) {
            // A real 40×30 PNG is written so that decoding yields a drawable.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(app, ViewAttachmentActivity.class)
                .putExtra("Type", "Image").putExtra("URL", "http://127.0.0.1/files/pic.png");
        ViewAttachmentActivity activity = Robolectric.buildActivity(ViewAttachmentActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, activity.attachmentImage.getVisibility());
        assertNotNull(activity.attachmentImage.getDrawable());
        assertNotNull(activity.photoAttacher);
        // In image mode the video view stays hidden, and the zoom attacher is set on the image.
        assertEquals(View.GONE, activity.playerView.getVisibility());
    }

    @Test
    public void attachmentViewerPreparesVideoAndCloseStopsIt() throws Exception {
        String url = "file://" + mediaFile("clip.mp4").getPath();
        Intent intent = new Intent(app, ViewAttachmentActivity.class).putExtra("Type", "Video").putExtra("URL", url);
        ViewAttachmentActivity activity = Robolectric.buildActivity(ViewAttachmentActivity.class, intent).setup().get();
        assertSame(activity.exoPlayer, activity.playerView.getPlayer());
        MediaItem item = activity.exoPlayer.getCurrentMediaItem();
        assertEquals(url, item.playbackProperties.uri.toString());

        // Play-when-ready is set first so that the checks after back show that back cleared it and
        // stopped the player.
        activity.exoPlayer.setPlayWhenReady(true);
        click(activity, R.id.back);
        assertFalse(activity.exoPlayer.getPlayWhenReady());
        assertEquals(com.google.android.exoplayer2.Player.STATE_IDLE, activity.exoPlayer.getPlaybackState());
        assertTrue(activity.isFinishing());
        // The activity is never destroyed here, so the player is released to end its playback
        // thread.
        activity.exoPlayer.release();
    }

    @Test
    public void attachmentViewerShowsARemoteImageDownloadedWhileTheScreenIsUp() throws Exception {
        // The latch is counted down only after setup() returns, so the server cannot answer while
        // setup holds the main thread.
        java.util.concurrent.CountDownLatch shown = new java.util.concurrent.CountDownLatch(1);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 makes the system pick a free port, which is read back for the URL.
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/files/", exchange -> {
            // Answers once the screen is up; a download that holds up the main thread gets a 503.
            boolean up = false;
            // Waits up to 10 s. A download made during setup would hold setup open, the latch
            // would not count down in time, and the reply would be a 503 with no image.
            try { up = shown.await(10, java.util.concurrent.TimeUnit.SECONDS); } catch (InterruptedException e) { }
            // A length of -1 sends headers with no body.
            exchange.sendResponseHeaders(up ? 200 : 503, up ? png.size() : -1);
            exchange.getResponseBody().write(up ? png.toByteArray() : new byte[0]);
            exchange.close();
        });
        server.start();
        try {
            Intent intent = new Intent(app, ViewAttachmentActivity.class).putExtra("Type", "Image")
                    .putExtra("URL", "http://127.0.0.1:" + server.getAddress().getPort() + "/files/remote.png");
            ViewAttachmentActivity activity = Robolectric.buildActivity(ViewAttachmentActivity.class, intent).setup().get();
            shown.countDown();
            // Polls up to 200 × 25 ms = 5 s, idling the looper so the downloaded image is applied
            // on the main thread; the attacher being set marks the image as shown.
            for (int i = 0; i < 200 && activity.photoAttacher == null; i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNotNull(activity.attachmentImage.getDrawable());
            assertNotNull(activity.photoAttacher);
        } finally {
            // The server is stopped in finally so its port is freed even when an assertion fails.
            server.stop(0);
        }
    }

    /** The player's own thread ends only when the player is released. */
    private static void assertReleased(com.google.android.exoplayer2.ExoPlayer player) throws InterruptedException {
        // Waits up to 5 s for the playback thread to end; a thread still alive means the player
        // was never released.
        Thread playback = player.getPlaybackLooper().getThread();
        playback.join(5000);
        assertFalse(playback.isAlive());
    }

    @Test
    public void attachmentViewerReleasesThePlayerWhenClosed() throws Exception {
        Intent intent = new Intent(app, ViewAttachmentActivity.class).putExtra("Type", "Video")
                .putExtra("URL", "file://" + mediaFile("closed.mp4").getPath());
        org.robolectric.android.controller.ActivityController<ViewAttachmentActivity> viewer = Robolectric.buildActivity(ViewAttachmentActivity.class, intent).setup();
        click(viewer.get(), R.id.back);
        // The full lifecycle runs after back, so release is checked by the time the screen is
        // destroyed.
        viewer.pause().stop().destroy();
        assertReleased(viewer.get().exoPlayer);
    }

    @Test
    public void videoPlayerReleasesThePlayerWhenDestroyed() throws Exception {
        // The video player reads its file from the "VideoPath" extra.
        Intent intent = new Intent(app, VideoPlayerActivity.class).putExtra("VideoPath", mediaFile("played.mp4").getPath());
        org.robolectric.android.controller.ActivityController<VideoPlayerActivity> player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        player.pause().stop().destroy();
        assertReleased(player.get().player);
    }

    @Test
    public void videoPlayerOkAsksToUploadAndCancelCloses() throws Exception {
        File video = mediaFile("picked.mp4");
        // Registers a height of 360 and a width of 480 for this path with
        // ShadowMediaMetadataRetriever, so a retriever on the file reports a size.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "480");
        // pageName is static and outlives the test, so it is set here before the screen is built.
        MainActivity.pageName = "message_new";
        Intent intent = new Intent(app, VideoPlayerActivity.class).putExtra("VideoPath", video.getPath());
        VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        assertSame(activity.player, activity.playerView.getPlayer());

        // OK only opens a confirmation dialog; its message is the one asserted.
        click(activity, R.id.btnOk);
        assertEquals("Are you sure you want to add this media?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        click(activity, R.id.btnCancel);
        assertTrue(activity.isFinishing());
        // Cancel finishes the screen but the activity is not destroyed, so the player is released
        // here.
        activity.player.release();
    }

    /**
     * The preview gets no extras; it reads the recorded file from Camera2VideoFragment's static
     * paths, which are both set to one file here.
     */
    private VideoPrivew startPreview() throws Exception {
        File video = mediaFile("recorded.mp4");
        Camera2VideoFragment.outputFilePath = video.getPath();
        Camera2VideoFragment.videoFilePath = video.getPath();
        return Robolectric.buildActivity(VideoPrivew.class).setup().get();
    }

    @Test
    public void videoPreviewRetakeReopensRecorder() throws Exception {
        VideoPrivew preview = startPreview();
        click(preview, R.id.retake);
        assertTrue(preview.isFinishing());
        // Retake finishes the preview and starts the recorder screen again.
        assertEquals(VideoActivity.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void videoPreviewUploadAttachesRecordingToDraft() throws Exception {
        // A fresh WebView goes into the static field so its shadow records the javascript call
        // that upload makes.
        MainActivity.webView = new WebView(app);
        MainActivity.pageName = "message_new";
        VideoPrivew preview = startPreview();
        click(preview, R.id.upload);
        // Only the prefix is checked; the rest of the call carries the recording's data.
        assertTrue(shadowOf(MainActivity.webView).getLastLoadedUrl().startsWith("javascript:AddAttachment('VIDEO','"));
        assertTrue(preview.isFinishing());
    }

    @Test
    public void imageSliderStartsAtIndexAndTitleCloses() throws Exception {
        // The slider takes its images as a JSON array string in the "URL" extra; an Index of 2
        // selects the third image.
        JSONArray urls = new JSONArray();
        for (String name : new String[]{"a.png", "b.png", "c.png"}) {
            urls.put(mediaFile(name).getPath());
        }
        Intent intent = new Intent(app, ImageSliderActivity.class)
                .putExtra("Type", "Image").putExtra("URL", urls.toString()).putExtra("Index", 2);
        ImageSliderActivity activity = Robolectric.buildActivity(ImageSliderActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());

        // Tapping the toolbar title closes the slider.
        click(activity, R.id.toolbar_title);
        assertTrue(activity.isFinishing());
    }
}
