/*
 * Drives MainActivity's JavaScript bridge as the page would. Most tests send one ">>>"-separated
 * command, drain the main looper, and then check the URLs recorded by PageView, the next started
 * intent, a permission request or the activity's fields. Static MainActivity state is reset before
 * each test because it outlives any one activity. Media files are written under Robolectric's
 * external storage. Compression and downloads finish off the main thread, so awaitUrl and
 * awaitDownload poll with short sleeps between looper drains.
 */
package com.dorvifen.mediachat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.os.Environment;
import android.os.Looper;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;

/**
 * The page's commands, each given to the JavaScript bridge of a MainActivity built by Robolectric
 * and run by DialogHost; the answer is what the WebView is asked to load or what is started.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeCommandsTest {

    /** Keeps every URL the page is asked to load, in order. */
    static class PageView extends WebView {
        final List<String> urls = new ArrayList<>();

        PageView(Context context) {
            super(context);
        }

        @Override
        public void loadUrl(String url) {
            // The URL is recorded before the call is delegated, so it is kept even if
            // super.loadUrl throws.
            urls.add(url);
            super.loadUrl(url);
        }
    }

    /**
     * The quoted string arguments of a "javascript:" URL as the page reads them: the URL is
     * percent-decoded first, as the WebView does, then each '...' or "..." literal is unescaped.
     * A value that breaks out of its quotes shows as a changed or missing argument.
     */
    static List<String> jsArgs(String url) throws Exception {
        // Percent escapes become raw bytes and all other characters become their UTF-8 bytes. The
        // buffer is decoded once at the end, so a character spread over several %XX escapes comes
        // back whole.
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        for (int i = 0; i < url.length(); i++) {
            char c = url.charAt(i);
            // i + 2 < length is exactly the condition for both hex digits to exist. An escape that
            // ends on the last character is still decoded, and a lone '%' is copied as it is.
            if (c == '%' && i + 2 < url.length() && url.substring(i + 1, i + 3).matches("[0-9A-Fa-f]{2}")) {
                bytes.write(Integer.parseInt(url.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                bytes.write(String.valueOf(c).getBytes("UTF-8"));
            }
        }
        String script = bytes.toString("UTF-8");
        List<String> args = new ArrayList<>();
        // Every single- or double-quoted literal becomes one entry, in order, while unquoted
        // tokens such as false or numbers are skipped. For example, f('a','b',false, '4') gives
        // [a, b, 4].
        for (int i = 0; i < script.length(); i++) {
            char quote = script.charAt(i);
            if (quote != '\'' && quote != '"') {
                continue;
            }
            StringBuilder value = new StringBuilder();
            for (i++; script.charAt(i) != quote; i++) {
                char c = script.charAt(i);
                if (c == '\\') {
                    c = script.charAt(++i);
                    if (c == 'u') {
                        c = (char) Integer.parseInt(script.substring(i + 1, i + 5), 16);
                        i += 4;
                    } else if (c == 'n') {
                        c = '\n';
                    }
                }
                value.append(c);
            }
            args.add(value.toString());
        }
        return args;
    }

    private MainActivity activity;
    private MainActivity.JavaScriptBridge bridge;
    private PageView page;
    /**
     * Saved before each test and put back in restore, because the date tests change the JVM-wide
     * default zone.
     */
    private TimeZone zone;

    @Before
    public void startMain() {
        zone = TimeZone.getDefault();
        // These statics outlive the activity, so values left by an earlier test are cleared before
        // the new activity is built.
        MainActivity.mediaPlayer = null;
        MainActivity.currentPlayingId = "";
        MainActivity.pageName = "";
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Taken from the interface registered as "Android" on the activity's own WebView, before
        // that view is replaced.
        bridge = (MainActivity.JavaScriptBridge) shadowOf(MainActivity.webView).getJavascriptInterface("Android");
        page = new PageView(activity);
        // From here on, code that reaches the page through MainActivity.webView hits PageView; the
        // bridge object fetched just before is kept.
        MainActivity.webView = page;
    }

    @After
    public void restore() {
        TimeZone.setDefault(zone);
    }

    private void send(String command) {
        // performClick is the bridge entry the page calls. Idling the main looper then runs any
        // work the command posted, so assertions see its effects.
        bridge.performClick(command);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String lastUrl() {
        // With no URL loaded, get(-1) throws and the test fails, rather than returning null.
        return page.urls.get(page.urls.size() - 1);
    }

    private void grant(String... permissions) {
        shadowOf(activity.getApplication()).grantPermissions(permissions);
    }

    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Creates parent folders, then writes that many zero bytes; only the file's existence and
     * length matter to the code under test.
     */
    private static File writeFile(File file, int bytes) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }

    /** Lets a camera app answer the intent, as a device with a camera would. */
    private void installCameraFor(String action) {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        // Robolectric's package manager resolves no intent until a ResolveInfo is registered for
        // it.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(action), camera);
    }

    /** Hands the picked file back to the request that the command started, then confirms it. */
    private void returnAndConfirm(int requestCode, File picked) {
        // Fails if the command started a different request. Otherwise it delivers RESULT_OK with
        // the file URI as data and presses the positive button of the newest dialog, which the
        // result is expected to open.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for background work (the compressor) whose result comes back on the main thread. */
    private void awaitUrl(String prefix) throws InterruptedException {
        // Up to 200 rounds of 25 ms, about 5 seconds. On a timeout it returns without failing, and
        // the caller's next assertion reports the missing URL.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String url : page.urls) {
                if (url.startsWith(prefix)) {
                    return;
                }
            }
            Thread.sleep(25);
        }
    }

    /** The video's size as the media framework would report it. */
    private static void videoSize(File video, int height, int width) {
        // The shadow retriever answers only for this exact path string, so the code under test
        // must open the video by the same path.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(height));
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(width));
    }

    private void assertAsked(String permission, int requestCode) {
        // Only the most recent request is checked, and it must ask for exactly one permission.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{permission}, request.requestedPermissions);
        assertEquals(requestCode, request.requestCode);
    }

    @Test
    public void convertdateAnswersTheLocalTimeInUtc() {
        // In GMT+02:00 the input is read as local time, so 03:04:05 local is answered as 01:04:05
        // UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
        send("convertdate>>>2020-01-02T03:04:05");
        assertEquals("javascript:converteddate('2020-01-02T01:04:05')", lastUrl());
    }

    @Test
    public void convertedDateNormalReadsTheTimeAsUtc() {
        // Here the input is read as UTC and answered as Date.toString in the default zone, so
        // 03:04:05 UTC shows as 05:04:05 GMT+02:00.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
        send("ConvertedDateNormal>>>2020-01-02T03:04:05");
        assertEquals("javascript:convertdatenormal('Thu Jan 02 05:04:05 GMT+02:00 2020')", lastUrl());
    }

    @Test
    public void getDeviceIdSendsAnIdAndThePushToken() {
        MainActivity.deviceToken = "token-7";
        send("GetDeviceId");
        // Exactly two calls in this order: first an id of 36 hex digits and dashes, then the
        // static deviceToken passed through unchanged.
        assertEquals(2, page.urls.size());
        assertTrue(page.urls.get(0).matches("javascript:setdeviceid\\('[0-9a-f-]{36}'\\)"));
        assertEquals("javascript:setDeviceToken('token-7')", page.urls.get(1));
    }

    @Test
    public void deviceUtilsIdDiffersBetweenDevices() {
        // Two different ANDROID_ID values must give two different ids, so the id has to depend on
        // that setting.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "1a2b3c4d");
        String first = DeviceUtils.getDeviceId(activity);
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "5e6f7a8b");
        assertNotEquals(first, DeviceUtils.getDeviceId(activity));
    }

    @Test
    public void selectedmessageIdKeepsTheId() {
        send("selectedmessageId>>>m-42");
        // The id is expected in the static field lastDownloadUrl.
        assertEquals("m-42", MainActivity.lastDownloadUrl);
    }

    @Test
    public void copyTextPutsTheTextOnTheClipboard() {
        send("CopyText>>>hello there");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello there", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void openXstreamWithoutTheAppOpensItsStorePage() {
        // Robolectric has no other apps installed, so the command is expected to fall back to an
        // ACTION_VIEW intent on the market URI.
        send("OpenXstream");
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.bsm.bww_android", intent.getDataString());
    }

    @Test
    public void openinbrowserAddsTheSchemeToABareAddress() {
        send("openinbrowser>>>example.com/page");
        List<String> opened = new ArrayList<>();
        // All started intents are drained, since the command may start more than one; only the
        // scheme-prefixed address has to be among them.
        for (Intent intent = nextStarted(); intent != null; intent = nextStarted()) {
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            opened.add(intent.getDataString());
        }
        assertTrue(opened.contains("http://example.com/page"));
    }

    @Test
    public void openinbrowserStartsOneBrowser() {
        // An address that already has a scheme starts exactly one intent, with its data left as
        // sent.
        send("openinbrowser>>>https://example.com/page");
        assertEquals("https://example.com/page", nextStarted().getDataString());
        assertNull(nextStarted());
    }

    @Test
    public void makeCallByPhoneWithoutPermissionAsksForIt() {
        // No permission is granted by default, so the command must request CALL_PHONE with code
        // 121 instead of dialing.
        send("MakeCallByPhone>>>5551234");
        assertAsked(Manifest.permission.CALL_PHONE, 121);
    }

    @Test
    public void calltothisnumberDials() {
        // This command starts ACTION_CALL directly, with the number as a tel: URI.
        send("Calltothisnumber>>>5551234");
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_CALL, intent.getAction());
        assertEquals("tel:5551234", intent.getDataString());
    }

    @Test
    public void openMailOffersTheMailApps() {
        // The SENDTO intent is wrapped in a chooser, and the address travels as the
        // scheme-specific part of a mailto URI.
        send("openMail>>>someone@example.com");
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("someone@example.com", mail.getData().getSchemeSpecificPart());
    }

    @Test
    public void shareConferenceSharesTheTextWithLineBreaks() {
        // "@@@" in the text marks a line break, so "Join us@@@at 10" is shared as two lines.
        send("ShareConference>>>Join us@@@at 10");
        Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Join us\nat 10", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void startRecordingAudioWithoutPermissionAsksForRecordAudio() {
        send("StartRecordingAudio");
        // Without RECORD_AUDIO, the command asks for it with code 1 and does not begin recording.
        assertAsked(Manifest.permission.RECORD_AUDIO, 1);
        assertFalse(activity.isRecording);
    }

    @Test
    public void recordingStartsAndStopsWithTheScreenKeptOn() {
        grant(Manifest.permission.RECORD_AUDIO);
        send("StartRecordingAudio");
        // The recording path lies under the BMP folder of external storage. The mask isolates
        // FLAG_KEEP_SCREEN_ON from the other window flags.
        assertTrue(activity.isRecording);
        assertTrue(activity.recordedAudioPath.startsWith(new File(Environment.getExternalStorageDirectory(), "BMP").getPath()));
        int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        assertEquals(keepOn, activity.getWindow().getAttributes().flags & keepOn);

        // Stopaudiorecord must clear both isRecording and the keep-screen-on bit.
        send("Stopaudiorecord");
        assertFalse(activity.isRecording);
        assertEquals(0, activity.getWindow().getAttributes().flags & keepOn);
    }

    @Test
    public void attachAudioAddsTheRecordingToTheMessage() throws Exception {
        File file = writeFile(new File(Environment.getExternalStorageDirectory(), "BMP/Audio_1.mp3"), 3000);
        activity.recordedAudioPath = file.getPath();
        send("AttachAudio>>>1>>>2>>>3>>>compose");
        // Expected shape: type, path, the unquoted false, a size string and the file name. The
        // page name compose leads to AddAttachment.
        assertEquals("javascript:AddAttachment('AUDIO','" + file.getPath() + "',false, '2','Audio_1.mp3')", lastUrl());
    }

    @Test
    public void attachAudioForwardAddsItAsIntroAttachment() throws Exception {
        File file = writeFile(new File(Environment.getExternalStorageDirectory(), "BMP/Audio_2.mp3"), 1024);
        activity.recordedAudioPath = file.getPath();
        send("AttachAudio>>>1>>>2>>>3>>>forward");
        // The page name forward leads to addIntroAttachment instead, with '1' in the size slot for
        // this 1024-byte file.
        assertEquals("javascript:addIntroAttachment('AUDIO','" + file.getPath() + "',false, '1','Audio_2.mp3')", lastUrl());
    }

    @Test
    public void playaudioinNativePlaysAPresentFileAndTellsThePageWhenItEnds() throws Exception {
        writeFile(new File(Environment.getExternalStorageDirectory(), "BMP/Attachments/note.mp3"), 100);
        // The file sits where a downloaded copy would be, BMP/Attachments plus the URL's last path
        // part, so no download is needed. The shadow player reports a 2000 ms track.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        send("playaudioinNative>>>https://media.example/Media/note.mp3>>>m-1");
        assertTrue(MainActivity.mediaPlayer.isPlaying());
        assertTrue(activity.audioActive);

        // Advancing 3 seconds passes the 2000 ms end. Completion then reports the item id to the
        // page and resets currentPlayingId to empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(page.urls.contains("javascript:stopcurrentPlayItem('m-1');"));
        assertEquals("", MainActivity.currentPlayingId);
    }

    @Test
    public void attachVideoOrImageWithoutStorageAsksToReadIt() {
        send("AttachVideoOrImage>>>1>>>2>>>3>>>message_new");
        // Without storage permission, the command requests READ_EXTERNAL_STORAGE with code 24.
        assertAsked(Manifest.permission.READ_EXTERNAL_STORAGE, 24);
    }

    @Test
    public void selectPdfFromGalleryOpensThePickerWithRequestCode4() {
        send("SelectPDFFromGallery>>>1>>>2>>>3>>>view_message");
        // The picker is started for a result with code 4; the actual pick intent is wrapped in
        // EXTRA_INTENT.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(4, started.requestCode);
        Intent pick = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", pick.getType());
    }

    @Test
    public void showAttachedImageOpensTheSliderAtTheSelectedImage() {
        send("ShowAttachedImage>>>{\"images\":[\"a.jpg\",\"b.jpg\"],\"selectedindex\":1}");
        Intent intent = nextStarted();
        assertEquals(ImageSliderActivity.class.getName(), intent.getComponent().getClassName());
        // The images array is passed on as its JSON text in the URL extra. selectedindex becomes
        // the int extra Index, and the default of -1 would show if it were missing.
        assertEquals("[\"a.jpg\",\"b.jpg\"]", intent.getStringExtra("URL"));
        assertEquals(1, intent.getIntExtra("Index", -1));
    }

    @Test
    public void playAttachedVideoOpensTheFirstLink() {
        // The argument is split at the comma, and only the first link is opened, as Video.
        send("PlayAttachedVideo>>>https://media.example/v.mp4,https://media.example/v.jpg");
        Intent intent = nextStarted();
        assertEquals(ViewAttachmentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Video", intent.getStringExtra("Type"));
        assertEquals("https://media.example/v.mp4", intent.getStringExtra("URL"));
    }

    @Test
    public void viewProfilePicShowsADownloadedPicture() throws Exception {
        // A local copy named after the URL's last path part is placed in BMP/Attachments
        // beforehand.
        writeFile(new File(Environment.getExternalStorageDirectory(), "BMP/Attachments/me.jpg"), 10);
        send("ViewProfilePic>>>https://media.example/Profile/me.jpg");
        Intent intent = nextStarted();
        assertEquals(ViewAttachmentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Image", intent.getStringExtra("Type"));
    }

    @Test
    public void composeThemesSwitchTheKeyboardMode() {
        send("ComposeMessageTheme");
        // SOFT_INPUT_MASK_ADJUST isolates the adjust bits, so the comparison ignores other
        // softInputMode flags.
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN,
                activity.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST);
        send("ComposeThemeRevert");
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE,
                activity.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST);
    }

    @Test
    public void clearNotificationRemovesShownNotifications() {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Activity.NOTIFICATION_SERVICE);
        // Any posted notification counts, here id 5; after the command, the shadow manager must
        // list none.
        manager.notify(5, new Notification());
        send("clearNotification");
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void clearLocalStorageEmptiesTheAppFolder() throws Exception {
        File bmp = new File(Environment.getExternalStorageDirectory(), "BMP");
        writeFile(new File(bmp, "Attachments/old.jpg"), 10);
        send("clearLocalStorage");
        // The BMP folder itself must remain as an empty directory, with the nested Attachments
        // folder gone, and the page gets a toast call.
        assertTrue(bmp.isDirectory());
        assertEquals(0, bmp.list().length);
        assertEquals("javascript:ShowToast('Storage cleared successfully')", lastUrl());
    }

    @Test
    public void checkAllAttachmentsExistsReaddsOnlyFilesStillPresent() throws Exception {
        File audio = writeFile(new File(Environment.getExternalStorageDirectory(), "BMP/a.mp3"), 10);
        String list = "{\"AttachmentsList\":["
                + "{\"url\":\"" + audio.getPath() + "\",\"type\":\"AUDIO\",\"MediaSize\":\"1\",\"FileName\":\"a.mp3\"},"
                + "{\"url\":\"/missing/v.mp4\",\"type\":\"VIDEO\",\"MediaSize\":\"9\",\"FileName\":\"v.mp4\"}]}";
        send("checkAllAttachmentsExists>>>" + list);
        // Of the two entries, only the one whose url exists on disk is re-added, so exactly one
        // URL is loaded. The re-add call carries an extra trailing empty argument.
        assertEquals(1, page.urls.size());
        assertEquals("javascript:AddAttachment('AUDIO','" + audio.getPath() + "',false, '1','a.mp3','')", lastUrl());
    }

    @Test
    public void cameraVideoComesBackCompressedAndAttached() throws Exception {
        grant(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        installCameraFor(MediaStore.ACTION_VIDEO_CAPTURE);
        File video = writeFile(new File(Environment.getExternalStorageDirectory(), "DCIM/clip.mp4"), 5000);
        send("LaunchCameraforVideo>>>1>>>2>>>3>>>message_new");
        returnAndConfirm(101, video);

        // Camera capture uses request code 101, and the compressed result arrives from background
        // work. Its generated Video_ name is therefore matched by pattern.
        awaitUrl("javascript:AddAttachment('VIDEO'");
        String url = lastUrl();
        assertTrue(url, url.matches("javascript:AddAttachment\\('VIDEO','.*/Video_[^']*\\.mp4',false, '4','Video_[^']*\\.mp4'\\)"));
    }

    @Test
    public void smallIntroVideoFromTheGalleryIsAddedAsItIs() throws Exception {
        File video = writeFile(new File(Environment.getExternalStorageDirectory(), "Movies/intro.mp4"), 4096);
        // 640x480 at 4096 bytes is added unchanged. The size argument is the length in KiB by
        // integer division: 4096 / 1024 = 4.
        videoSize(video, 480, 640);
        send("SelectIntroVideo");
        returnAndConfirm(104, video);
        assertEquals("javascript:addIntroAttachment('Video','" + video.getPath() + "',false, '4','intro.mp4')", lastUrl());
    }

    @Test
    public void largeIntroVideoFromTheGalleryIsCompressedFirst() throws Exception {
        File video = new File(Environment.getExternalStorageDirectory(), "Movies/big.mp4");
        video.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(video, "rw")) {
            // setLength gives a 20480001-byte file without writing its content, one byte over
            // 20000 KiB (20480000 bytes).
            out.setLength(20480001);
        }
        videoSize(video, 720, 1280);
        send("SelectIntroVideo");
        returnAndConfirm(104, video);

        awaitUrl("javascript:addIntroAttachment('Video'");
        String url = lastUrl();
        // The compressed output is expected with size '20000' and a generated Video_ name.
        assertTrue(url, url.matches("javascript:addIntroAttachment\\('Video','.*/Video_[^']*\\.mp4',false, '20000','Video_[^']*\\.mp4'\\)"));
    }

    @Test
    public void galleryImageComesBackAndIsAttachedWithAThumbnail() throws Exception {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File image = new File(Environment.getExternalStorageDirectory(), "Pictures/p.jpg");
        image.getParentFile().mkdirs();
        // A real JPEG is written so that the code under test can decode it for the thumbnail. Only
        // the prefix before the size is checked, because the Base64 thumbnail follows.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        MainActivity.saveBitmapAsJpeg(bitmap, image.getPath());
        send("AttachVideoOrImage>>>1>>>2>>>3>>>message_new");
        returnAndConfirm(2, image);
        assertTrue(lastUrl(), lastUrl().startsWith("javascript:AddAttachment('IMAGE','" + image.getPath() + "',false, '"));
    }

    /**
     * A real 40x30 JPEG written with the app's own saveBitmapAsJpeg, so that image decoding in the
     * code under test succeeds.
     */
    private static File jpeg(String path) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        MainActivity.saveBitmapAsJpeg(android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888), file.getPath());
        return file;
    }

    /** The page reads the image's path and name unchanged, and its Base64 on one line. */
    private void assertImageAttached(File image) throws Exception {
        // The indices follow jsArgs order: 0 type, 1 path, 2 size, 3 name and 4 Base64. The
        // unquoted false is not counted.
        List<String> args = jsArgs(lastUrl());
        assertEquals(image.getPath(), args.get(1));
        assertEquals(image.getName(), args.get(3));
        assertFalse(lastUrl(), args.get(4).contains("\n"));
    }

    @Test
    public void cameraPhotoWithAQuoteInItsNameIsAttachedUnchanged() throws Exception {
        File photo = jpeg("DCIM/it's.jpg");
        activity.attachmentPath = photo.getPath();
        MainActivity.pageName = "message_new";
        // Request 333 is delivered directly, with attachmentPath and pageName set beforehand. A
        // quote in the name would end the JavaScript literal early if it reached the URL
        // unescaped.
        activity.onActivityResult(333, Activity.RESULT_OK, null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertImageAttached(photo);
    }

    @Test
    public void imageWithAQuoteInItsNameIsAttachedUnchangedThroughTheDialogListener() throws Exception {
        File image = jpeg("Pictures/it's.jpg");
        MainActivity.pageName = "message_new";
        // The dialog listener is called directly, with a null dialog and button 0, and no dialog
        // is shown.
        new ImageAttachDialogClickListener(activity, image).onClick(null, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertImageAttached(image);
    }

    @Test
    public void galleryImageWithAPercentInItsNameIsAttachedUnchanged() throws Exception {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A javascript: URL is percent-decoded before it runs, so %27 in the name must reach the
        // page as those three characters and not turn into a quote.
        File image = jpeg("Download/a%27b.jpg");
        send("AttachVideoOrImage>>>1>>>2>>>3>>>message_new");
        returnAndConfirm(2, image);
        assertImageAttached(image);
    }

    @Test
    public void introVideoWithAPercentInItsNameIsAddedUnchanged() throws Exception {
        File video = writeFile(new File(Environment.getExternalStorageDirectory(), "Movies/a%27b.mp4"), 4096);
        videoSize(video, 480, 640);
        send("SelectIntroVideo");
        returnAndConfirm(104, video);
        // All four quoted arguments must match exactly and in order, the name still reading
        // a%27b.mp4.
        assertEquals(java.util.Arrays.asList("Video", video.getPath(), "4", "a%27b.mp4"), jsArgs(lastUrl()));
    }

    @Test
    public void playRecordedAudioPlaysTheRecordingUntilItEnds() throws Exception {
        File file = writeFile(new File(Environment.getExternalStorageDirectory(), "BMP/Audio_3.mp3"), 100);
        activity.recordedAudioPath = file.getPath();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        send("PlayRecordedAudio");
        assertTrue(MainActivity.mediaPlayer.isPlaying());
        assertTrue(activity.audioActive);

        // Passing the 2000 ms end makes the page's last call playAudio. It also leaves the static
        // player null and audioActive false.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("javascript:playAudio();", lastUrl());
        assertEquals(null, MainActivity.mediaPlayer);
        assertFalse(activity.audioActive);
    }

    @Test
    public void pausedAttachmentAudioResumesWhenTheSameItemIsAskedAgain() throws Exception {
        writeFile(new File(Environment.getExternalStorageDirectory(), "BMP/Attachments/n.mp3"), 100);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        send("playaudioinNative>>>https://media.example/Media/n.mp3>>>m-2");
        send("pauseaudioinNative");
        assertFalse(MainActivity.mediaPlayer.isPlaying());
        assertFalse(activity.audioActive);

        // After a pause, the same URL and id must leave the player playing and audioActive true
        // again; the 60 s track cannot end meanwhile.
        send("playaudioinNative>>>https://media.example/Media/n.mp3>>>m-2");
        assertTrue(MainActivity.mediaPlayer.isPlaying());
        assertTrue(activity.audioActive);
    }

    /** A local media server whose every /Media/ file is 300 bytes. */
    private static com.sun.net.httpserver.HttpServer serveMedia() throws java.io.IOException {
        // Port 0 lets the system choose a free port, which is read back through getAddress. The
        // handler declares 300 bytes and sends them.
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/Media/", exchange -> {
            exchange.sendResponseHeaders(200, 300);
            exchange.getResponseBody().write(new byte[300]);
            exchange.close();
        });
        server.start();
        return server;
    }

    /** Waits until the attachment is downloaded and the progress dialog is gone. */
    private File awaitDownload(String name) throws InterruptedException {
        File file = new File(Environment.getExternalStorageDirectory(), "BMP/Attachments/" + name);
        // Waits until all 300 bytes are written and the dialog has closed, up to 200 rounds of 25
        // ms. It returns the file either way, so the caller's assertion reports a timeout.
        for (int i = 0; i < 200 && !(file.length() == 300 && !activity.progressDialog.isShowing()); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return file;
    }

    @Test
    public void playaudioinNativeDownloadsAMissingFileThenPlaysIt() throws Exception {
        com.sun.net.httpserver.HttpServer server = serveMedia();
        try {
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
            // No local copy exists, so the command first downloads from the local server. Once the
            // 1000 ms track ends, the page gets the stop call for m-3.
            send("playaudioinNative>>>http://127.0.0.1:" + server.getAddress().getPort() + "/Media/d.mp3>>>m-3");
            assertEquals(300, awaitDownload("d.mp3").length());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals("javascript:stopcurrentPlayItem('m-3');", lastUrl());
        } finally {
            server.stop(0);
        }
    }

    /** The last stopcurrentPlayItem call the page was given. */
    private String lastStop() {
        // The last matching URL wins; the result is null if none matches.
        String stop = null;
        for (String url : page.urls) {
            stop = url.startsWith("javascript:stopcurrentPlayItem(") ? url : stop;
        }
        return stop;
    }

    @Test
    public void stoppedItemReachesThePageAsSentWhenAPresentFileEndsOrIsReplaced() throws Exception {
        writeFile(new File(Environment.getExternalStorageDirectory(), "BMP/Attachments/q.mp3"), 100);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // The quote in each id checks escaping. First case: the present file plays to its end, and
        // the stop call carries the id exactly.
        send("playaudioinNative>>>https://media.example/Media/q.mp3>>>it's 1");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(java.util.Arrays.asList("it's 1"), jsArgs(lastStop()));

        // Second case: a pause and a resume of the same item, then the end of the track, still
        // report that item's id.
        send("playaudioinNative>>>https://media.example/Media/q.mp3>>>it's 2");
        send("pauseaudioinNative");
        send("playaudioinNative>>>https://media.example/Media/q.mp3>>>it's 2");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(java.util.Arrays.asList("it's 2"), jsArgs(lastStop()));

        send("playaudioinNative>>>https://media.example/Media/q.mp3>>>it's 3");
        // Third case: a new request while it's 3 is playing must report it's 3 as stopped at once,
        // before any idling.
        send("playaudioinNative>>>https://media.example/Media/q.mp3>>>m-4");
        assertEquals(java.util.Arrays.asList("it's 3"), jsArgs(lastStop()));
    }

    @Test
    public void stoppedItemReachesThePageAsSentWhenADownloadedFileEndsOrReplacesIt() throws Exception {
        writeFile(new File(Environment.getExternalStorageDirectory(), "BMP/Attachments/p.mp3"), 100);
        com.sun.net.httpserver.HttpServer server = serveMedia();
        try {
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
            send("playaudioinNative>>>https://media.example/Media/p.mp3>>>it's 5");
            // A download request for it's 6 stops it's 5, which is playing from a local copy.
            // After the download and the 1000 ms track, it's 6 is reported as stopped.
            send("playaudioinNative>>>http://127.0.0.1:" + server.getAddress().getPort() + "/Media/e.mp3>>>it's 6");
            assertEquals(java.util.Arrays.asList("it's 5"), jsArgs(lastStop()));
            awaitDownload("e.mp3");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(java.util.Arrays.asList("it's 6"), jsArgs(lastStop()));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void cameraPhotoComesBackAndIsAttachedWithAThumbnail() throws Exception {
        grant(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        installCameraFor(MediaStore.ACTION_IMAGE_CAPTURE);
        send("LaunchCameraforImage>>>1>>>2>>>3>>>message_new");
        // peek leaves the request queued for returnAndConfirm to take. The capture's output URI
        // must use the app's own provider authority.
        ShadowActivity.IntentForResult started = shadowOf(activity).peekNextStartedActivityForResult();
        // attachmentPath names the file the camera is meant to write, and the test fills that file
        // itself.
        Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.dorvifen.bmp.provider", output.getAuthority());
        File photo = new File(activity.attachmentPath);
        MainActivity.saveBitmapAsJpeg(android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888), photo.getPath());

        returnAndConfirm(333, photo);
        assertTrue(lastUrl(), lastUrl().startsWith("javascript:AddAttachment('IMAGE','" + photo.getPath() + "',false, '"));
        assertEquals("message_new", MainActivity.pageName);
    }

    @Test
    public void stopRecordingAudioEndsTheRecording() {
        grant(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        send("StartRecordingAudio");
        assertTrue(activity.isRecording);
        // StopRecordingAudio must also set the static recordingTimer to null and clear the
        // keep-screen-on bit.
        send("StopRecordingAudio");
        assertFalse(activity.isRecording);
        assertEquals(null, MainActivity.recordingTimer);
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void stopRecordedAudioStopsThePlayback() throws Exception {
        activity.recordedAudioPath = writeFile(new File(Environment.getExternalStorageDirectory(), "BMP/Audio_4.mp3"), 100).getPath();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        send("PlayRecordedAudio");
        assertTrue(MainActivity.mediaPlayer.isPlaying());
        // StopRecordedAudio leaves the static player set but not playing, and clears audioActive
        // and the keep-screen-on bit.
        send("StopRecordedAudio");
        assertFalse(MainActivity.mediaPlayer.isPlaying());
        assertFalse(activity.audioActive);
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void audioManagerOnAndOffMarkTheAudioActive() {
        send("AudioManagerOn");
        assertTrue(activity.audioActive);
        send("AudioManagerOff");
        assertFalse(activity.audioActive);
    }

    @Test
    public void openAttachmentOpensTheViewerWithTheType() {
        send("OpenAttachment>>>Image");
        Intent intent = nextStarted();
        assertEquals(ViewAttachmentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Image", intent.getStringExtra("Type"));
        // Only the https prefix of the URL extra is checked.
        assertTrue(intent.getStringExtra("URL").startsWith("https://"));
    }

    @Test
    public void openPdfFromGalleryOnlyLogs() {
        send("OpenPDFFromGallery");
        // The command's only effect is a "run: " log under the VoiceActivity tag: no activity
        // starts and the page gets no URL.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("VoiceActivity");
        assertEquals("run: ", logs.get(logs.size() - 1).msg);
        assertEquals(null, nextStarted());
        assertTrue(page.urls.isEmpty());
    }

    @Test
    public void openPrimeOpensTheSite() {
        send("OpenPrime");
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://www.company.example", intent.getDataString());
    }

    @Test
    public void recordedIntroVideoComesBackAndIsAdded() throws Exception {
        installCameraFor(MediaStore.ACTION_VIDEO_CAPTURE);
        File video = writeFile(new File(Environment.getExternalStorageDirectory(), "DCIM/intro.mp4"), 2048);
        videoSize(video, 480, 640);
        send("RecordIntroVideo");
        // Recording an intro uses request code 105. Like a small gallery pick, the file is added
        // unchanged, with 2048 / 1024 = 2 as its size.
        returnAndConfirm(105, video);
        assertEquals("javascript:addIntroAttachment('Video','" + video.getPath() + "',false, '2','intro.mp4')", lastUrl());
    }

    @Test
    public void showStorageDataShowsItInAPopupThatATapCloses() {
        send("show_storage_data>>>12 MB used");
        // Robolectric keeps the newest PopupWindow on the application's shadow. Its content view
        // is the TextView itself, and clicking it dismisses the popup.
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        TextView text = (TextView) popup.getContentView();
        assertEquals("12 MB used", text.getText().toString());
        text.performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void appExitMovesToBackAndEndsTheProcess() {
        // A one-element array, so that the anonymous security manager can write the exit code into
        // it.
        int[] status = {0};
        SecurityManager previous = System.getSecurityManager();
        // System.exit would end the test JVM: a security manager (Java 17) records and refuses it.
        System.setSecurityManager(new SecurityManager() {
            // Left empty so that every other permission check passes; only exit is refused.
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit");
            }
        });
        try {
            send("AppExit");
        } finally {
            // Restored in finally, so a failure cannot leave later tests running under this
            // manager.
            System.setSecurityManager(previous);
        }
        // All three effects must happen: the task moved to back, the process killed as
        // ShadowProcess records it, and exit asked with status 1.
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertEquals(1, status[0]);
    }
}
