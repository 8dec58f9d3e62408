/*
 * Reacts to the camera device opening, disconnecting or failing for the video fragment. Each
 * outcome releases the fragment's cameraLock, so code waiting on it continues however opening
 * ends. An open device starts the preview, a lost one is closed and cleared, and an error also
 * closes the hosting activity.
 */
package com.dorvifen.mediachat;

import android.content.pm.ActivityInfo;
import android.hardware.camera2.CameraDevice;

class CameraStateCallback extends CameraDevice.StateCallback {
    final Camera2VideoFragment fragment;

    CameraStateCallback(Camera2VideoFragment camera2VideoFragment) {
        this.fragment = camera2VideoFragment;
    }

    @Override // android.hardware.camera2.CameraDevice.StateCallback
    public void onOpened(CameraDevice cameraDevice) {
        this.fragment.cameraDevice = cameraDevice;
        this.fragment.startPreview();
        this.fragment.cameraLock.release();
        // The texture view may be null here; when it is present, its current size sets the preview
        // transform.
        if (this.fragment.textureView != null) {
            this.fragment.configureTransform(this.fragment.textureView.getWidth(), this.fragment.textureView.getHeight());
        }
    }

    @Override // android.hardware.camera2.CameraDevice.StateCallback
    public void onDisconnected(CameraDevice cameraDevice) {
        this.fragment.cameraLock.release();
        // Closed and then cleared, so the fragment keeps no handle to a device that has gone.
        cameraDevice.close();
        this.fragment.cameraDevice = null;
    }

    @Override // android.hardware.camera2.CameraDevice.StateCallback
    public void onError(CameraDevice cameraDevice, int i) {
        this.fragment.cameraLock.release();
        cameraDevice.close();
        this.fragment.cameraDevice = null;
        if (this.fragment.getActivity() != null) {
            // The requested orientation goes back to the sensor before the hosting activity
            // closes.
            this.fragment.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            this.fragment.getActivity().finish();
        }
    }
}
