/*
 * Runs a Camera2 capture screen with flash and zoom controls for a camera chosen by id. onResume
 * starts a background HandlerThread and opens cameraId once the TextureView surface exists.
 * createCameraPreviewSession configures the preview and JPEG reader surfaces with
 * CameraSessionCallback2. A capture click goes through takePicture, lockFocus,
 * runPrecaptureSequence and captureStillPicture, with captureState recording which step the
 * capture callback waits for, and ImageSaver writes a delivered frame through
 * CameraFragment.writeImage. toggleFlash edits the shared preview builder and restarts the
 * repeating preview; device, session, reader and handler exist only between onResume and onPause.
 */
package com.dorvifen.mediachat;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Camera2 capture with zoom and flash for the profile picture, hosted by
 * CameraProfileImageActivity. The picture is written to capturedPath, and CaptureCompletionCallback
 * then rotates and trims it and opens CropImageActivity.
 */
public class CameraFragment2 extends Fragment implements View.OnClickListener {

    /**
     * Single instance returned by every newInstance call; nothing here clears it.
     */
    private static CameraFragment2 instance;

    /** Path of the picture taken; RotateImageTask and the crop screen read it. */
    public static String capturedPath;

    /**
     * Tag under which both the error and the permission dialogs are shown in the child fragment
     * manager.
     */
    static final String FRAGMENT_DIALOG = "dialog";

    /** "1" is the front camera; the switch button toggles between "0" and "1". */
    String cameraId = "1";
    /**
     * Torch state; toggleFlash flips it before writing FLASH_MODE.
     */
    boolean flashOn = false;
    TextureView textureView;
    CameraCaptureSession captureSession;
    CameraDevice cameraDevice;
    Size previewSize;
    /**
     * Thread whose looper runs camera, session and image callbacks, alive only from onResume to
     * onPause.
     */
    HandlerThread backgroundThread;
    Handler backgroundHandler;
    /**
     * Receives full-size JPEG frames; rebuilt on every setup and closed by closeCamera.
     */
    ImageReader imageReader;
    File photoFile;
    /**
     * Shared by the preview, flash, focus and precapture requests; each value set on it stays for
     * every later build.
     */
    CaptureRequest.Builder previewRequestBuilder;
    CaptureRequest previewRequest;
    /** 0 preview, 1 waiting for focus lock, 2 waiting for precapture, 3 waiting for precapture to end, 4 picture taken. */
    int captureState = 0;
    /**
     * One permit guarding open and close: openCamera takes it and does not release it itself, and
     * closeCamera waits for it before tearing down.
     */
    Semaphore cameraOpenCloseLock = new Semaphore(1);

    Button captureButton;
    Button switchCameraButton;
    Button flashButton;
    /**
     * Its maximum is set per camera from the digital zoom limit in setUpCameraOutputs.
     */
    SeekBar zoomControl;

    /**
     * Callback objects made once per fragment, each holding this fragment.
     */
    final TextureView.SurfaceTextureListener surfaceTextureListener = new SurfaceTextureBridge(this);
    final CameraDevice.StateCallback stateCallback = new CameraDeviceStateCallback(this);
    final ImageReader.OnImageAvailableListener onImageAvailableListener = new ImageAvailableBridge(this);
    final CameraCaptureSession.CaptureCallback captureCallback = new CaptureResultCallback(this);

    public CameraFragment2() {
    }

    /** One fragment serves the activity: CameraProfileImageActivity adds, checks and removes the same instance. */
    public static CameraFragment2 newInstance() {
        if (instance == null) {
            instance = new CameraFragment2();
        }
        return instance;
    }

    /**
     * Posts to the UI thread so background-thread callers can use it; with no attached activity
     * the message is dropped.
     */
    void showToast(String text) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new ToastRunnable(this, activity, text));
        }
    }

    /** Writes the bitmap to path as a JPEG at quality 100. */
    static void saveBitmapToFile(Bitmap bitmap, String path) throws IOException {
        // The stream is closed in finally even when compress throws; an IOException from opening
        // or closing the file goes to the caller.
        FileOutputStream output = new FileOutputStream(path);
        try {
            // Quality 100 is the top of the 0 to 100 JPEG range.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
        } finally {
            output.close();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_camera2, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        textureView = (TextureView) view.findViewById(R.id.texture);
        captureButton = (Button) view.findViewById(R.id.capture);
        switchCameraButton = (Button) view.findViewById(R.id.switch_camera);
        flashButton = (Button) view.findViewById(R.id.flash);
        zoomControl = (SeekBar) view.findViewById(R.id.zoom);
        // Capture and switch go through onClick; flash and zoom have their own listeners.
        captureButton.setOnClickListener(this);
        switchCameraButton.setOnClickListener(this);
        flashButton.setOnClickListener(new FlashClickListener(this));
        zoomControl.setOnSeekBarChangeListener(new ZoomSeekBarListener2(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The thread starts first because openCamera and the reader listener are handed
        // backgroundHandler.
        startBackgroundThread();
        // When the screen comes back the surface may already exist; otherwise the listener opens
        // the camera once it does.
        if (textureView.isAvailable()) {
            openCamera(textureView.getWidth(), textureView.getHeight());
        } else {
            textureView.setSurfaceTextureListener(surfaceTextureListener);
        }
        getActivity().runOnUiThread(new ShowSwitchCameraRunnable(this));
    }

    @Override
    public void onPause() {
        // The camera closes while its callback thread still runs; the thread is then drained and
        // joined.
        closeCamera();
        stopBackgroundThread();
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.capture) {
            getActivity().runOnUiThread(new TakeProfilePictureRunnable(this));
        } else if (id == R.id.switch_camera) {
            // "0" becomes "1" and any other id becomes "0", e.g. the default "1" switches to "0";
            // the camera is then closed and reopened with the new id.
            cameraId = cameraId.equalsIgnoreCase("0") ? "1" : "0";
            closeCamera();
            openCamera(textureView.getWidth(), textureView.getHeight());
            getActivity().runOnUiThread(new ShowSwitchCameraButtonRunnable(this));
        }
    }

    private void requestCameraPermission() {
        // Shows the rationale when the system asks for one; otherwise requests with code 1, which
        // onRequestPermissionsResult matches.
        if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            new PermissionRationaleDialog().show(getChildFragmentManager(), FRAGMENT_DIALOG);
        } else {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            // A refusal explains why the camera is needed; the dialog asks again or closes.
            if (grantResults.length != 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                new PermissionRationaleDialog().show(getChildFragmentManager(), FRAGMENT_DIALOG);
            }
        } else {
            // Any other request code goes to the default handling.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /** Sizes the preview and the JPEG reader for cameraId, and the zoom bar for its digital zoom. */
    private boolean setUpCameraOutputs() {
        // Reads only the camera named by cameraId and returns true once the reader, preview size
        // and zoom bar are set; a missing configuration map or a caught exception returns false.
        Activity activity = getActivity();
        CameraManager manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        try {
            CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            if (map != null) {
                Size largest = largestSize(map.getOutputSizes(ImageFormat.JPEG));
                // The reader holds at most two acquired images, so each must be closed, as
                // writeImage does, for more frames to arrive.
                imageReader = ImageReader.newInstance(largest.getWidth(), largest.getHeight(), ImageFormat.JPEG, 2);
                imageReader.setOnImageAvailableListener(onImageAvailableListener, backgroundHandler);
                previewSize = largestSize(map.getOutputSizes(SurfaceTexture.class));
                // The digital zoom limit becomes the bar's maximum, truncated to an int: e.g. 4.0
                // gives 4 and 7.9 gives 7.
                Float maxZoom = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
                zoomControl.setMax(maxZoom.intValue());
                return true;
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            // Thrown when the device has no Camera2 support.
            ErrorDialogFragment.newInstance("This device doesn't support Camera2 API.")
                    .show(getChildFragmentManager(), FRAGMENT_DIALOG);
        }
        return false;
    }

    /**
     * Greatest width times height, computed as long; equal areas keep the earlier entry, and an
     * empty array throws at sizes[0].
     */
    static Size largestSize(Size[] sizes) {
        Size largest = sizes[0];
        for (Size size : sizes) {
            if ((long) size.getWidth() * size.getHeight() > (long) largest.getWidth() * largest.getHeight()) {
                largest = size;
            }
        }
        return largest;
    }

    void openCamera(int width, int height) {
        // Without the camera permission it only asks for it and returns.
        if (getActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestCameraPermission();
            return;
        }
        // Stops when setup failed, so the id is opened only after its outputs are prepared.
        if (!setUpCameraOutputs()) {
            return;
        }
        configureTransform(width, height);
        CameraManager manager = (CameraManager) getActivity().getSystemService(Context.CAMERA_SERVICE);
        try {
            // Waits up to 2.5 seconds for the permit and throws on timeout; the permit stays taken
            // after this method returns.
            if (!cameraOpenCloseLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                throw new RuntimeException("Time out waiting to lock camera opening.");
            }
            manager.openCamera(cameraId, stateCallback, backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            throw new RuntimeException("Interrupted while trying to lock camera opening.", e);
        }
    }

    /**
     * Tears down session, device and reader in that order, nulling each, while holding the
     * open/close permit.
     */
    private void closeCamera() {
        try {
            cameraOpenCloseLock.acquire();
            if (null != captureSession) {
                captureSession.close();
                captureSession = null;
            }
            if (null != cameraDevice) {
                cameraDevice.close();
                cameraDevice = null;
            }
            if (null != imageReader) {
                imageReader.close();
                imageReader = null;
            }
        } catch (InterruptedException e) {
            throw new RuntimeException("Interrupted while trying to lock camera closing.", e);
        } finally {
            cameraOpenCloseLock.release();
        }
    }

    private void startBackgroundThread() {
        backgroundThread = new HandlerThread("CameraBackground");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
    }

    private void stopBackgroundThread() {
        // quitSafely lets queued messages finish, and join waits for the thread to end before the
        // fields are cleared.
        backgroundThread.quitSafely();
        try {
            backgroundThread.join();
            backgroundThread = null;
            backgroundHandler = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    void createCameraPreviewSession() {
        try {
            SurfaceTexture texture = textureView.getSurfaceTexture();
            // The buffer is sized to previewSize before the Surface is made, so frames stream at
            // that size.
            texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            Surface surface = new Surface(texture);
            previewRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            previewRequestBuilder.addTarget(surface);
            // Both surfaces are registered because a capture request may target only surfaces its
            // session was created with, and the still capture targets the reader.
            cameraDevice.createCaptureSession(Arrays.asList(surface, imageReader.getSurface()),
                    new CameraSessionCallback2(this), backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /** Rotates and scales the preview so it fills the TextureView upright. */
    void configureTransform(int viewWidth, int viewHeight) {
        Activity activity = getActivity();
        if (null == textureView || null == previewSize || null == activity) {
            return;
        }
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        Matrix matrix = new Matrix();
        RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);
        RectF bufferRect = new RectF(0, 0, previewSize.getHeight(), previewSize.getWidth());
        float centerX = viewRect.centerX();
        float centerY = viewRect.centerY();
        // For ROTATION_90 (1) and ROTATION_270 (3) the preview is fitted, scaled to cover and
        // turned by 90 * (rotation - 2), that is -90 or 90 degrees; ROTATION_180 gets a half turn
        // and ROTATION_0 none.
        if (Surface.ROTATION_90 == rotation || Surface.ROTATION_270 == rotation) {
            bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
            matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
            float scale = Math.max(
                    (float) viewHeight / previewSize.getHeight(),
                    (float) viewWidth / previewSize.getWidth());
            matrix.postScale(scale, scale, centerX, centerY);
            matrix.postRotate(90 * (rotation - 2), centerX, centerY);
        } else if (Surface.ROTATION_180 == rotation) {
            matrix.postRotate(180, centerX, centerY);
        }
        textureView.setTransform(matrix);
    }

    /** Each picture goes to a new file under BMP/ProfileImages, remembered in capturedPath. */
    void takePicture() {
        File directory = new File(Environment.getExternalStorageDirectory() + "/BMP/ProfileImages/");
        // The result of mkdirs is ignored, so an existing directory is no problem.
        directory.mkdirs();
        photoFile = new File(directory, "Image_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg");
        // The path is published before the capture sequence starts.
        capturedPath = photoFile.getAbsolutePath();
        lockFocus();
    }

    /** Switches the flash between torch and off on the running preview. */
    void toggleFlash() {
        flashOn = !flashOn;
        try {
            // FLASH_MODE_TORCH keeps the flash lit through the preview; since the value stays on
            // the builder, later focus and precapture requests built from it carry it too.
            previewRequestBuilder.set(CaptureRequest.FLASH_MODE, flashOn ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
            // Restarts the repeating preview with a fresh build so the change shows at once.
            captureSession.setRepeatingRequest(previewRequestBuilder.build(), captureCallback, backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    private void lockFocus() {
        try {
            // The trigger stays on the builder until something overwrites it; state 1 is set
            // before sending so the callback sees it.
            previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
            captureState = 1;
            captureSession.capture(previewRequestBuilder.build(), captureCallback, backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    void runPrecaptureSequence() {
        try {
            previewRequestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START);
            // State 2 is set before sending, as in lockFocus.
            captureState = 2;
            captureSession.capture(previewRequestBuilder.build(), captureCallback, backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    void captureStillPicture() {
        try {
            final Activity activity = getActivity();
            // Nothing is captured once the fragment is detached or the camera has been closed.
            if (null == activity || null == cameraDevice) {
                return;
            }
            CaptureRequest.Builder captureBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            captureBuilder.addTarget(imageReader.getSurface());
            captureBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            // Stopping the repeating preview keeps its requests from competing with the still
            // capture.
            captureSession.stopRepeating();
            // A null handler delivers CaptureCompletionCallback on the looper of the calling
            // thread.
            captureSession.capture(captureBuilder.build(), new CaptureCompletionCallback(this), null);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /** Writes a JPEG image into a file. */
    class ImageSaver implements Runnable {

        private final Image image;
        private final File file;

        ImageSaver(Image image, File file) {
            this.image = image;
            this.file = file;
        }

        @Override
        public void run() {
            // Writes the JPEG bytes and closes the image exactly as CameraFragment's saver does.
            CameraFragment.writeImage(image, file);
        }
    }

    /** Shows an error message and closes the activity. */
    public static class ErrorDialogFragment extends DialogFragment {

        public static ErrorDialogFragment newInstance(String message) {
            // The message travels in the argument Bundle so it survives recreation of the dialog.
            ErrorDialogFragment dialog = new ErrorDialogFragment();
            Bundle args = new Bundle();
            args.putString("message", message);
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Activity activity = getActivity();
            return new AlertDialog.Builder(activity)
                    .setMessage(getArguments().getString("message"))
                    .setPositiveButton(android.R.string.ok, new FinishActivityListener2(this, activity))
                    .create();
        }
    }

    /** Explains the camera permission: OK asks again, Cancel closes the screen. */
    public static class PermissionRationaleDialog extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Shown through the camera fragment's child fragment manager, so getParentFragment
            // returns that fragment for both button listeners.
            Fragment parent = getParentFragment();
            return new AlertDialog.Builder(getActivity())
                    .setMessage("This app needs camera permission.")
                    .setPositiveButton(android.R.string.ok, new CameraPermissionListener2(this, parent))
                    .setNegativeButton(android.R.string.cancel, new FragmentFinishListener(this, parent))
                    .create();
        }
    }
}
