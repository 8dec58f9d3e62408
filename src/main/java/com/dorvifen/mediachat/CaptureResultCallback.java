/*
 * Drives the still-capture state machine kept in CameraFragment2.captureState, passing every
 * partial and completed capture result through one handler. State 0 is plain preview, 1 waits for
 * autofocus to lock, 2 waits for auto-exposure precapture to begin, 3 waits for it to end, and 4
 * is set just before captureStillPicture is called.
 */
package com.dorvifen.mediachat;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;

class CaptureResultCallback extends CameraCaptureSession.CaptureCallback {
    private final CameraFragment2 fragment;

    CaptureResultCallback(CameraFragment2 host) {
        fragment = host;
    }

    private void applyCaptureResult(CaptureResult result) {
        switch (fragment.captureState) {
            case 0: {
                // We have nothing to do when the camera preview is working normally.
                break;
            }
            case 1: {
                // Waiting for the focus to lock
                Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
                // With no AF state reported there is nothing to wait for, so the picture is taken
                // at once.
                if (afState == null) {
                    fragment.captureState = 4;
                    fragment.captureStillPicture();
                } else if (CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED == afState ||
                        CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED == afState) {
                    // Once focus is locked, focused or not, exposure decides: converged or
                    // unreported exposure captures now, anything else runs the precapture metering
                    // sequence first.
                    Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                    if (aeState == null ||
                            aeState == CaptureResult.CONTROL_AE_STATE_CONVERGED) {
                        // State 4 is set before capturing because no case handles 4, so later
                        // results cannot start a second capture.
                        fragment.captureState = 4;
                        fragment.captureStillPicture();
                    } else {
                        fragment.runPrecaptureSequence();
                    }
                }
                break;
            }
            case 2: {
                // Waiting for the precapture sequence to start
                Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                // FLASH_REQUIRED also counts as started; it is read from CaptureRequest, but both
                // classes inherit the same constant from CameraMetadata.
                if (aeState == null ||
                        aeState == CaptureResult.CONTROL_AE_STATE_PRECAPTURE ||
                        aeState == CaptureRequest.CONTROL_AE_STATE_FLASH_REQUIRED) {
                    fragment.captureState = 3;
                }
                break;
            }
            case 3: {
                // Waiting for the precapture sequence to finish
                Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                // Any AE state other than PRECAPTURE, or none at all, means metering has ended, so
                // the still is taken.
                if (aeState == null || aeState != CaptureResult.CONTROL_AE_STATE_PRECAPTURE) {
                    fragment.captureState = 4;
                    fragment.captureStillPicture();
                }
                break;
            }
        }
    }

    /**
     * Partial results are handled too, so focus and exposure changes are seen before the full
     * result arrives.
     */
    @Override
    public void onCaptureProgressed(CameraCaptureSession session,
                                    CaptureRequest request,
                                    CaptureResult partialResult) {
        applyCaptureResult(partialResult);
    }

    @Override
    public void onCaptureCompleted(CameraCaptureSession session,
                                   CaptureRequest request,
                                   TotalCaptureResult result) {
        applyCaptureResult(result);
    }

}
