/*
 * Drives CameraFragment's still-capture sequence from camera2 capture results. Partial and
 * complete results both go through the same check of fragment.captureState. That state moves from
 * waiting for focus, through exposure metering, to the actual still capture. A result that does
 * not meet the current state's condition leaves the state unchanged, so the next result is checked
 * again.
 */
package com.dorvifen.mediachat;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;

class CaptureStateCallback extends CameraCaptureSession.CaptureCallback {
    
    final CameraFragment fragment;
    
    CaptureStateCallback(CameraFragment fragment) {
        this.fragment = fragment;
    }
    
    // captureState: 0 preview, 1 waiting for focus lock, 2 waiting for precapture,
    // 3 waiting for precapture to end, 4 still picture requested
    private void process(CaptureResult result) {
        switch (fragment.captureState) {
            case 0: {
                break;
            }
            case 1: {
                // A null autofocus state means the device reports none, so the picture is taken
                // without waiting.
                Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
                if (afState == null) {
                    // State 4 is set before captureStillPicture, so results that keep arriving
                    // afterwards cannot start a second capture.
                    fragment.captureState = 4;
                    fragment.captureStillPicture();
                } else if (CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED == afState || CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED == afState) {
                    Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                    if (aeState == null || aeState == CaptureResult.CONTROL_AE_STATE_CONVERGED) {
                        fragment.captureState = 4;
                        fragment.captureStillPicture();
                    } else {
                        fragment.runPrecaptureSequence();
                    }
                }
                break;
            }
            case 2: {
                Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                // Moves on once exposure reports that precapture is running or flash is required,
                // or when it reports nothing.
                if (aeState == null || aeState == CaptureResult.CONTROL_AE_STATE_PRECAPTURE || aeState == CaptureRequest.CONTROL_AE_STATE_FLASH_REQUIRED) {
                    fragment.captureState = 3;
                }
                break;
            }
            case 3: {
                Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                // Captures as soon as exposure leaves PRECAPTURE; a missing exposure state also
                // counts as finished.
                if (aeState == null || aeState != CaptureResult.CONTROL_AE_STATE_PRECAPTURE) {
                    fragment.captureState = 4;
                    fragment.captureStillPicture();
                }
                break;
            }
        }
    }
    
    @Override
    public void onCaptureProgressed(CameraCaptureSession session,
            CaptureRequest request,
            CaptureResult result) {
        process(result);
    }

    @Override
    public void onCaptureCompleted(CameraCaptureSession session,
            CaptureRequest request,
            TotalCaptureResult result) {
        process(result);
    }
}
