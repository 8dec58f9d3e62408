/*
 * Robolectric tests for app start-up: the launcher splash leading to the main screen, the push
 * token saved on the Parse installation, a missing profile picture downloaded before it is shown,
 * and a camera result sent on to cropping. TestApp makes the shared BackendStub the app's HTTP(S)
 * proxy before App starts, so the installation saves these tests poll for land in that backend.
 * Tests that need a file server start one on a free local port, and tearDown stops it.
 */
package com.dorvifen.mediachat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.dorvifen.stubs.BackendStub;
import com.parse.ParseInstallation;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/**
 * The start (launcher splash screen to the main screen with its bridge, the push token saved on
 * the Parse installation), the download of a missing attachment and a camera result.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The backend is shared by the class and holds the installation records that the token test
     * polls.
     */
    static BackendStub backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendStub.shared();
    }

    /**
     * Set only by tests that serve files; tearDown stops it so its port is freed even after a
     * failed assertion.
     */
    private HttpServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
    }

    private static MainActivity.JavaScriptBridge openMainScreen() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // The main screen registers its bridge on its WebView under "Android", and the static
        // webView then points at that screen.
        return (MainActivity.JavaScriptBridge) shadowOf(MainActivity.webView).getJavascriptInterface("Android");
    }

    private static String lastPageCall() {
        // Idling first applies loads that are still posted, so the URL returned is current.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(MainActivity.webView).getLastLoadedUrl();
    }

    @Test
    public void launcherSplashOpensMainScreenWhenTheLogoAnimationEnds() {
        // The manifest's launcher activity must be the splash screen, resolved here the way the
        // system launcher resolves it.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(SplashscreenActivity.class.getName(), launch.getComponent().getClassName());
        SplashscreenActivity splash = Robolectric.buildActivity(SplashscreenActivity.class, launch).setup().get();

        // Moves the main looper's clock 2 s, enough for the logo animation to end and the splash
        // to move on.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The main screen is built from the splash's own intent; its first load is the site's
        // start page.
        Robolectric.buildActivity(MainActivity.class, next).setup();
        assertEquals("https://www.company.example", lastPageCall());
    }

    @Test
    public void appStartSavesThePushTokenOnTheInstallation() throws Exception {
        String installationId = ParseInstallation.getCurrentInstallation().getInstallationId();
        JSONObject saved = null;
        // Polls up to 200 × 25 ms = 5 s for the backend to receive a deviceToken from the save
        // that App starts at launch.
        for (int i = 0; i < 200 && (saved == null || !saved.has("deviceToken")); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            saved = backend.installation(installationId);
        }

        assertFalse(MainActivity.deviceToken.isEmpty());
        assertEquals(MainActivity.deviceToken, saved.getString("deviceToken"));
    }

    @Test
    public void missingProfilePictureIsDownloadedThenShown() throws Exception {
        final byte[] picture = "picture-bytes".getBytes("UTF-8");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pics/me.jpg", exchange -> {
            exchange.sendResponseHeaders(200, picture.length);
            OutputStream body = exchange.getResponseBody();
            body.write(picture);
            body.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/pics/me.jpg";
        MainActivity.JavaScriptBridge bridge = openMainScreen();

        // The bridge downloads the missing picture off the main thread and only then opens the
        // viewer, so the test polls up to 100 × 50 ms = 5 s for the started activity.
        bridge.performClick("ViewProfilePic>>>" + url);
        Intent shown = null;
        for (int i = 0; i < 100 && shown == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            // owner is the activity the bridge was made for, so the viewer's start is recorded on
            // it.
            shown = shadowOf(bridge.owner).getNextStartedActivity();
        }

        assertEquals(ViewAttachmentActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("Image", shown.getStringExtra("Type"));
        assertEquals(url, shown.getStringExtra("URL"));
        // The download is saved under BMP/Attachments, named by the URL's last path segment,
        // me.jpg.
        File saved = new File(Environment.getExternalStorageDirectory(), "BMP/Attachments/me.jpg");
        assertEquals("picture-bytes", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
    }

    @Test
    public void profilePhotoFromTheCameraGoesToTheCropScreen() throws Exception {
        MainActivity activity = openMainScreen().owner;
        // The result arrives with null data, so the captured path can only come from the file
        // createProfileImageFile made; the assertion checks it is the same file.
        File photo = activity.createProfileImageFile();

        activity.onActivityResult(102, Activity.RESULT_OK, null);

        assertEquals(photo.getAbsolutePath(), CameraFragment2.capturedPath);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), next.getComponent().getClassName());
    }
}
