/*
 * Shows a camera preview on a SurfaceView, with a control layout laid over it and the volume keys
 * used as a shutter. The SurfaceHolder callbacks own the camera: surfaceCreated opens it,
 * surfaceChanged attaches it to the holder and starts the preview, and surfaceDestroyed stops and
 * releases it. switchCamera swaps between camera 0 and camera 1 and restarts the preview.
 * cameraIndex and the static cameraFacing record which camera is open, and previewing tells
 * surfaceChanged whether a preview must be stopped first.
 */
package com.dorvifen.mediachat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;

public class CameraActivityProfile extends Activity implements SurfaceHolder.Callback {

    /**
     * Starts at 1 because surfaceCreated opens camera 1 when two or more exist, and switchCamera
     * flips it between 0 and 1.
     */
    int cameraIndex = 1;
    Camera camera;
    /**
     * Static, so it can be read without an instance; it becomes 1 after switching to camera 0 and
     * 2 after switching to camera 1.
     */
    public static int cameraFacing = 2;
    Button flipButton;
    String imageDirectory;
    Bitmap bitmap;
    LayoutInflater inflater = null;

    public static String imageName = "";

    @SuppressLint("SimpleDateFormat")
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");

    SurfaceHolder holder;
    Camera.PictureCallback jpegCallback;
    Button takePictureButton;
    Camera.PictureCallback rawCallback;
    Camera.ShutterCallback shutterCallback;
    SurfaceView preview;
    /**
     * True only between a successful startPreview and the next stopPreview; surfaceChanged reads
     * it before stopping the preview.
     */
    boolean previewing = false;


    /**
     * The directory path is built at construction from the external storage root, and each of the
     * three capture callbacks receives this activity.
     */
    public CameraActivityProfile() {
        imageDirectory = (Environment.getExternalStorageDirectory() + "/BMP/ProfileImages/");
        shutterCallback = new ShutterCallbackListener(this);
        rawCallback = new RawPictureCallback(this);
        jpegCallback = new JpegPictureCallback(this);
    }

    /**
     * Turns the preview to match the display by combining the sensor orientation of camera info2
     * with the screen rotation. For a back camera with sensor 90 and the display at ROTATION_90,
     * (90-90+360)%360 gives 0. For a front camera with sensor 270 and the display at ROTATION_0,
     * (270+0)%360 is 270, then (360-270)%360 gives 90.
     */
    private void setCameraDisplayOrientation(Activity activity, int info2, Camera camera) {
        Camera.CameraInfo info=new Camera.CameraInfo();
        Camera.getCameraInfo(info2, info);
        int rotation=activity.getWindowManager().getDefaultDisplay()
                .getRotation();
        int degrees=0;

        switch (rotation) {
            case Surface.ROTATION_0: degrees=0; break;
            case Surface.ROTATION_90: degrees=90; break;
            case Surface.ROTATION_180: degrees=180; break;
            case Surface.ROTATION_270: degrees=270; break;
        }

        int result;

        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result=(info.orientation+degrees)%360;
            result=(360-result)%360;  // compensate the mirror
        }
        else {  // back-facing
            result=(info.orientation-degrees+360)%360;
        }

        camera.setDisplayOrientation(result);

    }

    public void switchCamera(){
        // With a single camera there is nothing to flip to, so the call does nothing.
        if(Camera.getNumberOfCameras() >= 2){

            // camera is null after a failed switch; the flip then just opens the other camera.
            if (camera != null) {
                //stop the camera
                camera.stopPreview();
                //release the camera for other applications
                camera.release();
            }

            //if the camera preview is the front
            if(cameraIndex == 1){
                //open the back camera
                camera = Camera.open(0);
                // The orientation is set on the new camera before the preview is started below.
                setCameraDisplayOrientation(this, 0, camera);
                // cameraFacing and cameraIndex move together: index 0 pairs with facing 1, and
                // index 1 pairs with facing 2.
                cameraFacing = 1;
                cameraIndex = 0;
            }

            else if(cameraIndex == 0){
                //open the front camera
                camera = Camera.open(1);
                setCameraDisplayOrientation(this, 1, camera);
                cameraFacing = 2;
                cameraIndex = 1;
            }

            // A reopened camera has to be attached to the holder again. On failure it is released
            // and left null and not previewing, so surfaceChanged will not start it.
            try {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
                previewing=true;
            } catch (IOException e) {
                camera.release();
                camera=null;
                previewing=false;
            }
        }
    }

    public void onBackPressed() {

        super.onBackPressed();

        // View.post queues BackPressedPost on the UI thread of MainActivity's static webView, so
        // it runs after this back handling returns.
        MainActivity.webView.post(new BackPressedPost(this));

    }

    public void onCreate(Bundle bundle) {

        super.onCreate(bundle);

        setContentView(R.layout.camera);

        View view;

        File imageDirectoryFile = new File(imageDirectory);

        if(!imageDirectoryFile.exists()){
            // mkdirs also creates /BMP when it does not exist yet.
            imageDirectoryFile.mkdirs();
        }

        // Any image.jpg in the profile folder is deleted on each creation; File.delete returns
        // false without throwing when the file is absent.
        File file = new File(Environment.getExternalStorageDirectory() + "/BMP/ProfileImages/" + "image.jpg");

        file.delete();

        preview = (SurfaceView) findViewById(R.id.camera_preview);
        holder = preview.getHolder();
        // With this activity registered as the callback, the surface lifecycle decides when the
        // camera opens and when it is released.
        holder.addCallback(this);
        inflater = LayoutInflater.from(getBaseContext());
        // The control layout is inflated without a parent and added as a second full-screen layer,
        // so its buttons sit above the preview.
        view = inflater.inflate(R.layout.control, null);
        addContentView(view,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.FILL_PARENT));

        takePictureButton = (Button) view.findViewById(R.id.takePicture);
        takePictureButton.setOnClickListener(new TakePictureClickListener(this));

        flipButton = (Button)view.findViewById(R.id.flipcamera);
        flipButton.setOnClickListener(new FlipCameraClickListener(this));
    }


    protected void onDestroy() {
        super.onDestroy();
    }

    public boolean onKeyDown(int i, KeyEvent keyevent) {

        // Both volume keys act as the shutter. The event is consumed even when no camera is open,
        // so the keys never change the volume here.
        if ((i == KeyEvent.KEYCODE_VOLUME_DOWN || i == KeyEvent.KEYCODE_VOLUME_UP)) {
            if (camera != null) {
                camera.takePicture(shutterCallback, rawCallback, jpegCallback);
            }

            return true;

        } else {

            return super.onKeyDown(i, keyevent);

        }
    }

    public boolean onKeyUp(int i, KeyEvent keyevent) {

        // Key-up is consumed too, matching onKeyDown, so the system sees neither half of a volume
        // key press.
        if ((i == KeyEvent.KEYCODE_VOLUME_DOWN || i == KeyEvent.KEYCODE_VOLUME_UP)) {

            return true;

        } else {

            return super.onKeyUp(i, keyevent);

        }
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onRestart() {
        super.onRestart();
    }

    protected void onResume() {
        super.onResume();

        // When MainActivity.mediaCount is 1, this screen closes as soon as it resumes and moves
        // the count to 2, so a later resume does not close it again.
        if(MainActivity.mediaCount == 1){
            MainActivity.mediaCount = 2;
            finish();
        }
    }

    protected void onStop() {
        super.onStop();
    }

    public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {

        if(previewing) {
            camera.stopPreview();
            previewing = false;
        }

        // camera is null after a failed switch or after surfaceDestroyed, and then no preview is
        // started.
        if (camera != null){
            try {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
                previewing = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    public void surfaceCreated(SurfaceHolder holder) {
        // With two or more cameras, camera 1 opens first with a fixed 90-degree orientation,
        // matching the starting cameraIndex of 1. Otherwise camera 0 opens with its default
        // orientation.
        if(Camera.getNumberOfCameras() >= 2){
            //if you want to open front facing camera use this line
            camera = Camera.open(1);
            camera.setDisplayOrientation(90);
        }
        else{
            camera = Camera.open(0);
        }
    }

    public void surfaceDestroyed(SurfaceHolder surfaceholder) {

        if (camera != null) {
            camera.stopPreview();
            camera.release();
        }
        // Clearing the reference and the flag keeps surfaceChanged and switchCamera from touching
        // the released camera.
        camera = null;
        previewing = false;
    }

}
