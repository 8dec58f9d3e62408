/*
 * Reacts to camera open, disconnect and error events for CameraFragment2. Each path first releases
 * the fragment's open/close lock, then either stores the device and starts the preview session, or
 * closes the device and clears the fragment's reference.
 */
package com.dorvifen.mediachat;

import android.app.Activity;
import android.hardware.camera2.CameraDevice;

class CameraDeviceStateCallback extends CameraDevice.StateCallback {
    private final CameraFragment2 fragment;

    CameraDeviceStateCallback(CameraFragment2 host) {
        fragment = host;
    }

    @Override
    public void onOpened(CameraDevice cameraDevice) {
        // Released in every callback so a thread waiting on the lock to open or close the camera
        // is not left blocked.
        fragment.cameraOpenCloseLock.release();
        fragment.cameraDevice = cameraDevice;
        fragment.createCameraPreviewSession();
    }

    @Override
    public void onDisconnected(CameraDevice cameraDevice) {
        fragment.cameraOpenCloseLock.release();
        cameraDevice.close();
        fragment.cameraDevice = null;
    }

    @Override
    public void onError(CameraDevice cameraDevice, int error) {
        fragment.cameraOpenCloseLock.release();
        cameraDevice.close();
        fragment.cameraDevice = null;
        // On error the hosting activity is finished; getActivity returns null when the fragment is
        // detached, so that case is skipped.
        Activity activity = fragment.getActivity();
        if (null != activity) {
            activity.finish();
        }
    }

    @Override
    public void onClosed(CameraDevice camera) {
        super.onClosed(camera);
    }

}
