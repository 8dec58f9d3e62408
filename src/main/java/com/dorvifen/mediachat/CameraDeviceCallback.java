/*
 * Receives camera2 device state changes for CameraFragment. Every callback except onClosed first
 * releases cameraOpenLock, so the lock is freed whether opening succeeds, the device disconnects
 * or it fails.
 */
package com.dorvifen.mediachat;

import android.app.Activity;
import android.hardware.camera2.CameraDevice;

class CameraDeviceCallback extends CameraDevice.StateCallback {
    
    final CameraFragment fragment;
    
    CameraDeviceCallback(CameraFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onOpened(CameraDevice cameraDevice) {
        fragment.cameraOpenLock.release();
        // The device is stored first, so the fragment holds the open device when the preview
        // session is created.
        fragment.cameraDevice = cameraDevice;
        fragment.createCameraPreviewSession();
    }

    @Override
    public void onDisconnected(CameraDevice cameraDevice) {
        fragment.cameraOpenLock.release();
        cameraDevice.close();
        fragment.cameraDevice = null;
    }

    @Override
    public void onError(CameraDevice cameraDevice, int error) {
        fragment.cameraOpenLock.release();
        cameraDevice.close();
        fragment.cameraDevice = null;
        // getActivity returns null once the fragment is detached, and finishing is skipped then.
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
