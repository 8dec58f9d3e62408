/*
 * A Camera2 capture callback that, once a still capture completes, logs the owning fragment's
 * photo file and schedules a RotateImageTask to run 150 ms later.
 */
package com.dorvifen.mediachat;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Handler;
import android.util.Log;

class CaptureCompletionCallback extends CameraCaptureSession.CaptureCallback {
    final CameraFragment2 owner;

    CaptureCompletionCallback(CameraFragment2 fragment) {
        this.owner = fragment;
    }

    @Override
    public void onCaptureCompleted(
            final CameraCaptureSession session,
            final CaptureRequest request,
            final TotalCaptureResult result
    ) {
        Log.d("Camera2BasicFragment", owner.photoFile.toString());
        // A Handler built with no arguments uses the calling thread's Looper, so the task runs on
        // the thread that delivered this callback.
        Handler handler = new Handler();
        handler.postDelayed(new RotateImageTask(this), 150);

    }
}
