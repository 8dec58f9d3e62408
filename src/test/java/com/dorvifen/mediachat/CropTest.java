/*
 * Robolectric tests for the crop and edit screens: ScissorActivity, CustomImageComparision,
 * TestCameraActivity and CropImageActivity. Each test writes a solid red JPEG of known size with
 * image, starts the screen on it, clicks buttons by id and reads the written file back with size,
 * which decodes bounds only. Only width, height, result codes, result extras, toasts and finishing
 * are checked, never pixels. The CropImageActivity test points the AWS SDK's region endpoints at a
 * closed local port and restores the override property and region data afterwards.
 */
package com.dorvifen.mediachat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;


import com.amazonaws.regions.RegionUtils;
import com.dorvifen.bmp.camera.CustomImageComparision;
import com.dorvifen.bmp.camera.TestCameraActivity;
import com.dorvifen.bmp.constants.ScissorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;

/** The crop and edit screens, each started with the extras its code reads and an image file made here. */
@RunWith(RobolectricTestRunner.class)
public class CropTest {

    /**
     * System property that the AWS SDK's RegionUtils reads for the path of an override regions
     * file.
     */
    private static final String REGIONS = "com.amazonaws.regions.RegionUtils.fileOverride";

    private static File image(File dir, String name, int width, int height) throws Exception {
        // Creates the folder so callers may pass one that does not exist yet; the colour only
        // gives the JPEG content.
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        return file;
    }

    private static BitmapFactory.Options size(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile fills outWidth and outHeight and allocates no
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        return options;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ScissorActivity scissor(File photo) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScissorActivity.class)
                .putExtra("currentAttachmentPhotoPath", photo.getAbsolutePath()).putExtra("pageName", "compose");
        ScissorActivity activity = Robolectric.buildActivity(ScissorActivity.class, intent).setup().get();
        // Runs work posted during setup, such as loading the image into the crop view.
        idle();
        return activity;
    }

    @Test
    public void scissorCropsTheRotatedImageToTheChosenRatioAndReturnsThePath() throws Exception {
        File photo = image(new File(Environment.getExternalStorageDirectory(), "BMP/Attachments"), "photo.jpg", 400, 300);
        ScissorActivity activity = scissor(photo);
        ImageView view = activity.findViewById(R.id.cropImageView);
        assertEquals(400, view.getDrawable().getIntrinsicWidth());

        // The 1:1 click is overridden by 16:9, so the crop uses 16:9 on the rotated image.
        activity.findViewById(R.id.button1_1).performClick();
        activity.findViewById(R.id.button16_9).performClick();
        activity.findViewById(R.id.buttonRotateRight).performClick();
        // Rotating right makes the drawable 300 wide, the original height.
        assertEquals(300, view.getDrawable().getIntrinsicWidth());
        activity.findViewById(R.id.buttonDone).performClick();
        idle();

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // A photo already in BMP/Attachments is cropped in place and its own path is returned.
        assertEquals(photo.getAbsolutePath(), shadow.getResultIntent().getStringExtra("keyName"));
        BitmapFactory.Options saved = size(photo);
        assertEquals(300, saved.outWidth);
        // A 16:9 crop 300 wide is 300 × 9 / 16 = 168.75 high, and the test expects 169.
        assertEquals(169, saved.outHeight);
        assertTrue(activity.isFinishing());
        // The progress dialog fragment must be gone once the crop finishes.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("ProgressDialog"));
    }

    @Test
    public void scissorReturnsTheSavedCropForAPhotoOutsideTheAttachments() throws Exception {
        File attachments = new File(Environment.getExternalStorageDirectory(), "BMP/Attachments");
        // The attachments folder exists here, unlike in the failing-save test, so the crop can be
        // written.
        attachments.mkdirs();
        File photo = image(new File(Environment.getExternalStorageDirectory(), "elsewhere"), "photo.jpg", 400, 300);
        ScissorActivity activity = scissor(photo);
        activity.findViewById(R.id.button1_1).performClick();
        activity.findViewById(R.id.buttonDone).performClick();
        idle();

        // A photo outside the attachments is copied into BMP/Attachments under the same file name.
        File crop = new File(attachments, "photo.jpg");
        assertEquals(crop.getAbsolutePath(), shadowOf(activity).getResultIntent().getStringExtra("keyName"));
        // The 1:1 crop of a 400×300 photo is 300 wide, while the source file stays 400 wide.
        assertEquals(300, size(crop).outWidth);
        assertEquals(400, size(photo).outWidth);
    }

    @Test
    public void scissorStaysOpenWithAMessageWhenTheCropCannotBeSaved() throws Exception {
        // No BMP/Attachments folder: the output file cannot be made, so the save fails.
        File photo = image(new File(Environment.getExternalStorageDirectory(), "elsewhere"), "photo.jpg", 200, 200);
        ScissorActivity activity = scissor(photo);
        activity.findViewById(R.id.buttonDone).performClick();
        idle();

        // On a failed save a toast is shown and the screen stays open without a progress dialog.
        assertEquals("Error while cropping image, please try again.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("ProgressDialog"));
    }

    private static CustomImageComparision editor(File file) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomImageComparision.class)
                .putExtra("imageUrl", file.getAbsolutePath());
        CustomImageComparision activity = Robolectric.buildActivity(CustomImageComparision.class, intent).setup().get();
        idle();
        return activity;
    }

    @Test
    public void editorTurnsTheFileOnEachClickAndSavesWhatItShows() throws Exception {
        File file = image(RuntimeEnvironment.getApplication().getCacheDir(), "edit.jpg", 300, 200);
        CustomImageComparision activity = editor(file);

        // Each rotate click rewrites the file, so 300×200 becomes 200×300 and a second click turns
        // it back.
        activity.findViewById(R.id.rotate).performClick();
        assertEquals(200, size(file).outWidth);
        assertEquals(300, size(file).outHeight);
        activity.findViewById(R.id.rotate).performClick();
        assertEquals(300, size(file).outWidth);

        ImageView view = activity.findViewById(R.id.image);
        activity.findViewById(R.id.save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(file.getAbsolutePath(), shadowOf(activity).getResultIntent().getStringExtra("CROP_IMG_PATH"));
        // Saving writes the image at the view's measured width and height.
        assertEquals(view.getWidth(), size(file).outWidth);
        assertEquals(view.getHeight(), size(file).outHeight);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void editorStaysOpenWithAMessageWhenTheFileCannotBeWritten() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone");
        File file = image(dir, "edit.jpg", 300, 200);
        CustomImageComparision activity = editor(file);
        // The file and its folder are removed while the screen is open, so the save cannot write.
        file.delete();
        dir.delete();
        activity.findViewById(R.id.save).performClick();

        assertEquals("Error while saving image, please try again.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // No result intent is set when the write fails.
        assertNull(shadowOf(activity).getResultIntent());
    }

    @Test
    public void editorCancelReturnsNoResult() throws Exception {
        File file = image(RuntimeEnvironment.getApplication().getCacheDir(), "keep.jpg", 300, 200);
        CustomImageComparision activity = editor(file);
        // Cancel finishes with RESULT_CANCELED and no result intent.
        activity.findViewById(R.id.cancel).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());
    }

    @Test
    public void testCameraAsksForMissingPermissionsElseStartsTheCropper() {
        TestCameraActivity activity = Robolectric.buildActivity(TestCameraActivity.class).setup().get();
        activity.findViewById(R.id.buttonCrop).performClick();
        // Without permissions the crop button requests them with request code 1, CAMERA first.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // Robolectric records the permission request as an activity started for result with
        // ACTION_REQUEST_PERMISSIONS.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        // Once CAMERA and READ_EXTERNAL_STORAGE are granted the same click starts the cropper
        // library's CropImageActivity.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.findViewById(R.id.buttonCrop).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals(com.theartofdev.edmodo.cropper.CropImageActivity.class.getName(), started.intent.getComponent().getClassName());
    }

    /** Points the AWS SDK at a closed local port, so the upload that follows the crop fails here and reaches no outside address. */
    private static String awsToNowhere() throws Exception {
        // Port 0 picks a free port, which is closed at once so nothing listens on it.
        ServerSocket socket = new ServerSocket(0);
        String host = "127.0.0.1:" + socket.getLocalPort();
        socket.close();
        StringBuilder xml = new StringBuilder("<XmlFile><Regions><Region><Name>us-west-2</Name><Domain>amazonaws.com</Domain>");
        // Both the s3 and cognito-identity endpoints in us-west-2 are sent to that closed port.
        for (String service : new String[] {"s3", "cognito-identity"}) {
            xml.append("<Endpoint><ServiceName>").append(service).append("</ServiceName><Http>true</Http><Https>true</Https><Hostname>")
                    .append(host).append("</Hostname></Endpoint>");
        }
        File file = File.createTempFile("regions", ".xml");
        FileOutputStream out = new FileOutputStream(file);
        out.write(xml.append("</Region></Regions></XmlFile>").toString().getBytes("UTF-8"));
        out.close();
        // The previous property value is returned so the caller can put it back.
        String before = System.setProperty(REGIONS, file.getAbsolutePath());
        // init reloads region data, now from the override file.
        RegionUtils.init();
        return before;
    }

    @Test
    public void cropImageActivityShowsTheCaptureAndCropsItToTheView() throws Exception {
        File file = image(RuntimeEnvironment.getApplication().getCacheDir(), "profile.jpg", 300, 200);
        // CropImageActivity takes the image from the static capturedPath, so it is set before the
        // activity is built.
        CameraFragment2.capturedPath = file.getAbsolutePath();
        String regionsBefore = awsToNowhere();
        try {
            CropImageActivity activity = Robolectric.buildActivity(CropImageActivity.class).setup().get();
            idle();
            Bitmap shown = ((BitmapDrawable) activity.imageView.getDrawable()).getBitmap();
            // The shown bitmap keeps the file's full 300×200 size.
            assertEquals(300, shown.getWidth());
            assertEquals(200, shown.getHeight());

            activity.findViewById(R.id.crop).performClick();
            // Cropping overwrites the file at the image view's measured size.
            assertEquals(activity.imageView.getWidth(), size(file).outWidth);
            assertEquals(activity.imageView.getHeight(), size(file).outHeight);
            assertTrue(activity.isFinishing());
        } finally {
            // Clears the property if none was set before, otherwise restores it, and init then
            // reloads the normal region data.
            if (regionsBefore == null) {
                System.clearProperty(REGIONS);
            } else {
                System.setProperty(REGIONS, regionsBefore);
            }
            RegionUtils.init();
        }
    }
}
