/*
 * Robolectric tests drive MainActivity through the JavaScript bridge registered as "Android" by
 * sending ">>>"-separated commands, then check the call, dialogs, toasts, upload parameters and
 * the javascript: URLs loaded into the page. One shared BackendStub answers token requests, and
 * tests steer it through its tokenAnswer and lastTokenScheme fields. Each test starts with
 * RECORD_AUDIO granted and both Wi-Fi and cellular connected. The token answer does not arrive on
 * the main thread, so tests poll with await while idling the main looper. clearCall empties
 * MainActivity's static call state after every test.
 */
package com.dorvifen.mediachat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.dorvifen.bmp.constants.VoiceCallService;
import com.dorvifen.stubs.BackendStub;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConferenceTest {

    /**
     * Static so every test in the class uses the one stub fetched in startBackend, including any
     * field a test sets on it.
     */
    static BackendStub backend;
    MainActivity activity;
    MainActivity.JavaScriptBridge bridge;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendStub.shared();
    }

    @Before
    public void openMainScreen() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The bridge is read from MainActivity's static webView, so it can only be fetched after
        // setup() has created the activity.
        bridge = (MainActivity.JavaScriptBridge) shadowOf(MainActivity.webView).getJavascriptInterface("Android");
        // Default is both networks connected; tests that need cellular only or no network call
        // network again before sending.
        network(true, true);
    }

    @After
    public void clearCall() {
        // These are statics, so building a fresh activity does not clear them; a leftover call or
        // channel would make the next test's await on activeCall pass at once.
        MainActivity.activeCall = null;
        MainActivity.pushChannel = "";
        MainActivity.callerNumber = "";
        MainActivity.calleeNumber = "";
    }

    // Sets which of Wi-Fi and cellular data is connected.
    void network(boolean wifi, boolean cellular) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both network types are set on every call, so a state from an earlier call of this method
        // never carries over.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                wifi ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                cellular ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, cellular ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    void send(String command) {
        // Only work posted to the main looper is run here; anything finished on another thread
        // still needs await.
        bridge.performClick(command);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Runs the main looper until the condition holds (the token request answers on OkHttp's thread).
    static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of a 10 ms sleep, about five seconds plus idle time, before giving
        // up.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is checked once more after the loop, so a timeout fails with the message
        // "timed out".
        assertTrue("timed out", condition.getAsBoolean());
    }

    // The last javascript: URL, with \\uXXXX escapes read as the page's JavaScript reads them.
    static String lastPageCall() {
        String url = shadowOf(MainActivity.webView).getLastLoadedUrl();
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\\\u([0-9a-fA-F]{4})").matcher(url);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(out, String.valueOf((char) Integer.parseInt(m.group(1), 16)));
        }
        return m.appendTail(out).toString();
    }

    // Waits for the call to connect and for the delayed call-id report to reach the page.
    void awaitConnectedCall(long reportDelayMs) throws InterruptedException {
        await(() -> MainActivity.activeCall != null);
        Thread.sleep(200); // lets the token callback post its delayed report
        shadowOf(Looper.getMainLooper()).idle();
        // The connected call must have started a VoiceCallService before the report delay is run.
        Intent service = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(VoiceCallService.class.getName(), service.getComponent().getClassName());
        // idleFor moves Robolectric's clock forward and runs only delayed messages due within that
        // span, so a caller can pass a delay short of the report's and check the report has not
        // arrived yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(reportDelayMs));
    }

    @Test
    public void startOnWifiPlacesCallWithTokenAndReportsCallId() throws Exception {
        send("StartConference>>>host>>>room1>>>alice");
        // 3000 ms of looper time is enough for the report after a start.
        awaitConnectedCall(3000);
        // uploadParams and pendingUpload are fields of the activity, filled when the start command
        // runs.
        assertEquals("room1", activity.uploadParams.get("conferencefriendlyname"));
        assertEquals("true", activity.uploadParams.get("enteronstart"));
        assertFalse(activity.pendingUpload.isEmpty());
        assertEquals("room1", MainActivity.pushChannel);
        assertEquals("javascript:updatecallIdAndroid('alice>>>" + MainActivity.activeCall.getSid() + ">>>room1')", lastPageCall());
    }

    @Test
    public void joinOnWifiJoinsWithoutStartingAndReportsAfterFiveSeconds() throws Exception {
        send("JoinConference>>>guest>>>room2>>>bob");
        // After 4000 ms of looper time the join report must still be missing; one more second
        // later it appears, so the join report falls between four and five seconds.
        awaitConnectedCall(4000);
        assertFalse(lastPageCall().contains("updatecallIdAndroid"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("false", activity.uploadParams.get("enteronstart"));
        assertEquals("javascript:updatecallIdAndroid('bob>>>" + MainActivity.activeCall.getSid() + ">>>room2')", lastPageCall());
        assertEquals("bob", MainActivity.callerNumber);
        assertEquals("room2", MainActivity.calleeNumber);
    }

    @Test
    public void cellularAsksOnceThenYesStartsAndLaterStartsGoStraightOn() throws Exception {
        network(false, true);
        send("StartConference>>>host>>>room3>>>carol");
        // On cellular alone the first start shows a prompt and places no call until the positive
        // button is clicked.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(prompt);
        assertNull(MainActivity.activeCall);
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitConnectedCall(3000);
        // The preference records that the prompt was answered, which is why the later join shows a
        // ProgressDialog instead of asking again.
        assertTrue(activity.preferences.getBoolean("isNetworkPopUpDisplayed", false));
        assertEquals("javascript:updatecallIdAndroid('carol>>>" + MainActivity.activeCall.getSid() + ">>>room3')", lastPageCall());

        // Cleared so awaitConnectedCall waits for the join's new call instead of passing on the
        // earlier one.
        MainActivity.activeCall = null;
        send("JoinConference>>>guest>>>room4>>>dave");
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
        awaitConnectedCall(5000);
        assertEquals("javascript:updatecallIdAndroid('dave>>>" + MainActivity.activeCall.getSid() + ">>>room4')", lastPageCall());
    }

    @Test
    public void noNetworkSaysSo() {
        network(false, false);
        send("StartConference>>>host>>>room1>>>alice");
        // The expected toast text ends with a space.
        assertEquals("No Network ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stopConferenceEndsCallAndTellsPage() throws Exception {
        send("JoinConference>>>guest>>>room5>>>erin");
        awaitConnectedCall(5000);
        send("StopConference");
        // After a stop the report keeps the name and room but has an empty call id between the
        // separators.
        assertEquals("javascript:updatecallIdAndroid('erin>>>>>>room5')", lastPageCall());
        assertEquals("", MainActivity.pushChannel);
        assertEquals("", MainActivity.callerNumber);
        // Stopping must also stop the VoiceCallService started when the call connected.
        Intent stopped = shadowOf(activity.getApplication()).getNextStoppedService();
        assertEquals(VoiceCallService.class.getName(), stopped.getComponent().getClassName());
    }

    @Test
    public void startIsRefusedWhileJoinedUntilTheConferenceStops() throws Exception {
        send("JoinConference>>>guest>>>room7>>>gus");
        awaitConnectedCall(5000);
        com.twilio.voice.Call joined = MainActivity.activeCall;
        // The joining dialog is kept to show that a refused start opens no dialog of its own.
        android.app.Dialog joining = ShadowDialog.getLatestDialog();
        send("StartConference>>>host>>>room8>>>hal");
        assertSame(joining, ShadowDialog.getLatestDialog());

        send("StopConference");
        send("StartConference>>>host>>>room8>>>hal");
        // Once the conference is stopped the same start command goes ahead and shows "Starting
        // Conference".
        assertEquals("Starting Conference", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
        // Passes only when a call other than the joined one becomes active.
        await(() -> MainActivity.activeCall != joined);
    }

    @Test
    public void mutemeAndConfSpeakerSwitchMicrophoneAndSpeaker() throws Exception {
        send("JoinConference>>>guest>>>room6>>>fay");
        awaitConnectedCall(5000);
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        send("muteme>>>true");
        assertTrue(audio.isMicrophoneMute());
        send("muteme>>>false");
        assertFalse(audio.isMicrophoneMute());
        // Unmuting also makes the page run CheckHostMutedYou.
        assertEquals("javascript:CheckHostMutedYou()", lastPageCall());
        send("ConfSpeaker>>>true");
        assertTrue(audio.isSpeakerphoneOn());
        send("ConfSpeaker>>>false");
        assertFalse(audio.isSpeakerphoneOn());
    }

    @Test
    public void tokenRefusedShowsErrorAndPlacesNoCall() throws Exception {
        // The identity is a single space, for which the test expects the token error.
        send("StartConference>>>host>>>room7>>> ");
        await(() -> "Unable to generate access token, Please try again".equals(ShadowToast.getTextOfLatestToast()));
        // Five more seconds of looper time would run any delayed step, and still no call or push
        // channel may appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(MainActivity.activeCall);
        assertEquals("", MainActivity.pushChannel);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // Waits for the token error; the progress dialog is closed and no call placed.
    void awaitTokenError() throws InterruptedException {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // The toast record is reset so a toast from an earlier round cannot satisfy the await
        // below.
        ShadowToast.reset();
        await(() -> "Unable to generate access token, Please try again".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog.isShowing());
        assertNull(MainActivity.activeCall);
    }

    @Test
    public void joinWithMalformedTokenAnswerClosesDialogAndShowsError() throws Exception {
        try {
            // A non-JSON body must end in the token error with the progress dialog closed.
            backend.tokenAnswer = "Service Unavailable";
            send("JoinConference>>>guest>>>room2>>>bob");
            awaitTokenError();
            // The prompt flag is stored as already shown, so the cellular round below goes
            // straight to the token request without a dialog.
            activity.preferences.edit().putBoolean("isNetworkPopUpDisplayed", true).commit();
            network(false, true);
            // A JSON answer carrying only an AccessToken of "t" must end in the same error.
            backend.tokenAnswer = "{\"AccessToken\":\"t\"}";
            send("JoinConference>>>guest>>>room2>>>bob");
            awaitTokenError();
        } finally {
            // Reset in finally so the shared stub gives its normal answer to later tests even if
            // this one fails.
            backend.tokenAnswer = null;
        }
    }

    @Test
    public void tokenRequestsGoOverTls() throws Exception {
        send("StartConference>>>host>>>room1>>>alice");
        await(() -> MainActivity.activeCall != null);
        // The stub records the scheme of the last token request it received.
        assertEquals("https", backend.lastTokenScheme);
        MainActivity.activeCall = null;
        backend.lastTokenScheme = null;
        network(false, true);
        send("JoinConference>>>guest>>>room2>>>bob");
        // The prompt flag is not set in this test, so the cellular join asks first and is accepted
        // here.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> MainActivity.activeCall != null);
        assertEquals("https", backend.lastTokenScheme);
    }

    @Test
    public void nullIdentitySendsNoRequest() throws Exception {
        // The identity is the literal text "null"; the sleep plus six seconds of looper time must
        // still show neither a call nor a prompt.
        send("JoinConference>>>guest>>>room8>>>null");
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(MainActivity.activeCall);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
