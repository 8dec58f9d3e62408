/*
 * Robolectric tests for Parse push handling. Broadcasts carrying RECEIVE or OPEN push intents,
 * with the push's JSON in the "com.parse.Data" extra, are sent to the app's own receivers. The
 * result is read as the javascript URL last loaded into MainActivity.webView, or as the count of
 * posted notifications. Before each test the main screen opens, so the static webView points at
 * that screen's view and bridge is its "Android" interface. The BackendStub is shared by the
 * class, and await polls in real time while idling the main looper, for work that reaches the
 * backend off the main thread.
 */
package com.dorvifen.mediachat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dorvifen.stubs.BackendStub;
import com.parse.ParseInstallation;

import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * One backend is shared by the whole class, and its records of installations and cloud
     * function calls are read in the assertions.
     */
    static BackendStub backend;
    final Application app = RuntimeEnvironment.getApplication();
    ActivityController<MainActivity> screen;
    MainActivity.JavaScriptBridge bridge;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendStub.shared();
    }

    @Before
    public void openMainScreen() {
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        // The bridge is the object the screen registered on its WebView under the name "Android",
        // which is what the page calls.
        bridge = (MainActivity.JavaScriptBridge) shadowOf(MainActivity.webView).getJavascriptInterface("Android");
    }

    void push(String action, String data) {
        // setPackage keeps the broadcast inside this app's receivers.
        Intent intent = new Intent(action).setPackage(app.getPackageName());
        // A null data leaves the extra out, which is how a push with no data is sent.
        if (data != null) {
            intent.putExtra("com.parse.Data", data);
        }
        app.sendBroadcast(intent);
        // Idling runs the receiver and anything it posted to the main thread before the test reads
        // the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String lastPageCall() {
        // Calls into the page are javascript: URLs, so the shadow's last loaded URL is the last
        // call made.
        return shadowOf(MainActivity.webView).getLastLoadedUrl();
    }

    int notifications() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications().size();
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 × 10 ms ≈ 5 s of real time, then fails with "timed out" if the condition
        // still does not hold.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    @Test
    public void messagePushInForegroundReachesPage() {
        push("com.parse.push.intent.RECEIVE", "{\"type\":\"Message\",\"info\":\"12,34\",\"alert\":\"New message\"}");
        // With the screen in the foreground the push goes to the page, and no notification is
        // posted.
        assertEquals("javascript:DisplayNotification('Message','New message')", lastPageCall());
        assertEquals(0, notifications());
    }

    @Test
    public void messagePushInForegroundIsShownOnce() {
        // PageView keeps every URL loaded into it, so a list with one entry proves the push
        // reached the page once and not twice.
        BridgeCommandsTest.PageView page = new BridgeCommandsTest.PageView(screen.get());
        MainActivity.webView = page;
        push("com.parse.push.intent.RECEIVE", "{\"type\":\"Message\",\"info\":\"12,34\",\"alert\":\"New message\"}");
        assertEquals(Collections.singletonList("javascript:DisplayNotification('Message','New message')"), page.urls);
    }

    @Test
    public void messagePushInBackgroundPostsNotification() {
        // Pausing puts the screen in the background: the push then posts one notification and
        // leaves the page untouched.
        screen.pause();
        String before = lastPageCall();
        push("com.parse.push.intent.RECEIVE", "{\"type\":\"Message\",\"info\":\"12,34\",\"alert\":\"New message\"}");
        assertEquals(1, notifications());
        assertEquals(before, lastPageCall());
    }

    @Test
    public void conferencePushTakesItsBranchByInfoParts() {
        // The info field is split at commas. "room9,Bob" has two parts and opens the join dialog
        // with both; "room9" alone takes the refresh branch.
        push("com.parse.push.intent.RECEIVE", "{\"type\":\"Conference\",\"info\":\"room9,Bob\",\"alert\":\"Join now\"}");
        assertEquals("javascript:ShowDialogForNotificationConference('Join now','room9' , 'Bob')", lastPageCall());
        push("com.parse.push.intent.RECEIVE", "{\"type\":\"Conference\",\"info\":\"room9\",\"alert\":\"Ended\"}");
        assertEquals("javascript:RefreshConfCall('room9')", lastPageCall());
    }

    @Test
    public void openedConferencePushRedirectsPage() {
        push("com.parse.push.intent.OPEN", "{\"type\":\"Conference\",\"info\":\"room9,Bob\",\"alert\":\"Join now\"}");
        // Opening a conference push redirects the page only after a delay, so the clock is moved
        // 2.5 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals("javascript:GotoConference()", lastPageCall());
    }

    @Test
    public void openedPushBeforeMainScreenUpdatesDashboardOnceItExists() {
        // Clearing webView makes it look as if no main screen exists; the opened push is kept and
        // applied to the screen built after it, once 4 s have passed.
        MainActivity.webView = null;
        push("com.parse.push.intent.OPEN", "{\"type\":\"Message\",\"info\":\"12,34\",\"alert\":\"New message\"}");
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2800 + 1200));
        assertEquals("javascript:UpdateDashboardDetails();", lastPageCall());
    }

    @Test
    public void pushWithoutDataIsIgnored() {
        String before = lastPageCall();
        push("com.parse.push.intent.RECEIVE", null);
        assertEquals(before, lastPageCall());
        assertEquals(0, notifications());
    }

    @Test
    public void registerParseStoresUserIdAndLogoutClearsIt() throws Exception {
        // The local installation id is the key under which the backend stores this device's
        // installation.
        String installationId = ParseInstallation.getCurrentInstallation().getInstallationId();
        // Registering with user 77 first hands the device token to the page, then saves UserId 77
        // on the installation in the background.
        bridge.performClick("RegisterParse>>>77");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:setDeviceToken('" + MainActivity.deviceToken + "')", lastPageCall());
        await(() -> {
            JSONObject installation = backend.installation(installationId);
            return installation != null && installation.optInt("UserId") == 77;
        });

        // Logout calls the cloud function that clears the user id, and the backend record and the
        // local installation both read 0 afterwards.
        bridge.performClick("Logout");
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> backend.functionCalls.contains("clearUserIdforInstallationBMP")
                && backend.installation(installationId).optInt("UserId", 0) == 0);
        assertEquals(0, ParseInstallation.getCurrentInstallation().getInt("UserId"));
    }
}
