/*
 * Runs a Camera2 still-capture screen for a message attachment. onResume starts a background
 * HandlerThread and opens the camera once the TextureView surface exists. Once a device is open,
 * createCameraPreviewSession starts a repeating autofocus preview. A capture click goes through
 * takePicture, lockFocus, runPrecaptureSequence and captureStillPicture, with captureState
 * recording which step the capture callback waits for; ImageSaver writes a delivered frame through
 * writeImage, and unlockFocus returns to the preview. The device, session, reader and handler
 * exist only between onResume and onPause, and onPause closes the camera before stopping the
 * thread; an S3 client and TransferUtility are built in onActivityCreated from Cognito
 * credentials.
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
import android.net.Uri;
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

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Camera2 still capture for a message attachment, hosted by CameraActivity. After a picture is
 * taken, retake returns to the preview and upload (SendAttachmentClickListener) hands the picture
 * at lastPhotoPath on.
 */
public class CameraFragment extends Fragment implements View.OnClickListener {

    /**
     * Holds the single fragment that newInstance hands out; nothing here clears it, so every later
     * call returns this same object.
     */
    private static CameraFragment instance;

    /** Path of the last picture taken; SendAttachmentClickListener reads it. */
    public static String lastPhotoPath;

    /**
     * Tag under which both the error dialog and the permission dialog are shown in the child
     * fragment manager.
     */
    static final String FRAGMENT_DIALOG = "dialog";

    /**
     * Id chosen by setUpCameraOutputs; it is reset to null on each setup and stays null when no
     * camera matches lensFacing, which makes openCamera stop before opening anything.
     */
    String cameraId;
    /** LENS_FACING of the camera to open; the switch button toggles it. */
    int lensFacing = CameraCharacteristics.LENS_FACING_BACK;
    /**
     * Preview target; its width and height are what openCamera and configureTransform receive.
     */
    TextureView textureView;
    /**
     * Null until the session reports configured and again after closeCamera; lockFocus,
     * runPrecaptureSequence, captureStillPicture and unlockFocus all send requests through it.
     */
    CameraCaptureSession captureSession;
    /**
     * Null before opening and after closeCamera; onConfigured and captureStillPicture return early
     * when it is null.
     */
    CameraDevice cameraDevice;
    /**
     * Largest SurfaceTexture output size by area, used as the preview buffer size and by
     * configureTransform.
     */
    Size previewSize;
    /**
     * Thread whose looper runs camera, session and image callbacks; it exists only from onResume
     * to onPause.
     */
    HandlerThread backgroundThread;
    Handler backgroundHandler;
    /**
     * Receives full-size JPEG frames; it is rebuilt on every setup and closed by closeCamera.
     */
    ImageReader imageReader;
    /**
     * Target file of the next picture; takePicture makes a new one for each shot.
     */
    File photoFile;
    /**
     * Builder shared by the preview and by the focus and precapture trigger requests; a value set
     * on it stays for every later build until overwritten.
     */
    CaptureRequest.Builder previewRequestBuilder;
    /**
     * Preview request built once per session, before any trigger is set on the builder, and reused
     * by unlockFocus to restart the preview.
     */
    CaptureRequest previewRequest;
    /** 0 preview, 1 waiting for focus lock, 2 waiting for precapture, 3 waiting for precapture to end, 4 picture taken. */
    int captureState = 0;
    /**
     * One permit guarding open and close: openCamera takes it and does not release it itself,
     * while closeCamera blocks until the permit is free before tearing anything down.
     */
    Semaphore cameraOpenLock = new Semaphore(1);

    Button captureButton;
    Button retakeButton;
    Button uploadButton;
    Button switchCameraButton;

    /**
     * Built in initCredentials; onActivityCreated hands it to TransferUtility.
     */
    AmazonS3 s3Client;
    TransferUtility transferUtility;
    String bucketName = "example-media-bucket";

    /**
     * These callback objects are made once per fragment, each holding this fragment, and are
     * passed to the view, the camera manager, the image reader and the capture requests.
     */
    final TextureView.SurfaceTextureListener surfaceTextureListener = new PreviewSurfaceListener(this);
    final CameraDevice.StateCallback stateCallback = new CameraDeviceCallback(this);
    final ImageReader.OnImageAvailableListener onImageAvailableListener = new ImageAvailableListener(this);
    final CameraCaptureSession.CaptureCallback captureCallback = new CaptureStateCallback(this);

    public CameraFragment() {
    }

    /** One fragment serves the activity: CameraActivity adds, checks and removes the same instance. */
    public static CameraFragment newInstance() {
        if (instance == null) {
            instance = new CameraFragment();
        }
        return instance;
    }

    /**
     * Posts to the UI thread because callers such as onConfigureFailed run on the background
     * handler; with no attached activity the message is dropped.
     */
    void showToast(String text) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new ToastRunnable2(this, activity, text));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_camera, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Capture, retake and switch buttons are dispatched by onClick, while the upload button
        // gets its own listener.
        textureView = (TextureView) view.findViewById(R.id.texture);
        captureButton = (Button) view.findViewById(R.id.capture);
        retakeButton = (Button) view.findViewById(R.id.retake);
        uploadButton = (Button) view.findViewById(R.id.upload);
        switchCameraButton = (Button) view.findViewById(R.id.switch_camera);
        captureButton.setOnClickListener(this);
        retakeButton.setOnClickListener(this);
        switchCameraButton.setOnClickListener(this);
        uploadButton.setOnClickListener(new SendAttachmentClickListener(this));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run before TransferUtility is built, since that takes s3Client.
        initCredentials();
        transferUtility = new TransferUtility(s3Client, getActivity());
    }

    public void initCredentials() {
        // The caching provider obtains credentials for the given identity pool in US_WEST_2; the
        // S3 client uses it and is pinned to the same region.
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(getActivity(), "us-west-2:00000000-0000-0000-0000-000000000000", Regions.US_WEST_2);
        s3Client = new AmazonS3Client(credentialsProvider);
        s3Client.setRegion(Region.getRegion(Regions.US_WEST_2));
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
    }

    @Override
    public void onPause() {
        // The camera closes while its callback thread is still running; only then is the thread
        // drained and joined.
        closeCamera();
        stopBackgroundThread();
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.capture) {
            getActivity().runOnUiThread(new TakePictureRunnable(this));
        } else if (id == R.id.retake) {
            // Retake restores the pre-capture buttons, clears the tint on the capture button and
            // restarts the preview through unlockFocus.
            retakeButton.setVisibility(View.GONE);
            uploadButton.setVisibility(View.GONE);
            captureButton.setEnabled(true);
            captureButton.getBackground().setColorFilter(null);
            getActivity().runOnUiThread(new ShowViewRunnable(this));
            unlockFocus();
        } else if (id == R.id.switch_camera) {
            // Toggles between back and front, e.g. LENS_FACING_BACK becomes LENS_FACING_FRONT; the
            // reopen then picks the first camera with the new facing.
            lensFacing = (lensFacing == CameraCharacteristics.LENS_FACING_BACK)
                    ? CameraCharacteristics.LENS_FACING_FRONT : CameraCharacteristics.LENS_FACING_BACK;
            closeCamera();
            openCamera(textureView.getWidth(), textureView.getHeight());
        }
    }

    private void requestCameraPermission() {
        // Shows the rationale when the system asks for one; otherwise requests directly with
        // request code 1, which onRequestPermissionsResult matches.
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

    /** Picks the camera facing lensFacing and sizes the preview and the JPEG reader for it. */
    private void setUpCameraOutputs() {
        Activity activity = getActivity();
        CameraManager manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        // Cleared first, so a search that finds nothing or throws leaves null and openCamera
        // stops.
        cameraId = null;
        try {
            for (String id : manager.getCameraIdList()) {
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(id);
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                // A camera that reports no facing is accepted; one facing the other way is
                // skipped.
                if (facing != null && facing != lensFacing) {
                    continue;
                }
                StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                if (map == null) {
                    continue;
                }
                // Both sizes are the largest by area: the JPEG size for the reader and the
                // SurfaceTexture size for the preview.
                Size largest = largestSize(map.getOutputSizes(ImageFormat.JPEG));
                // The reader holds at most two acquired images, so each must be closed, as
                // writeImage does, for further frames to be delivered.
                imageReader = ImageReader.newInstance(largest.getWidth(), largest.getHeight(), ImageFormat.JPEG, 2);
                // Frames arrive on backgroundHandler, so startBackgroundThread must have run
                // first.
                imageReader.setOnImageAvailableListener(onImageAvailableListener, backgroundHandler);
                previewSize = largestSize(map.getOutputSizes(SurfaceTexture.class));
                cameraId = id;
                // The first camera that passes both checks wins; later ids are not examined.
                return;
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            // Thrown when the device has no Camera2 support.
            ErrorDialogFragment.newInstance("This device doesn't support Camera2 API.")
                    .show(getChildFragmentManager(), FRAGMENT_DIALOG);
        }
    }

    /**
     * Returns the entry with the greatest width times height, multiplied as long so the area
     * cannot overflow int; e.g. 4032x3024 (12,192,768) beats 3840x2160 (8,294,400). Equal areas
     * keep the earlier entry because the test is strict, and an empty array throws at sizes[0].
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
        // Setup must come first: it picks cameraId and previewSize, which configureTransform and
        // the open call need.
        setUpCameraOutputs();
        if (cameraId == null) {
            return;
        }
        configureTransform(width, height);
        CameraManager manager = (CameraManager) getActivity().getSystemService(Context.CAMERA_SERVICE);
        try {
            // Waits up to 2.5 seconds for the open/close permit and fails with a RuntimeException
            // on timeout; the permit stays taken after this method returns.
            if (!cameraOpenLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                throw new RuntimeException("Time out waiting to lock camera opening.");
            }
            // Device state changes are reported to stateCallback on backgroundHandler.
            manager.openCamera(cameraId, stateCallback, backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            throw new RuntimeException("Interrupted while trying to lock camera opening.", e);
        }
    }

    /**
     * Tears down session, then device, then reader, nulling each so later null checks see it gone,
     * all while holding the open/close permit.
     */
    private void closeCamera() {
        try {
            cameraOpenLock.acquire();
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
            cameraOpenLock.release();
        }
    }

    private void startBackgroundThread() {
        backgroundThread = new HandlerThread("CameraBackground");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
    }

    private void stopBackgroundThread() {
        // quitSafely lets already queued messages finish before the looper stops, and join waits
        // for the thread to end before the fields are cleared.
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
            // The texture buffer is sized to previewSize before the Surface is made, so the camera
            // streams frames at that size.
            SurfaceTexture texture = textureView.getSurfaceTexture();
            texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            Surface surface = new Surface(texture);
            previewRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            previewRequestBuilder.addTarget(surface);
            // The session gets both the preview surface and the reader surface because a capture
            // request may target only surfaces its session was created with, and
            // captureStillPicture later targets the reader.
            cameraDevice.createCaptureSession(Arrays.asList(surface, imageReader.getSurface()),
                    new CameraCaptureSession.StateCallback() {

                        @Override
                        public void onConfigured(CameraCaptureSession cameraCaptureSession) {
                            // The camera is already closed
                            if (null == cameraDevice) {
                                return;
                            }
                            captureSession = cameraCaptureSession;
                            try {
                                // Continuous-picture autofocus is set on the builder before
                                // previewRequest is built, so the stored request and every later
                                // build carry it.
                                previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                                previewRequest = previewRequestBuilder.build();
                                // The repeating request reports each result to captureCallback on
                                // backgroundHandler, which is where captureState is acted upon.
                                captureSession.setRepeatingRequest(previewRequest, captureCallback, backgroundHandler);
                                getActivity().runOnUiThread(new ShowPreviewRunnable(CameraFragment.this));
                            } catch (CameraAccessException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onConfigureFailed(CameraCaptureSession cameraCaptureSession) {
                            // Runs on the background handler; showToast moves the message to the
                            // UI thread.
                            showToast("Failed");
                        }
                    }, backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /** Rotates and scales the preview so it fills the TextureView upright. */
    void configureTransform(int viewWidth, int viewHeight) {
        Activity activity = getActivity();
        // Returns when setup has not yet produced previewSize or the fragment is detached.
        if (null == textureView || null == previewSize || null == activity) {
            return;
        }
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        Matrix matrix = new Matrix();
        RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);
        RectF bufferRect = new RectF(0, 0, previewSize.getHeight(), previewSize.getWidth());
        float centerX = viewRect.centerX();
        float centerY = viewRect.centerY();
        // For ROTATION_90 (1) and ROTATION_270 (3) the buffer rectangle is centred on the view,
        // the view is mapped onto it, then scaled to cover and rotated by 90 * (rotation - 2),
        // that is -90 or 90 degrees. Example: a 1920x1080 view with a 1920x1080 preview gives
        // scale max(1080/1080, 1920/1920) = 1.
        if (Surface.ROTATION_90 == rotation || Surface.ROTATION_270 == rotation) {
            bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
            matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
            float scale = Math.max(
                    (float) viewHeight / previewSize.getHeight(),
                    (float) viewWidth / previewSize.getWidth());
            matrix.postScale(scale, scale, centerX, centerY);
            matrix.postRotate(90 * (rotation - 2), centerX, centerY);
        } else if (Surface.ROTATION_180 == rotation) {
            // An upside-down display needs only a half turn; ROTATION_0 keeps the identity matrix.
            matrix.postRotate(180, centerX, centerY);
        }
        textureView.setTransform(matrix);
    }

    /** Each picture goes to a new file under BMP/Attachments, remembered in lastPhotoPath. */
    void takePicture() {
        // The result of mkdirs is ignored, so an already existing directory is no problem.
        File directory = new File(Environment.getExternalStorageDirectory() + "/BMP/Attachments/");
        directory.mkdirs();
        // The name stamps the local time to the second in yyyyMMdd_HHmmss form.
        photoFile = new File(directory, "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg");
        // The path is published before the capture sequence starts.
        lastPhotoPath = photoFile.getAbsolutePath();
        // Only starts the focus and exposure sequence; the still itself is taken later by
        // captureStillPicture.
        lockFocus();
    }

    private void lockFocus() {
        try {
            // The trigger stays set on the builder until unlockFocus replaces it with CANCEL.
            previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
            // State 1 is set before sending so the callback already sees it when this request's
            // results arrive.
            captureState = 1;
            captureSession.capture(previewRequestBuilder.build(), captureCallback, backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    void runPrecaptureSequence() {
        try {
            previewRequestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START);
            // State 2 is likewise set before the precapture trigger is sent.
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
            // The still request targets only the reader surface, so the frame goes to the
            // ImageReader and not to the preview.
            captureBuilder.addTarget(imageReader.getSurface());
            captureBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            // Stopping the repeating preview keeps its requests from competing with the still
            // capture.
            captureSession.stopRepeating();
            // A null handler delivers CameraCaptureCallback on the looper of the calling thread.
            captureSession.capture(captureBuilder.build(), new CameraCaptureCallback(this), null);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /** Back to the preview after a picture, for a retake. */
    void unlockFocus() {
        try {
            // CANCEL releases the lock set by lockFocus; the state drops to 0 before the plain
            // previewRequest, built without triggers, starts repeating again.
            previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
            captureSession.capture(previewRequestBuilder.build(), captureCallback, backgroundHandler);
            captureState = 0;
            captureSession.setRepeatingRequest(previewRequest, captureCallback, backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /** Returns 0, 90, 180 or 270 from the file's EXIF orientation (CropImageActivity.getExifRotation). */
    public int readExifRotation(Context context, Uri fileUri, String filename) {
        return CropImageActivity.getExifRotation(context, fileUri, filename);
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
            writeImage(image, file);
        }
    }

    /** Writes the image's JPEG bytes into file and closes the image. */
    static void writeImage(Image image, File file) {
        // A JPEG Image carries the whole compressed file in its single plane, so its remaining
        // bytes are copied out as they are.
        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        FileOutputStream output = null;
        try {
            output = new FileOutputStream(file);
            output.write(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The image is closed in finally whether or not writing worked, which returns its slot
            // to the reader; the stream is closed after it.
            image.close();
            if (null != output) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** Shows an error message and closes the activity. */
    public static class ErrorDialogFragment extends DialogFragment {

        public static ErrorDialogFragment newInstance(String message) {
            // The message travels in the argument Bundle so it is still there when the dialog is
            // recreated.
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
                    .setPositiveButton(android.R.string.ok, new FinishActivityListener(this, activity))
                    .create();
        }
    }

    /** Explains the camera permission: OK asks again, Cancel closes the screen. */
    public static class PermissionRationaleDialog extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The dialog is shown through the camera fragment's child fragment manager, so
            // getParentFragment returns that fragment, which both button listeners act on.
            Fragment parent = getParentFragment();
            return new AlertDialog.Builder(getActivity())
                    .setMessage("This app needs camera permission.")
                    .setPositiveButton(android.R.string.ok, new CameraPermissionListener(this, parent))
                    .setNegativeButton(android.R.string.cancel, new FinishFragmentListener(this, parent))
                    .create();
        }
    }
}
