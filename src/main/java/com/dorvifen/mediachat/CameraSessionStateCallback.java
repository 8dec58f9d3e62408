/*
 * Receives the result of configuring a camera capture session for the video fragment: on success
 * the session goes to the fragment and its preview is refreshed, and on failure a short message is
 * shown.
 */
package com.dorvifen.mediachat;

import android.app.Activity;
import android.hardware.camera2.CameraCaptureSession;
import android.widget.Toast;

class CameraSessionStateCallback extends CameraCaptureSession.StateCallback {
    final Camera2VideoFragment fragment;

    CameraSessionStateCallback(Camera2VideoFragment camera2VideoFragment) {
        this.fragment = camera2VideoFragment;
    }

    @Override // android.hardware.camera2.CameraCaptureSession.StateCallback
    public void onConfigured(CameraCaptureSession cameraCaptureSession) {
        // Stored before updatePreview, so the fragment already holds this session when the preview
        // is refreshed.
        this.fragment.captureSession = cameraCaptureSession;
        this.fragment.updatePreview();
    }

    @Override // android.hardware.camera2.CameraCaptureSession.StateCallback
    public void onConfigureFailed(CameraCaptureSession cameraCaptureSession) {
        Activity activity = this.fragment.getActivity();
        // getActivity is null once the fragment is detached, and then nothing is shown.
        if (activity != null) {
            Toast.makeText(activity, "Failed", Toast.LENGTH_SHORT).show();
        }
    }
}
