/*
 * Receives the result of configuring the owning camera fragment's capture session. On failure it
 * shows a toast. On success it stores the session on the fragment and starts the repeating preview
 * request built from the fragment's preview builder, so previewRequestBuilder, captureCallback and
 * backgroundHandler must already be set.
 */
package com.dorvifen.mediachat;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;

class CameraSessionCallback2 extends CameraCaptureSession.StateCallback {

    final CameraFragment2 owner;

    CameraSessionCallback2(CameraFragment2 fragment) {
        this.owner = fragment;
    }

    @Override
    public void onConfigureFailed(CameraCaptureSession cameraCaptureSession) {
        owner.showToast("Failed");
    }

    @Override
    public void onConfigured(CameraCaptureSession cameraCaptureSession) {
        // With no camera device on the owner, the session is neither stored nor used and no
        // preview starts.
        if (owner.cameraDevice == null) {
            return;
        }

        // When the session is ready, we start displaying the preview.
        owner.captureSession = cameraCaptureSession;
        try {
            // Auto focus should be continuous for camera preview.
            owner.previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);

            owner.previewRequest = owner.previewRequestBuilder.build();
            owner.captureSession.setRepeatingRequest(owner.previewRequest, owner.captureCallback, owner.backgroundHandler);
        } catch (CameraAccessException e) {
            // Access errors, and calls on a session that is no longer active, are only logged, and
            // captureSession stays assigned.
            e.printStackTrace();
        } catch (IllegalStateException e) {

            e.printStackTrace();
        }
    }
}
