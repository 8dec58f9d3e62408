/*
 * Robolectric tests that drive the photo, profile-photo, video and legacy camera screens through
 * their fragments and activities, using shadowed camera services and image files written by the
 * tests. Each test opens its screen through open, which records the controller so tearDown can
 * shut it down afterwards. Camera2 screens are started by firing the texture view's surface
 * listener by hand, and await then drains the main looper until the background thread has built a
 * capture session. Where a shadow never delivers image data, the test writes the JPEG itself or
 * calls the callback directly, then checks files, state values and the next started activity.
 */
package com.dorvifen.mediachat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Environment;
import android.os.Looper;
import android.util.Size;
import android.view.View;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.shadows.TotalCaptureResultBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The camera screens, driven through their fragments, the camera shadows and files made here. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTest {

    /**
     * Every controller opened by open, kept so tearDown can shut each screen down; JUnit makes a
     * new test instance per method, so the list starts empty for each test.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    /** The fragments are shared instances, so every screen is torn down before the next test. */
    @After
    public void tearDown() {
        for (ActivityController<?> controller : controllers) {
            // Runs the lifecycle back down from resumed, so the fragments leave their activities
            // before the next test.
            controller.pause().stop().destroy();
        }
    }

    /**
     * The theme is set before setup because setup runs onCreate, where the content is inflated;
     * the controller is registered before setup so it is torn down even if a later step fails.
     */
    private <T extends Activity> T open(Class<T> type) {
        ActivityController<T> controller = Robolectric.buildActivity(type);
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        controllers.add(controller);
        T activity = controller.setup().get();
        // Drains posted work, such as committed fragment transactions, so the screen is settled
        // before the test reads it.
        idle();
        return activity;
    }

    private static void idle() {
        // Runs every task already queued on the main looper; tasks posted after this returns wait
        // for the next call.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Encodes a solid blue bitmap at JPEG quality 90 so tests have a real, decodable image;
     * jpeg(40, 30) gives a 40x30 picture.
     */
    private static byte[] jpeg(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private static File file(String name, byte[] data) throws Exception {
        // Writes the bytes to a file of that name in the app cache directory and returns it,
        // replacing any earlier content.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        return file;
    }

    /** Camera callbacks arrive on the fragment's background thread. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 300 rounds of 10 ms, about three seconds, draining the looper each round so
        // results posted back from the background thread get handled; it returns quietly on
        // timeout and leaves the failure to the assertion that follows.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        // A last drain handles work posted between the final check and the return.
        idle();
    }

    private static void grant(String... permissions) {
        // Grants through the application shadow, so later permission checks in the app report
        // these as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    private static void addCamera(String id, int facing) {
        // Builds a camera with a sensor turned 90 degrees, a 4000x3000 active array, 4x maximum
        // digital zoom and only 640x480 outputs, so any size choice in the fragments has one
        // answer.
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = shadowOf(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, facing);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        shadow.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 4000, 3000));
        shadow.set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 4f);
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(0x21 /* BLOB, as JPEG is listed */, new Size(640, 480))
                .addOutputSize(0x22 /* IMPLEMENTATION_DEFINED, for SurfaceTexture and MediaRecorder */, new Size(640, 480))
                .build());
        CameraManager manager = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        // Each test adds its cameras before opening the screen that uses them.
        shadowOf(manager).addCamera(id, characteristics);
    }

    /** The last permission request a fragment sent through its activity. */
    private static String[] requestedPermissions(Activity activity) {
        // A permission request shows up as a started-activity intent whose extra holds the asked
        // names; reading it takes it off the shadow's record, and the assertion fails when nothing
        // was recorded.
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no permission request", request);
        return request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
    }

    @Test
    public void photoScreenAsksForCameraAndExplainsRefusal() {
        CameraActivity activity = open(CameraActivity.class);
        // newInstance is expected to return the fragment the activity already placed in its
        // container, which the assertSame checks.
        CameraFragment fragment = CameraFragment.newInstance();
        assertSame(fragment, activity.getFragmentManager().findFragmentById(R.id.container));
        assertTrue(fragment.isAdded());

        // The preview surface appearing opens the camera, which first needs the permission.
        fragment.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 640, 480);
        assertEquals(Manifest.permission.CAMERA, requestedPermissions(activity)[0]);

        // Request code 1 with a denial; the fragment should answer by adding its rationale dialog
        // to the child fragment manager.
        fragment.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        // Committed transactions run later; executing them now lets findFragmentByTag see the
        // dialog.
        fragment.getChildFragmentManager().executePendingTransactions();
        Fragment dialog = fragment.getChildFragmentManager().findFragmentByTag(CameraFragment.FRAGMENT_DIALOG);
        assertTrue(dialog instanceof CameraFragment.PermissionRationaleDialog);

        // OK on the rationale asks again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Drains the looper so the request sent by the click gets recorded.
        idle();
        // The first request was already taken off the record, so this one comes from the OK click.
        assertEquals(Manifest.permission.CAMERA, requestedPermissions(activity)[0]);
    }

    @Test
    public void takenPictureIsSentToTheNewMessage() throws Exception {
        // Granted up front so opening the camera proceeds without a request.
        grant(Manifest.permission.CAMERA);
        addCamera("0", CameraCharacteristics.LENS_FACING_BACK);
        CameraActivity activity = open(CameraActivity.class);
        CameraFragment fragment = CameraFragment.newInstance();
        SurfaceTexture texture = new SurfaceTexture(false);
        // The view is given the same texture the listener reports, so both refer to one surface.
        fragment.textureView.setSurfaceTexture(texture);
        fragment.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 640, 480);
        await(() -> fragment.captureSession != null);

        fragment.captureButton.performClick();
        // The click is expected to move captureState to 1, the same state the focus test starts
        // from, to disable capture and to swap the switch button for upload.
        assertEquals(1, fragment.captureState);
        assertFalse(fragment.captureButton.isEnabled());
        assertEquals(View.VISIBLE, fragment.uploadButton.getVisibility());
        assertEquals(View.GONE, fragment.switchCameraButton.getVisibility());
        // lastPhotoPath is static and set by the click; it names the file the upload later reads.
        File photo = new File(CameraFragment.lastPhotoPath);
        assertEquals(Environment.getExternalStorageDirectory() + "/BMP/Attachments", photo.getParent());

        // The shadow session never delivers the image, so the file ImageSaver would write is made here.
        FileOutputStream out = new FileOutputStream(photo);
        out.write(jpeg(40, 30));
        out.close();
        // The upload reports through the static MainActivity fields; with page message_new the
        // script goes to this web view.
        MainActivity.webView = new WebView(activity);
        MainActivity.pageName = "message_new";
        fragment.uploadButton.performClick();

        String url = shadowOf(MainActivity.webView).getLastLoadedUrl();
        // The size field is whole kilobytes by integer division, so a 1500-byte file gives 1; only
        // the prefix up to the file name is checked.
        assertTrue(url, url.startsWith("javascript:AddAttachment('IMAGE','" + photo.getAbsolutePath() + "',false, '" + photo.length() / 1024 + "','" + photo.getName() + "','"));
        assertTrue(fragment.captureButton.isEnabled());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void captureWithoutAfStateLeavesTheFocusWait() {
        // Built with no keys, so CONTROL_AF_STATE reads null.
        TotalCaptureResult noAfState = TotalCaptureResultBuilder.newBuilder().build();
        CameraFragment fragment = new CameraFragment();
        fragment.captureState = 1;
        // Both fragments' callbacks run from state 1 with null session and request; a missing AF
        // state is expected to move on to state 4 instead of waiting for focus.
        new CaptureStateCallback(fragment).onCaptureCompleted(null, null, noAfState);
        assertEquals(4, fragment.captureState);
        CameraFragment2 profileFragment = new CameraFragment2();
        profileFragment.captureState = 1;
        new CaptureResultCallback(profileFragment).onCaptureCompleted(null, null, noAfState);
        assertEquals(4, profileFragment.captureState);
    }

    @Test
    public void profileCaptureIsTrimmedAndHandedToCrop() throws Exception {
        CameraProfileImageActivity activity = open(CameraProfileImageActivity.class);
        CameraFragment2 fragment = CameraFragment2.newInstance();
        assertSame(fragment, activity.getFragmentManager().findFragmentById(R.id.container));

        // The saved picture of the front camera ("1") turns -90 degrees: 1600x1000 becomes 1000x1600,
        // of which rows 380 to 1580 are kept.
        File photo = file("Image_test.jpg", jpeg(1600, 1000));
        // The photo file and the static capturedPath both point at the prepared picture before the
        // callback fires.
        fragment.photoFile = photo;
        CameraFragment2.capturedPath = photo.getAbsolutePath();
        // Fired directly with null arguments, since the prepared file stands in for the capture.
        new CaptureCompletionCallback(fragment).onCaptureCompleted(null, null, null);
        // Unlike idle, this moves the looper clock 200 ms ahead so delayed posts run as well.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photo.getAbsolutePath(), options);
        // Rotated, 1600x1000 becomes 1000x1600; width stays 1000, and the kept rows give 1580 -
        // 380 = 1200 for the height.
        assertEquals(1000, options.outWidth);
        assertEquals(1200, options.outHeight);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The trimmed file goes on to crop, and the camera screen finishes.
        assertEquals(CropImageActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void profilePreviewZoomsAndTogglesFlash() throws Exception {
        grant(Manifest.permission.CAMERA);
        addCamera("1", CameraCharacteristics.LENS_FACING_FRONT);
        CameraProfileImageActivity activity = open(CameraProfileImageActivity.class);
        CameraFragment2 fragment = CameraFragment2.newInstance();
        SurfaceTexture texture = new SurfaceTexture(false);
        fragment.textureView.setSurfaceTexture(texture);
        fragment.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 640, 480);
        await(() -> fragment.captureSession != null);
        // The bar's max of 4 matches the maximum digital zoom set in addCamera.
        assertEquals(4, fragment.zoomControl.getMax());

        // Progress 2 crops 2% of the 3000x2250 that full 4x zoom would take off 4000x3000.
        fragment.zoomControl.setProgress(2);
        // The expected values follow integer steps: 3000 / 100 * 2 = 60 and 2250 / 100 * 2 = 44
        // off each side, giving 60,44 to 4000 - 60 = 3940 and 3000 - 44 = 2956.
        assertEquals(new Rect(60, 44, 3940, 2956), fragment.previewRequestBuilder.get(CaptureRequest.SCALER_CROP_REGION));
        fragment.flashButton.performClick();
        // Torch mode keeps the light on through the preview, where single-flash mode would only
        // fire at capture.
        assertEquals(Integer.valueOf(CaptureRequest.FLASH_MODE_TORCH), fragment.previewRequestBuilder.get(CaptureRequest.FLASH_MODE));
    }

    @Test
    public void videoIsRecordedAfterThePermissionsAndHandedToThePreview() throws Exception {
        // Nothing is granted yet, so opening the camera should ask for both camera and audio.
        addCamera("0", CameraCharacteristics.LENS_FACING_BACK);
        VideoActivity activity = open(VideoActivity.class);
        Camera2VideoFragment fragment = Camera2VideoFragment.newInstance();
        assertSame(fragment, activity.getFragmentManager().findFragmentById(R.id.container));

        SurfaceTexture texture = new SurfaceTexture(false);
        fragment.textureView.setSurfaceTexture(texture);
        fragment.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 640, 480);
        String[] asked = requestedPermissions(activity);
        assertEquals(Manifest.permission.CAMERA, asked[0]);
        assertEquals(Manifest.permission.RECORD_AUDIO, asked[1]);
        // Camera granted but audio denied; this is expected to bring up the dialog host under the
        // child fragment manager.
        fragment.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        fragment.getChildFragmentManager().executePendingTransactions();
        assertTrue(fragment.getChildFragmentManager().findFragmentByTag(Camera2VideoFragment.FRAGMENT_DIALOG)
                instanceof Camera2VideoFragment.PermissionDialogHost);

        // Granting in the shadow and firing the surface listener again retries the open without
        // reopening the screen.
        grant(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        fragment.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 640, 480);
        await(() -> fragment.captureSession != null);
        // 90 is the SENSOR_ORIENTATION given in addCamera.
        assertEquals(Integer.valueOf(90), fragment.sensorOrientation);

        fragment.captureButton.performClick();
        // Recording starts off the main thread, so the test waits for isRecording.
        await(() -> fragment.isRecording);
        // The shadow recorder confirms start was reached, not only the fragment flag.
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(fragment.mediaRecorder).getState());
        File video = new File(Camera2VideoFragment.outputFilePath);
        assertEquals(Environment.getExternalStorageDirectory() + "/BMP/Videos", video.getParent());
        // The two static paths are expected to name the same file.
        assertEquals(Camera2VideoFragment.outputFilePath, Camera2VideoFragment.videoFilePath);

        fragment.captureButton.performClick();
        // A second click stops; draining runs the handoff to the preview screen.
        idle();
        assertEquals(false, fragment.isRecording);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPrivew.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void legacyCameraMakesItsFolderOnFirstRun() {
        // Each test starts with no BMP folder in external storage.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "BMP").exists());
        open(CameraActivityProfile.class);
        // Opening the screen alone is expected to create the nested folder.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "BMP/ProfileImages").isDirectory());
    }

    @Test
    public void legacyCameraFlipsShootsAndSavesForCrop() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        // ShadowCamera keeps these infos in static state: back camera at index 0, front at index 1
        // turned 270 degrees.
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        CameraActivityProfile activity = open(CameraActivityProfile.class);
        // No real surface exists here, so the holder callbacks are called by hand to start the
        // preview.
        activity.surfaceCreated(activity.holder);
        activity.surfaceChanged(activity.holder, 0, 640, 480);
        // The screen starts on camera 1, the front one.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(activity.camera).isPreviewing());

        // Flip runs on its own thread and reopens the back camera.
        activity.flipButton.performClick();
        // Up to 250 rounds of 20 ms, about five seconds, until camera 0 is open, cameraFacing
        // reads 1 and the new camera previews; the loop only sleeps and never drains the main
        // looper.
        for (int i = 0; i < 250 && !(ShadowCamera.getLastOpenedCameraId() == 0 && CameraActivityProfile.cameraFacing == 1
                && shadowOf(activity.camera).isPreviewing()); i++) {
            Thread.sleep(20);
        }
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(1, CameraActivityProfile.cameraFacing);
        assertTrue(shadowOf(activity.camera).isPreviewing());

        // The shadow's takePicture hands the JPEG callback no data, so the save runs on a picture made here.
        activity.jpegCallback.onPictureTaken(jpeg(800, 600), activity.camera);
        // imageName is static and holds the full path of the saved picture.
        File saved = new File(CameraActivityProfile.imageName);
        // getParent has no trailing slash, so one is appended to compare with the folder path.
        assertEquals(Environment.getExternalStorageDirectory() + "/BMP/ProfileImages/", saved.getParent() + "/");
        assertTrue(saved.length() > 0);
        // The legacy screen hands its file to crop through the same static capturedPath the
        // profile fragment uses.
        assertEquals(saved.getAbsolutePath(), CameraFragment2.capturedPath);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), next.getComponent().getClassName());
    }
}
