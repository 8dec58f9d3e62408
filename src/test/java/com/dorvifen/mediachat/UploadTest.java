/*
 * Drives MainActivity and its video and image screens through bridge commands, activity results
 * and dialog buttons that start uploads. Each test then checks two things: the bytes AwsStandIn
 * received, and the javascript: URLs the activity loaded into the replaced web view. Each test
 * sets the static state it needs (page name, page data, recorded paths) and triggers one flow. It
 * then polls with waitFor, because transfers run on the SDK's own threads while their callbacks
 * arrive through the main looper. One AwsStandIn is shared by every test; refuse and stall switch
 * its replies, so setup and teardown reset them.
 */
package com.dorvifen.mediachat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferNetworkLossHandler;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import com.dorvifen.stubs.aws.AwsStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

/**
 * Uploads started from the page's bridge commands on MainActivity. The real AWS SDK uploads to the
 * local Cognito/S3 stand-in, which it reaches through the region file and trust store.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    /**
     * Static so that one server serves every test in the class; it is started lazily by the first
     * startMain call, not once per test.
     */
    private static AwsStandIn aws;
    /**
     * Key prefix under which AwsStandIn files most uploads; the bucket and folder are part of each
     * stored key, so a file named x.mp3 is looked up as MEDIA + "x.mp3".
     */
    private static final String MEDIA = "/example-media-bucket/Media/";

    private MainActivity activity;
    private MainActivity.JavaScriptBridge bridge;
    private BridgeCommandsTest.PageView page;

    @Before
    public void startMain() throws Exception {
        if (aws == null) {
            aws = AwsStandIn.start();
        }
        // RegionUtils.init() reloads the SDK's region metadata, and it runs after use() so that
        // the reload sees whatever use() prepared.
        aws.use();
        com.amazonaws.regions.RegionUtils.init();
        // Because the server is shared, any refuse or stall switch a previous test left on is
        // cleared before the activity is built.
        aws.refuse(false);
        aws.stall(false);
        // These fields are static on MainActivity and outlive each activity instance, so they are
        // emptied before a new one is set up.
        MainActivity.pendingMessages.clear();
        MainActivity.sentMessages.clear();
        MainActivity.dialedNumber = "";
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Read while MainActivity.webView is still the view the activity registered the "Android"
        // interface on, that is, before the swap below.
        bridge = (MainActivity.JavaScriptBridge) shadowOf(MainActivity.webView).getJavascriptInterface("Android");
        page = new BridgeCommandsTest.PageView(activity);
        // From here on, the javascript: URLs the activity loads are recorded in page.urls, which
        // calls() searches.
        MainActivity.webView = page;
    }

    @After
    public void release() {
        // Cleared again here so a test that fails while stalled does not leave the shared server
        // holding its replies for the next test.
        aws.stall(false);
        // Several tests set these statics; they are reset so that a later test does not inherit a
        // view_message page or its fields.
        MainActivity.pageName = "";
        MainActivity.pageData = "";
    }

    /**
     * Writes content as UTF-8 into the activity's cache dir and returns the file; an existing file
     * of that name is overwritten, so each test picks its own names.
     */
    private File file(String name, String content) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    /**
     * Polls up to 600 rounds, draining the main looper and sleeping 25 ms each, so the wait lasts
     * about 15 s at most. The final idle delivers callbacks posted during the last sleep. If the
     * condition never held, the assert fails the test.
     */
    private static void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Returns, in load order, every recorded URL that calls the given page function; matching up
     * to "(" keeps a name from also matching longer names that start with it.
     */
    private List<String> calls(String function) {
        List<String> found = new ArrayList<>();
        for (String url : page.urls) {
            if (url.startsWith("javascript:" + function + "(")) {
                found.add(url);
            }
        }
        return found;
    }

    /**
     * One AttachmentsList entry as the bridge commands read it: url holds a local path and
     * isUploaded is false, so the flow must upload the file and rewrite both.
     */
    private static JSONObject attachment(File file) throws Exception {
        return new JSONObject().put("url", file.getAbsolutePath()).put("FileName", file.getName())
                .put("type", "AUDIO").put("MediaSize", "1").put("isUploaded", false);
    }

    @Test
    public void sendAudioAttachmentUploadsTheRecordedNote() throws Exception {
        File note = file("note_send.mp3", "recorded voice note");
        // The send command reads the note from this field, not from its arguments.
        activity.recordedAudioPath = note.getAbsolutePath();

        bridge.performClick("SendAudioAttachment");

        // Waits for the stored object first, since the upload completes off the main thread and
        // the toast only after it.
        waitFor(() -> aws.objects().containsKey(MEDIA + note.getName()));
        assertArrayEquals("recorded voice note".getBytes(StandardCharsets.UTF_8), aws.objects().get(MEDIA + note.getName()));
        assertFalse(calls("showUploadingAttachment").isEmpty());
        // The first progress report is sent before any bytes move, so it carries a progress of 0.
        assertTrue(BridgeCommandsTest.jsArgs(calls("addnumberofprogress").get(0)).get(0).contains("\"progress\":0"));
        waitFor(() -> "File has been uploaded successfully".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void uploadAllAttachmentsSendsTheMessageWithItsUrlsAfterTheLastUpload() throws Exception {
        File first = file("all_one.mp3", "first attachment");
        File second = file("all_two.mp3", "second attachment, longer");
        JSONObject message = new JSONObject().put("Subject", "Weekly news")
                .put("AttachmentsList", new JSONArray().put(attachment(first)).put(attachment(second)));

        // This command separates its fields with ">>>>" (four characters), unlike the ">>>" used
        // by the other commands.
        bridge.performClick("UploadAllAttachments>>>>" + message + ">>>>5551234");

        waitFor(() -> !calls("SendMailWithAttachments").isEmpty());
        // Two files upload but only one send is expected: the message goes out after the last
        // upload, not once per file.
        assertEquals(1, calls("SendMailWithAttachments").size());
        JSONObject sent = new JSONObject(BridgeCommandsTest.jsArgs(calls("SendMailWithAttachments").get(0)).get(0));
        assertEquals("Weekly news", sent.getString("Subject"));
        JSONArray list = sent.getJSONArray("AttachmentsList");
        for (int i = 0; i < 2; i++) {
            String name = list.getJSONObject(i).getString("FileName");
            // Each local path has been replaced by the media URL followed by the file's own name.
            assertEquals("https://media-storage.example/Media/" + name, list.getJSONObject(i).getString("url"));
            assertTrue(list.getJSONObject(i).getBoolean("isUploaded"));
        }
        assertArrayEquals("first attachment".getBytes(StandardCharsets.UTF_8), aws.objects().get(MEDIA + first.getName()));
        assertArrayEquals("second attachment, longer".getBytes(StandardCharsets.UTF_8), aws.objects().get(MEDIA + second.getName()));
        // The message is taken off pendingMessages once it has been sent.
        assertTrue(MainActivity.pendingMessages.isEmpty());
        // The first progress call carries the message's subject.
        assertTrue(calls("addnumberofprogress").get(0).contains("Weekly news"));
    }

    @Test
    public void uploadIntroAttachmentsForwardsTheMessageWithItsUrls() throws Exception {
        File intro = file("intro_clip.mp4", "intro video bytes");
        JSONObject message = new JSONObject().put("Subject", "Intro").put("OriginalVideoPresent", false)
                .put("AttachmentsList", new JSONArray().put(attachment(intro)));

        bridge.performClick("UploadIntroAttachments>>>" + message);

        waitFor(() -> !calls("ForwardMailWithAttachments").isEmpty());
        JSONObject sent = new JSONObject(BridgeCommandsTest.jsArgs(calls("ForwardMailWithAttachments").get(0)).get(0));
        assertEquals("https://example-media.example/Media/" + intro.getName(),
                sent.getJSONArray("AttachmentsList").getJSONObject(0).getString("url"));
        assertArrayEquals("intro video bytes".getBytes(StandardCharsets.UTF_8), aws.objects().get(MEDIA + intro.getName()));
        // Forwarding leaves sentMessages untouched.
        assertTrue(MainActivity.sentMessages.isEmpty());
    }

    /**
     * A failed message as the page hands it back for resending. uuid names its outbox row and
     * Attachments holds the file to upload again. original_id picks the path: a non-empty value
     * gives uploadResentMedia, as in the next test, and an empty one gives
     * ResendMailWithAttachments.
     */
    private static JSONObject failedMessage(String originalId, File file) throws Exception {
        return new JSONObject().put("Subject", "Re: plan").put("BodyText", "see attached").put("RecipientId", "r-9")
                .put("DoNotReply", "false").put("IsReplyAll", "true").put("original_id", originalId).put("uuid", "u-42")
                .put("Attachments", new JSONArray().put(attachment(file)));
    }

    @Test
    public void resendFailedReplyUploadsUnderAUniqueNameAndReportsTheResentMedia() throws Exception {
        File file = file("reply_note.mp3", "reply bytes");

        bridge.performClick("ResendFailedMessages>>>" + failedMessage("77", file));

        // Both calls are made inside performClick, before any upload ends, so they are checked
        // without waiting.
        assertEquals("javascript:ChangeFromFailedToSending('u-42')", calls("ChangeFromFailedToSending").get(0));
        assertFalse(calls("calloutboxApi").isEmpty());
        waitFor(() -> !calls("uploadResentMedia").isEmpty());
        String call = calls("uploadResentMedia").get(0);
        // The stored name is the base name plus a generated suffix, so only its shape is matched,
        // and the captured group is then used to find the object.
        Matcher m = Pattern.compile("https://uploads\\.example/Media/(reply_note_[^']+\\.mp3)").matcher(call);
        assertTrue(call, m.find());
        // After the type and a '0', the call ends with the message fields in this order:
        // recipient, subject, body, DoNotReply, IsReplyAll, original_id, uuid.
        assertTrue(call, call.startsWith("javascript:uploadResentMedia('AUDIO', '0', ")
                && call.endsWith("'r-9', 'Re: plan','see attached','false','true','77','u-42')"));
        assertArrayEquals("reply bytes".getBytes(StandardCharsets.UTF_8), aws.objects().get(MEDIA + m.group(1)));
    }

    @Test
    public void resendFailedMessageWithoutOriginalIdResendsTheMailWithUrls() throws Exception {
        File file = file("mail_note.mp3", "mail bytes");

        bridge.performClick("ResendFailedMessages>>>" + failedMessage("", file));

        waitFor(() -> !calls("ResendMailWithAttachments").isEmpty());
        JSONObject mail = new JSONObject(BridgeCommandsTest.jsArgs(calls("ResendMailWithAttachments").get(0)).get(0));
        // Without an original_id, the file keeps its own name in the URL and in the stored key.
        assertEquals("https://uploads.example/Media/mail_note.mp3", mail.getJSONArray("Attachments").getJSONObject(0).getString("url"));
        assertTrue(calls("uploadResentMedia").isEmpty());
        assertArrayEquals("mail bytes".getBytes(StandardCharsets.UTF_8), aws.objects().get(MEDIA + "mail_note.mp3"));
    }

    @Test
    public void resendWithAMissingFileSaysAttachmentNotFound() throws Exception {
        File missing = new File(activity.getCacheDir(), "gone.mp3");

        bridge.performClick("ResendFailedMessages>>>" + failedMessage("", missing));

        // The missing file is caught before anything reaches the page, so the row is not switched
        // to sending and no upload banner appears.
        assertEquals("Attachment not found", ShadowToast.getTextOfLatestToast());
        assertTrue(calls("ChangeFromFailedToSending").isEmpty());
        assertTrue(calls("showUploadingAttachment").isEmpty());
    }

    @Test
    public void clearAllUploadsCancelsThePendingUploadAndTellsThePage() throws Exception {
        // With replies held, the put cannot finish, so the transfer stays IN_PROGRESS long enough
        // to be cancelled.
        aws.stall(true);
        File file = file("stalled.mp3", "never sent");
        JSONObject message = new JSONObject().put("Subject", "Stalled")
                .put("AttachmentsList", new JSONArray().put(attachment(file)));
        bridge.performClick("UploadAllAttachments>>>>" + message + ">>>>g");
        // The UploadId written into the pending message is the TransferUtility id, which is how
        // the test reads the transfer's state.
        int id = MainActivity.pendingMessages.get(0).getJSONArray("AttachmentsList").getJSONObject(0).getInt("UploadId");
        waitFor(() -> activity.transferUtility.getTransferById(id).getState() == TransferState.IN_PROGRESS);

        bridge.performClick("ClearAllUploads");

        assertEquals("javascript:removeFailedSendingMessages()", page.urls.get(page.urls.size() - 1));
        // Cancelling only marks the transfer; it stays PENDING_CANCEL until the SDK's worker acts
        // on it.
        assertEquals(TransferState.PENDING_CANCEL, activity.transferUtility.getTransferById(id).getState());
        // A put already on the wire is let through so that it ends inside this test; one not yet
        // sent is cancelled.
        aws.stall(false);
        // Either end is accepted: the put already reached the server and completes, or the
        // transfer is cancelled.
        waitFor(() -> aws.objects().containsKey(MEDIA + file.getName())
                || activity.transferUtility.getTransferById(id).getState() == TransferState.CANCELED);
        // The pause and idle let the transfer thread and its callbacks finish before teardown and
        // the next test.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void profilePictureFromTheGalleryIsUploadedAndItsUrlGivenToThePage() throws Exception {
        File picked = new File(activity.getCacheDir(), "picked.jpg");
        // Any decodable JPEG will do; its content is only compared with the stored bytes.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        bridge.performClick("UploadProfilePic>>>me>>>Gallery");
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The gallery request is answered with the picked file as though the user had chosen it.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> !calls("UpdateProfileUrl").isEmpty());
        // The picture is saved again under BMP/Attachments before the upload. There must be
        // exactly one file there, and its name and bytes must match both the URL and the stored
        // object.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "BMP/Attachments").listFiles();
        assertEquals(1, saved.length);
        assertEquals("javascript:UpdateProfileUrl('https://uploads.example/Media/" + saved[0].getName() + "')",
                calls("UpdateProfileUrl").get(0));
        assertArrayEquals(Files.readAllBytes(saved[0].toPath()), aws.objects().get(MEDIA + saved[0].getName()));
    }

    @Test
    public void cameraPhotoOnAMessageIsRecompressedAndUploadedAtOnce() throws Exception {
        File photo = new File(activity.getCacheDir(), "photo.jpg");
        MainActivity.saveBitmapAsJpeg(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), photo.getPath());
        activity.attachmentPath = photo.getPath();
        MainActivity.pageName = "view_message";
        // Nine ">>>"-separated fields. Fields 1 and 2 become the to and from arguments of
        // uploadMedia, and fields 7, 6 and 8 follow in that order, as the assertion in the next
        // test shows.
        MainActivity.pageData = "0>>>to-1>>>from-2>>>Subject>>>4>>>Body>>>six>>>seven>>>eight";

        // No data intent is passed; the photo is read from attachmentPath, which was set above.
        activity.onActivityResult(333, Activity.RESULT_OK, null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The outbox call is loaded before the upload ends, so one idle is enough here;
        // uploadMedia needs waitFor.
        assertTrue(calls("AddUploadingMediaToOutbox").get(0).startsWith("javascript:AddUploadingMediaToOutbox('3', '"));
        waitFor(() -> !calls("uploadMedia").isEmpty());
        assertTrue(calls("uploadMedia").get(0).contains("/Media/photo.jpg', 'to-1', 'from-2'"));
        // The file is read after the flow ran, so the comparison uses the recompressed bytes, not
        // the bitmap written above.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), aws.objects().get(MEDIA + "photo.jpg"));
    }

    @Test
    public void videoPreviewOnAMessageUploadsTheRecordingAndReportsIt() throws Exception {
        File video = file("recorded_clip.mp4", "recorded video");
        // Both static paths point at the same file, so whichever one the preview reads, it uploads
        // this content.
        Camera2VideoFragment.outputFilePath = video.getPath();
        Camera2VideoFragment.videoFilePath = video.getPath();
        MainActivity.pageName = "view_message";
        MainActivity.pageData = "0>>>to-1>>>from-2>>>Subject>>>4>>>Body>>>six>>>seven>>>eight";
        VideoPrivew preview = Robolectric.buildActivity(VideoPrivew.class).setup().get();

        preview.findViewById(R.id.upload).performClick();

        String outbox = calls("AddUploadingMediaToOutbox").get(0);
        waitFor(() -> !calls("uploadMedia").isEmpty());
        String done = calls("uploadMedia").get(0);
        assertTrue(done, done.startsWith("javascript:uploadMedia('2', '0', 'https://media-bucket.example/Media/recorded_clip.mp4', 'to-1', 'from-2', '','','seven','six','eight','"));
        // The last argument, from the final ",'" onward, must be identical in the outbox call and
        // the finished upload call.
        assertEquals(outbox.substring(outbox.lastIndexOf(",'")), done.substring(done.lastIndexOf(",'")));
        // This flow stores under /example-media/, not under MEDIA.
        assertArrayEquals("recorded video".getBytes(StandardCharsets.UTF_8), aws.objects().get("/example-media/Media/recorded_clip.mp4"));
    }

    /** Opens a video in VideoPlayerActivity on an open message and confirms its upload. */
    private VideoPlayerActivity uploadFromVideoPlayer(File video) {
        // The shadow retriever returns only metadata that was added for the path, so the player
        // needs both dimensions registered to read the video's size.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "480");
        MainActivity.pageName = "view_message";
        Intent intent = new Intent(activity, VideoPlayerActivity.class).putExtra("VideoPath", video.getPath());
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();

        // OK opens the confirmation dialog, and its positive button starts the upload.
        player.findViewById(R.id.btnOk).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return player;
    }

    @Test
    public void videoPlayerOnAMessageUploadsThePickedVideoWithItsProgress() throws Exception {
        File video = file("picked_clip.mp4", "picked video");
        // The helper sets only pageName, so pageData is set by each caller.
        MainActivity.pageData = "0>>>to-1>>>from-2>>>Subject>>>4>>>Body>>>six>>>seven>>>eight";
        VideoPlayerActivity player = uploadFromVideoPlayer(video);

        // Confirming the upload closes the player.
        assertTrue(player.isFinishing());
        waitFor(() -> !calls("uploadMedia").isEmpty());
        String done = calls("uploadMedia").get(0);
        Matcher m = Pattern.compile("^javascript:uploadMedia\\('2', '0', 'https://uploads\\.example/Media/(picked_clip_[^']+\\.mp4)', 'to-1', 'from-2', '','','seven','six','eight','").matcher(done);
        assertTrue(done, m.find());
        assertTrue(BridgeCommandsTest.jsArgs(calls("addnumberofprogress").get(0)).get(0).contains("\"subject\":\"Subject\""));
        assertArrayEquals("picked video".getBytes(StandardCharsets.UTF_8), aws.objects().get("/example-media/Media/" + m.group(1)));
        // Released explicitly so the player does not outlive the test.
        player.player.release();
    }

    private VideoPlayerActivity player() throws Exception {
        Intent intent = new Intent(activity, VideoPlayerActivity.class).putExtra("VideoPath", file("clip.mp4", "clip").getPath());
        return Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
    }

    /**
     * Writes a 40x30 JPEG, then appends padding zero bytes. This grows the file to a chosen size
     * without changing the image that decodes.
     */
    private File jpeg(String name, int padding) throws Exception {
        File image = new File(activity.getCacheDir(), name);
        MainActivity.saveBitmapAsJpeg(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), image.getPath());
        try (FileOutputStream out = new FileOutputStream(image, true)) {
            out.write(new byte[padding]);
        }
        return image;
    }

    @Test
    public void imagePickedInThePlayerOnANewMessageGoesToThePageAsOneLineOfBase64() throws Exception {
        File image = jpeg("small.jpg", 0);
        MainActivity.pageName = "message_new";
        VideoPlayerActivity player = player();
        // The image comes back as the data of the result, as a picker would return it.
        player.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // NO_WRAP keeps the encoding on one line; it must equal the fifth argument of
        // AddAttachment exactly.
        assertEquals(android.util.Base64.encodeToString(Files.readAllBytes(image.toPath()), android.util.Base64.NO_WRAP),
                BridgeCommandsTest.jsArgs(calls("AddAttachment").get(0)).get(4));
        player.player.release();
    }

    @Test
    public void largeImageConfirmedInThePlayerIsAddedAsItIsWhenItsCopyCannotBeWritten() throws Exception {
        // 1,100,000 bytes of padding push the file past 1 MiB (1,048,576 bytes).
        File image = jpeg("large.jpg", 1100000);
        // The folder must not exist yet, so the copy cannot be written and the original file is
        // attached instead.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "BMP/Attachments").exists());
        MainActivity.pageName = "view_message";
        VideoPlayerActivity player = player();
        player.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> args = BridgeCommandsTest.jsArgs(calls("AddAttachmentViewMessage").get(0));
        // Arguments 1 to 3 are the path, the size in KB by integer division (1,100,000 / 1024 is
        // 1074, plus the JPEG's own bytes), and the name.
        assertEquals(java.util.Arrays.asList(image.getPath(), "" + image.length() / 1024, "large.jpg"), args.subList(1, 4));
        player.player.release();
    }

    @Test
    public void compressedVideoWithAQuoteInItsNameIsAttachedUnchanged() throws Exception {
        File video = file("it's.mp4", "clip");
        VideoPlayerActivity player = player();
        // The listener, dialog and runnable chain is built by hand and run on the test thread;
        // AddAttachment is checked without waiting, so the chain loads it before run() returns.
        new VideoAttachmentRunnable(new VideoSendClickListener(new CompressCallbackDialog(
                new VideoCompressRunnable(new VideoUploadClickListener2(player), video), video.getPath()), video)).run();
        // The apostrophe in the name comes through unchanged in both the path and the name
        // arguments, and the size argument is "0".
        assertEquals(java.util.Arrays.asList("VIDEO", video.getPath(), "0", "it's.mp4"), BridgeCommandsTest.jsArgs(calls("AddAttachment").get(0)));
        player.player.release();
    }

    @Test
    public void videoPreviewOnAMessageKeepsABackslashInTheSubject() throws Exception {
        Camera2VideoFragment.videoFilePath = Camera2VideoFragment.outputFilePath = file("slash_clip.mp4", "clip").getPath();
        MainActivity.pageName = "view_message";
        // The subject field is C:\temp, with a single backslash.
        MainActivity.pageData = "0>>>to-1>>>from-2>>>C:\\temp>>>4>>>Body>>>six>>>seven>>>eight";
        Robolectric.buildActivity(VideoPrivew.class).setup().get().findViewById(R.id.upload).performClick();

        // Argument 5 of the outbox call is the subject, and it must keep its backslash.
        assertEquals("C:\\temp", BridgeCommandsTest.jsArgs(calls("AddUploadingMediaToOutbox").get(0)).get(5));
        // Waits so that the upload this test started ends inside it.
        waitFor(() -> !calls("uploadMedia").isEmpty());
    }

    @Test
    public void aRefusedUploadIsReportedAsFailed() throws Exception {
        aws.refuse(true);
        File file = file("refused.mp3", "refused bytes");
        JSONObject message = new JSONObject().put("Subject", "Refused")
                .put("AttachmentsList", new JSONArray().put(attachment(file)));

        bridge.performClick("UploadAllAttachments>>>>" + message + ">>>>g");

        waitFor(() -> !calls("removeFailedSendingMessages").isEmpty());
        // hideUploadingAttachment is loaded immediately before removeFailedSendingMessages.
        assertEquals("javascript:hideUploadingAttachment()", page.urls.get(page.urls.indexOf("javascript:removeFailedSendingMessages()") - 1));
        assertTrue(calls("SendMailWithAttachments").isEmpty());
        assertFalse(aws.objects().containsKey(MEDIA + file.getName()));
    }

    /** Page data whose fields hold an apostrophe, a backslash, a "%27" and double quotes. */
    private static final String[] FIELDS = {"0", "O'Neil", "C:\\to", "It's 50%27 off", "view_message", "Say \"hi\"", "six", "se'ven", "eight\\"};

    /** The page-data arguments of an outbox or uploadMedia call as the page reads them. */
    private static void assertFields(String call, String subject, String body) throws Exception {
        // Arguments 3 to 9 hold, in order, to, from, subject, body, then fields 7, 6 and 8.
        assertEquals(call, Arrays.asList(FIELDS[1], FIELDS[2], subject, body, FIELDS[7], FIELDS[6], FIELDS[8]),
                BridgeCommandsTest.jsArgs(call).subList(3, 10));
    }

    @Test
    public void cameraVideoOnAMessageKeepsQuotedPageDataInsideItsStrings() throws Exception {
        File video = file("camera_clip.mp4", "camera video");
        MainActivity.pageName = "view_message";
        MainActivity.pageData = String.join(">>>", FIELDS);

        // The video is passed as the result's data.
        activity.onActivityResult(101, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> !calls("uploadMedia").isEmpty());
        String outbox = calls("AddUploadingMediaToOutbox").get(0);
        assertTrue(BridgeCommandsTest.jsArgs(outbox).get(2).endsWith(".mp4"));
        // The outbox call carries subject and body HTML-encoded, so the apostrophe and quotes
        // arrive as entities; uploadMedia sends both empty.
        assertFields(outbox, TextUtils.htmlEncode(FIELDS[3]), TextUtils.htmlEncode(FIELDS[5]));
        assertFields(calls("uploadMedia").get(0), "", "");
    }

    @Test
    public void videoPlayerOnAMessageKeepsQuotedPageDataInsideItsStrings() throws Exception {
        File video = file("it's_clip.mp4", "quoted video");
        MainActivity.pageData = String.join(">>>", FIELDS);
        // The player is released at once; the upload it started carries on without it.
        uploadFromVideoPlayer(video).player.release();

        waitFor(() -> !calls("uploadMedia").isEmpty());
        String outbox = calls("AddUploadingMediaToOutbox").get(0);
        assertEquals(video.getAbsolutePath(), BridgeCommandsTest.jsArgs(outbox).get(2));
        assertFields(outbox, TextUtils.htmlEncode(FIELDS[3]), TextUtils.htmlEncode(FIELDS[5]));
        // The subject in the progress JSON is HTML-encoded as well.
        assertEquals(TextUtils.htmlEncode(FIELDS[3]), new JSONArray(BridgeCommandsTest.jsArgs(
                calls("addnumberofprogress").get(0)).get(0)).getJSONObject(0).getString("subject"));
        assertFields(calls("uploadMedia").get(0), "", "");
    }

    @Test
    public void attachedVoiceNoteOnAMessageKeepsQuotedPageDataInsideItsStrings() throws Exception {
        File note = file("it's_note.mp3", "voice note");
        activity.recordedAudioPath = note.getAbsolutePath();

        // AttachAudio is given the page fields without field 0.
        bridge.performClick("AttachAudio>>>" + String.join(">>>", Arrays.copyOfRange(FIELDS, 1, FIELDS.length)));

        String outbox = calls("AddUploadingMediaToOutbox").get(0);
        assertEquals(note.getAbsolutePath(), BridgeCommandsTest.jsArgs(outbox).get(2));
        assertFields(outbox, TextUtils.htmlEncode(FIELDS[3]), TextUtils.htmlEncode(FIELDS[5]));
        waitFor(() -> !calls("uploadMedia").isEmpty());
    }

    @Test
    public void cameraPhotoUploadKeepsQuotedPageDataInsideItsStrings() throws Exception {
        File photo = new File(activity.getCacheDir(), "it's.jpg");
        MainActivity.saveBitmapAsJpeg(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), photo.getPath());
        activity.attachmentPath = photo.getPath();
        MainActivity.pageData = String.join(">>>", FIELDS);

        // The image chain is built by hand and run directly, without its dialog.
        new ImageUploadRunnable(new ImageAttachmentRunnable(new ImageAttachmentClickListener(activity, photo))).run();

        String outbox = calls("AddUploadingMediaToOutbox").get(0);
        assertEquals(photo.getAbsolutePath(), BridgeCommandsTest.jsArgs(outbox).get(2));
        assertFields(outbox, TextUtils.htmlEncode(FIELDS[3]), TextUtils.htmlEncode(FIELDS[5]));
        waitFor(() -> !calls("uploadMedia").isEmpty());
        assertFields(calls("uploadMedia").get(0), "", "");
    }

    @Test
    public void resentMessagesKeepQuotedSubjectsInsideTheirStrings() throws Exception {
        // On the plain mail path, the subject comes back unchanged inside the JSON, while the
        // reply path below gets it HTML-encoded.
        bridge.performClick("ResendFailedMessages>>>" + failedMessage("", file("mail_it's.mp3", "mail")).put("Subject", FIELDS[3]));
        waitFor(() -> !calls("ResendMailWithAttachments").isEmpty());
        JSONObject mail = new JSONObject(BridgeCommandsTest.jsArgs(calls("ResendMailWithAttachments").get(0)).get(0));
        assertEquals(FIELDS[3], mail.getString("Subject"));

        // An original_id holding an apostrophe must come back as it was sent.
        bridge.performClick("ResendFailedMessages>>>" + failedMessage("7'7", file("reply.mp3", "reply")).put("Subject", FIELDS[3]));
        waitFor(() -> !calls("uploadResentMedia").isEmpty());
        List<String> args = BridgeCommandsTest.jsArgs(calls("uploadResentMedia").get(0));
        // Arguments 5 to 10 are subject, body, DoNotReply, IsReplyAll, original_id and uuid.
        assertEquals(Arrays.asList(TextUtils.htmlEncode(FIELDS[3]), "see attached", "false", "true", "7'7", "u-42"), args.subList(5, 11));
    }

    /**
     * Starts an upload while S3 holds its answer, drops the network so that the put fails and the
     * SDK sets the transfer WAITING_FOR_NETWORK, then brings the network back, which resumes it.
     */
    private void dropNetworkDuring(Runnable start) throws Exception {
        // The SDK's network-loss receiver; it is called directly at the end in place of the
        // system's connectivity broadcast.
        TransferNetworkLossHandler handler = TransferNetworkLossHandler.getInstance(activity);
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        // Saved so the same network can be restored afterwards.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        aws.stall(true);
        start.run();
        waitFor(() -> !activity.transferUtility.getTransfersWithTypeAndState(TransferType.UPLOAD, TransferState.IN_PROGRESS).isEmpty());
        // The network is dropped and refusal switched on before the held put is released. The put
        // then fails while no network is active, which leads the SDK to wait for the network
        // instead of marking the transfer failed.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        aws.refuse(true);
        aws.stall(false);
        waitFor(() -> !activity.transferUtility.getTransfersWithTypeAndState(TransferType.UPLOAD, TransferState.WAITING_FOR_NETWORK).isEmpty());
        // The network and normal replies come back before the receiver is told, so the resumed put
        // succeeds.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        aws.refuse(false);
        handler.onReceive(activity, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void pickedPdfIsUploadedUnderAUniqueNameAndGoesOnAfterTheNetworkReturns() throws Exception {
        File pdf = file("report.pdf", "pdf bytes");
        MainActivity.pageData = "0>>>to-1>>>from-2>>>Subject>>>4>>>Body>>>six>>>seven>>>eight";

        // The PDF comes back as the result's data, and the network is dropped while its upload
        // runs.
        dropNetworkDuring(() -> activity.onActivityResult(4, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf))));

        waitFor(() -> !calls("uploadMedia").isEmpty());
        // A put was refused during the outage, yet no failure reaches the page.
        assertTrue(calls("removeFailedSendingMessages").isEmpty());
        Matcher m = Pattern.compile("https://uploads\\.example/Media/(report_[^']+\\.pdf)").matcher(calls("uploadMedia").get(0));
        assertTrue(calls("uploadMedia").get(0), m.find());
        assertArrayEquals("pdf bytes".getBytes(StandardCharsets.UTF_8), aws.objects().get(MEDIA + m.group(1)));
    }

    @Test
    public void cameraPhotoUploadGoesOnAfterTheNetworkReturns() throws Exception {
        File photo = new File(activity.getCacheDir(), "waiting.jpg");
        MainActivity.saveBitmapAsJpeg(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), photo.getPath());
        activity.attachmentPath = photo.getPath();
        MainActivity.pageData = "0>>>to-1>>>from-2>>>Subject>>>4>>>Body>>>six>>>seven>>>eight";

        dropNetworkDuring(new ImageUploadRunnable(new ImageAttachmentRunnable(new ImageAttachmentClickListener(activity, photo))));

        waitFor(() -> !calls("uploadMedia").isEmpty());
        assertTrue(calls("removeFailedSendingMessages").isEmpty());
    }

    @Test
    public void resentMessagesGoOnAfterTheNetworkReturns() throws Exception {
        String mail = "ResendFailedMessages>>>" + failedMessage("", file("waiting_mail.mp3", "mail bytes"));
        // The two resends run one after the other, each with its own outage, so every wait in the
        // helper sees a single transfer change state.
        dropNetworkDuring(() -> bridge.performClick(mail));
        waitFor(() -> !calls("ResendMailWithAttachments").isEmpty());

        String reply = "ResendFailedMessages>>>" + failedMessage("77", file("waiting_reply.mp3", "reply bytes"));
        dropNetworkDuring(() -> bridge.performClick(reply));
        waitFor(() -> !calls("uploadResentMedia").isEmpty());
        assertTrue(calls("removeFailedSendingMessages").isEmpty());
    }
}
