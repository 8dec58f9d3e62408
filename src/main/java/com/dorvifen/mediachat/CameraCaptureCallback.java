/*
 * Once a still capture completes, logs the fragment's photo file path and schedules a no-op
 * EmptyRunnable one second later.
 */
package com.dorvifen.mediachat;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Handler;
import android.util.Log;

class CameraCaptureCallback extends CameraCaptureSession.CaptureCallback {
    final CameraFragment fragment;

    CameraCaptureCallback(CameraFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
        Log.d("Camera2BasicFragment", fragment.photoFile.toString());

        // The no-argument Handler binds to the current thread's Looper, so this callback has to
        // run on a thread that has one; the delay is in milliseconds.
        new Handler().postDelayed(new EmptyRunnable(this), 1000);
    }
}
