/*
 * Camera capture-session callback: once a session is configured, it stores the session on the
 * fragment, refreshes the preview and then posts the recording start to the UI thread.
 */
package com.dorvifen.mediachat;

import android.app.Activity;
import android.hardware.camera2.CameraCaptureSession;
import android.widget.Toast;

class CameraSessionCallback3 extends CameraCaptureSession.StateCallback {
  final Camera2VideoFragment fragment;
  CameraSessionCallback3(Camera2VideoFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onConfigured(CameraCaptureSession cameraCaptureSession) {
    fragment.captureSession = cameraCaptureSession;
    fragment.updatePreview();
    fragment.getActivity().runOnUiThread(new RecordingStartRunnable(this));
  }

  @Override
  public void onConfigureFailed(CameraCaptureSession cameraCaptureSession) {
    final Activity activity = fragment.getActivity();
    // getActivity() returns null when the fragment is detached, so in that case the failure toast
    // is skipped rather than crashing.
    if (null != activity) {
      Toast.makeText(activity, "Failed", Toast.LENGTH_SHORT).show();
    }
  }

}
