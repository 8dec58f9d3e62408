/*
 * Records camera video through the camera2 API into an MP4 file. onResume starts a background
 * HandlerThread and opens camera "0" once the TextureView has a surface, either at once or through
 * CameraTextureListener; onPause closes the camera before stopping that thread. openCamera checks
 * permissions, picks the video and preview sizes and opens the device under the one-permit
 * cameraLock, with results arriving through stateCallback. startPreview and startRecordingVideo
 * each close the current capture session and build a new one on the background handler, the second
 * adding the MediaRecorder surface. The record button chooses between the two recording runnables
 * by isRecording.
 */
package com.dorvifen.mediachat;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Camera2 video recording for a message attachment, hosted by VideoActivity. The record button
 * starts and stops the recording while a timer shows its length; the recorded file then goes to
 * VideoPrivew.
 */
public class Camera2VideoFragment extends Fragment implements View.OnClickListener {

    /**
     * Shared by every caller of newInstance and kept for the life of the process.
     */
    private static Camera2VideoFragment instance;

    /**
     * Tag under which the error and permission dialogs are added to the child fragment manager.
     */
    static final String FRAGMENT_DIALOG = "dialog";

    /** Permissions the recording needs; PermissionDialogClickListener asks for them again. */
    static final String[] requiredPermissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
    };

    /**
     * The id used for both getCameraCharacteristics and openCamera, so this is the only camera the
     * fragment opens.
     */
    static String cameraId = "0";

    /** The recorded file; VideoPrivew plays outputFilePath and its send button reads videoFilePath. */
    public static String outputFilePath;
    public static String videoFilePath;

    TextureView textureView;
    Button captureButton;
    Chronometer recordingTimer;
    /**
     * startPreview, updatePreview and startRecordingVideo do nothing while this is null;
     * closeCamera closes and clears it.
     */
    CameraDevice cameraDevice;
    /**
     * updatePreview sends its repeating request to this session; closePreviewSession closes it and
     * sets it to null.
     */
    CameraCaptureSession captureSession;
    Size previewSize;
    Size videoSize;
    /**
     * Made anew by each openCamera and released by closeCamera; stopRecordingVideo only stops and
     * resets it, so the same object can be prepared again.
     */
    MediaRecorder mediaRecorder;
    /**
     * onClick reads this to choose between stopping and starting; stopRecordingVideo sets it back
     * to false.
     */
    boolean isRecording;
    HandlerThread backgroundThread;
    /**
     * Session callbacks and repeating requests run on this handler. It is null from
     * stopBackgroundThread until the next onResume.
     */
    Handler backgroundHandler;
    /**
     * One permit, so opening and closing the camera cannot overlap.
     */
    Semaphore cameraLock = new Semaphore(1);
    /**
     * Read from the camera characteristics in openCamera and passed to the recorder as its
     * orientation hint.
     */
    Integer sensorOrientation;
    /**
     * Rebuilt by startPreview with the preview template and by startRecordingVideo with the record
     * template; updatePreview sends whichever was built last.
     */
    CaptureRequest.Builder previewBuilder;

    final TextureView.SurfaceTextureListener surfaceTextureListener = new CameraTextureListener(this);
    final CameraDevice.StateCallback stateCallback = new CameraStateCallback(this);

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public Camera2VideoFragment() {
    }

    /** One fragment serves the activity: VideoActivity adds, checks and removes the same instance. */
    public static Camera2VideoFragment newInstance() {
        // The first call creates the fragment, and later calls return that same object.
        if (instance == null) {
            instance = new Camera2VideoFragment();
        }
        return instance;
    }

    /** The 4:3 size no wider than 1080, or the last size offered. */
    private static Size chooseVideoSize(Size[] choices) {
        // Integer arithmetic decides the 4:3 match, e.g. 1024x768 passes because 768*4/3 is 1024,
        // while 1440x1080 matches 4:3 but is skipped for being wider than 1080.
        for (Size size : choices) {
            if (size.getWidth() == size.getHeight() * 4 / 3 && size.getWidth() <= 1080) {
                return size;
            }
        }
        // With no match, the last size is used; an empty array throws
        // ArrayIndexOutOfBoundsException here.
        return choices[choices.length - 1];
    }

    /** The smallest size of the video's aspect ratio that covers width x height, or the first size offered. */
    private static Size chooseOptimalSize(Size[] choices, int width, int height, Size aspectRatio) {
        Size best = null;
        // Example with videoSize 640x480, a 1000x700 view and options 1280x960 and 1600x1200: both
        // match the ratio, since 1280*480/640 is 960, and both cover the view, so the smaller
        // 1280x960 wins.
        int w = aspectRatio.getWidth();
        int h = aspectRatio.getHeight();
        for (Size option : choices) {
            // Areas are compared as long so that large sizes cannot overflow int.
            if (option.getHeight() == option.getWidth() * h / w
                    && option.getWidth() >= width && option.getHeight() >= height
                    && (best == null || (long) option.getWidth() * option.getHeight() < (long) best.getWidth() * best.getHeight())) {
                best = option;
            }
        }
        // If nothing fits the ratio and covers the view, the first size is used unchanged.
        return best != null ? best : choices[0];
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached here; the fragment machinery adds it to the container.
        return inflater.inflate(R.layout.fragment_camera2_video, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        textureView = (TextureView) view.findViewById(R.id.texture);
        captureButton = (Button) view.findViewById(R.id.video);
        recordingTimer = (Chronometer) view.findViewById(R.id.timer);
        captureButton.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The background thread must exist before openCamera, because sessions and requests are
        // handed backgroundHandler.
        startBackgroundThread();
        // When the texture is already available, e.g. on resuming after a pause, the camera opens
        // at once; otherwise surfaceTextureListener waits for the surface.
        if (textureView.isAvailable()) {
            openCamera(textureView.getWidth(), textureView.getHeight());
        } else {
            textureView.setSurfaceTextureListener(surfaceTextureListener);
        }
    }

    @Override
    public void onPause() {
        // The camera is closed while the background thread still runs, since its sessions post
        // their callbacks to that thread's handler.
        closeCamera();
        stopBackgroundThread();
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        // onClick already runs on the UI thread, so runOnUiThread runs the runnable at once.
        if (isRecording) {
            getActivity().runOnUiThread(new StopRecordingRunnable(this));
        } else {
            getActivity().runOnUiThread(new StartRecordingRunnable(this));
        }
    }

    private void startBackgroundThread() {
        backgroundThread = new HandlerThread("CameraBackground");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
    }

    private void stopBackgroundThread() {
        // quitSafely lets messages already queued finish; join waits for the thread to end. The
        // fields are cleared only if join was not interrupted.
        backgroundThread.quitSafely();
        try {
            backgroundThread.join();
            backgroundThread = null;
            backgroundHandler = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every permission must be granted; an empty array returns true.
     */
    private boolean hasPermissionsGranted(String[] permissions) {
        for (String permission : permissions) {
            if (getActivity().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void requestVideoPermissions() {
        // The explanation dialog is shown if any one permission needs a rationale; otherwise the
        // system is asked directly.
        boolean rationale = false;
        for (String permission : requiredPermissions) {
            rationale |= shouldShowRequestPermissionRationale(permission);
        }
        if (rationale) {
            new PermissionDialogHost().show(getChildFragmentManager(), FRAGMENT_DIALOG);
        } else {
            // Request code 1 is the value onRequestPermissionsResult checks.
            requestPermissions(requiredPermissions, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults, which the system sends when the request is cancelled, shows no
        // dialog.
        if (requestCode == 1) {
            // Any refusal explains why the permissions are needed; the dialog asks again.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    new PermissionDialogHost().show(getChildFragmentManager(), FRAGMENT_DIALOG);
                    break;
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    void openCamera(int width, int height) {
        // Without the permissions, only the request is made and the camera stays closed.
        if (!hasPermissionsGranted(requiredPermissions)) {
            requestVideoPermissions();
            return;
        }
        final Activity activity = getActivity();
        CameraManager manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        try {
            // Waits at most 2500 ms for the lock permit; a timeout becomes a RuntimeException.
            if (!cameraLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                throw new RuntimeException("Time out waiting to lock camera opening.");
            }
            CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            // The video size is chosen first because the preview size must match its aspect ratio.
            videoSize = chooseVideoSize(map.getOutputSizes(MediaRecorder.class));
            previewSize = chooseOptimalSize(map.getOutputSizes(SurfaceTexture.class), width, height, videoSize);
            // Needs previewSize, which is set on the line before.
            configureTransform(width, height);
            mediaRecorder = new MediaRecorder();
            // The outcome arrives through stateCallback. With a null handler, those callbacks run
            // on the looper of the calling thread.
            manager.openCamera(cameraId, stateCallback, null);
        } catch (CameraAccessException e) {
            // An access error closes the whole activity.
            Toast.makeText(activity, "Cannot access the camera.", Toast.LENGTH_SHORT).show();
            activity.finish();
        } catch (NullPointerException e) {
            // Thrown when the device has no Camera2 support.
            ErrorDialogHost.newInstance("This device doesn't support Camera2 API.")
                    .show(getChildFragmentManager(), FRAGMENT_DIALOG);
        } catch (InterruptedException e) {
            // The interrupt is turned into an unchecked exception, so openCamera declares no
            // checked exception.
            throw new RuntimeException("Interrupted while trying to lock camera opening.");
        }
    }

    private void closeCamera() {
        try {
            // Unlike openCamera, this waits for the permit with no time limit.
            cameraLock.acquire();
            // The session is closed before its device, then the recorder is released.
            closePreviewSession();
            if (null != cameraDevice) {
                cameraDevice.close();
                cameraDevice = null;
            }
            if (null != mediaRecorder) {
                mediaRecorder.release();
                mediaRecorder = null;
            }
        } catch (InterruptedException e) {
            throw new RuntimeException("Interrupted while trying to lock camera closing.");
        } finally {
            cameraLock.release();
        }
    }

    void startPreview() {
        // Returns quietly until the camera is open, the surface exists and the sizes are chosen.
        if (null == cameraDevice || !textureView.isAvailable() || null == previewSize) {
            return;
        }
        try {
            // Any earlier session is closed and cleared first, so captureSession never points at a
            // stale session.
            closePreviewSession();
            SurfaceTexture texture = textureView.getSurfaceTexture();
            // The buffer takes the chosen preview size so the camera output matches what
            // configureTransform scaled for.
            texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            previewBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            Surface previewSurface = new Surface(texture);
            previewBuilder.addTarget(previewSurface);
            // The preview session has only the texture surface; its callbacks run on
            // backgroundHandler.
            cameraDevice.createCaptureSession(Arrays.asList(previewSurface),
                    new CameraSessionStateCallback(this), backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    void updatePreview() {
        if (null == cameraDevice) {
            return;
        }
        try {
            // A repeating request keeps frames flowing to the targets until the session is closed.
            previewBuilder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
            captureSession.setRepeatingRequest(previewBuilder.build(), null, backgroundHandler);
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
        // Only ROTATION_90 and ROTATION_270 change the matrix; for 0 and 180 the identity matrix
        // is set.
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        Matrix matrix = new Matrix();
        RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);
        // Width and height are swapped because the buffer's sides are crossed relative to the
        // screen in these rotations.
        RectF bufferRect = new RectF(0, 0, previewSize.getHeight(), previewSize.getWidth());
        float centerX = viewRect.centerX();
        float centerY = viewRect.centerY();
        if (Surface.ROTATION_90 == rotation || Surface.ROTATION_270 == rotation) {
            bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
            matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
            // Example: a 1920x1080 view with a 1440x1080 preview gives max(1080/1080, 1920/1440) =
            // 1.333, so the preview covers the view.
            float scale = Math.max(
                    (float) viewHeight / previewSize.getHeight(),
                    (float) viewWidth / previewSize.getWidth());
            matrix.postScale(scale, scale, centerX, centerY);
            // ROTATION_90 has the value 1, giving -90 degrees; ROTATION_270 has the value 3,
            // giving 90.
            matrix.postRotate(90 * (rotation - 2), centerX, centerY);
        }
        textureView.setTransform(matrix);
    }

    /** Each recording goes to a new file under BMP/Videos, remembered in outputFilePath and videoFilePath. */
    private void setUpMediaRecorder() throws IOException {
        // The result of mkdirs is not checked, and a folder that already exists is fine.
        File directory = new File(Environment.getExternalStorageDirectory() + "/BMP/Videos/");
        directory.mkdirs();
        // The name has second precision, so two recordings started in the same second get the same
        // path.
        outputFilePath = new File(directory, "VID_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".mp4").getAbsolutePath();
        videoFilePath = outputFilePath;
        // MediaRecorder needs this order: sources, then output format, then file, encoders and
        // their settings, and prepare last.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setOutputFile(outputFilePath);
        // 10,000,000 bits per second at 30 frames per second, at the size chosen in openCamera.
        mediaRecorder.setVideoEncodingBitRate(10000000);
        mediaRecorder.setVideoFrameRate(30);
        mediaRecorder.setVideoSize(videoSize.getWidth(), videoSize.getHeight());
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setOrientationHint(sensorOrientation);
        mediaRecorder.prepare();
    }

    /** CameraSessionCallback3 starts the recorder once the recording session is configured. */
    void startRecordingVideo() {
        // Same guard as startPreview; nothing is recorded until camera, surface and sizes exist.
        if (null == cameraDevice || !textureView.isAvailable() || null == previewSize) {
            return;
        }
        try {
            // The preview session is closed before the recording session is built.
            closePreviewSession();
            // The recorder must be prepared before getSurface below returns a usable surface.
            setUpMediaRecorder();
            SurfaceTexture texture = textureView.getSurfaceTexture();
            texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            previewBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
            List<Surface> surfaces = new ArrayList<>();
            Surface previewSurface = new Surface(texture);
            surfaces.add(previewSurface);
            previewBuilder.addTarget(previewSurface);
            Surface recorderSurface = mediaRecorder.getSurface();
            surfaces.add(recorderSurface);
            previewBuilder.addTarget(recorderSurface);
            // The timer starts from zero when the session is requested, not when the recorder
            // actually starts.
            recordingTimer.setBase(SystemClock.elapsedRealtime());
            recordingTimer.start();
            // The session holds both the preview and the recorder surfaces, so the screen keeps
            // showing the camera while it records.
            cameraDevice.createCaptureSession(surfaces, new CameraSessionCallback3(this), backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void closePreviewSession() {
        // Safe to call repeatedly; it does nothing once the session has been cleared.
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
    }

    /** Stops the recorder and the timer and hands the file on to VideoPrivew. */
    void stopRecordingVideo() {
        // The flag is cleared first so the next click takes the start path.
        isRecording = false;
        recordingTimer.stop();
        // stop followed by reset leaves the recorder idle rather than released; closeCamera
        // releases it later.
        mediaRecorder.stop();
        mediaRecorder.reset();
        Activity activity = getActivity();
        // VideoPrivew reads the file through the static path fields, so this activity can finish
        // at once.
        activity.startActivity(new Intent(activity, VideoPrivew.class));
        activity.finish();
    }

    /** Shows an error message and closes the activity. */
    public static class ErrorDialogHost extends DialogFragment {

        /**
         * The message goes into the arguments so the framework still has it when it recreates the
         * dialog.
         */
        public static ErrorDialogHost newInstance(String message) {
            ErrorDialogHost dialog = new ErrorDialogHost();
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
                    .setPositiveButton(android.R.string.ok, new FinishActivityClickListener(this, activity))
                    .create();
        }
    }

    /** Explains why camera and microphone are needed; OK asks for them again. */
    public static class PermissionDialogHost extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Because the dialog is shown through Camera2VideoFragment's child fragment manager,
            // getParentFragment gives that fragment to the listener.
            return new AlertDialog.Builder(getActivity())
                    .setMessage("This app needs permission for camera and audio recording.")
                    .setPositiveButton(android.R.string.ok, new PermissionDialogClickListener(this, getParentFragment()))
                    .create();
        }
    }
}
