/*
 * When the preview surface becomes available, works out whether the camera sensor is a quarter
 * turn off from the current display rotation, derives capped preview dimensions from the display
 * size, and opens the fragment's camera with them. The sensor orientation it reads is stored on
 * the fragment, and later surface size changes go to the fragment's transform setup.
 */
package com.dorvifen.mediachat;

import android.content.Context;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

class CameraTextureListener implements TextureView.SurfaceTextureListener
{
    final Camera2VideoFragment fragment;
    
    CameraTextureListener(Camera2VideoFragment fragment)
    {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height)
    {
        // Stays false if reading the camera characteristics fails, so the code below still opens
        // the camera, with the display axes exchanged.
        boolean swappedDimensions = false;
        try
        {
            CameraManager manager = (CameraManager) fragment.getActivity().getSystemService(Context.CAMERA_SERVICE);
            CameraCharacteristics characteristics = manager.getCameraCharacteristics(Camera2VideoFragment.cameraId);
            int displayRotation = fragment.getActivity().getWindowManager().getDefaultDisplay().getRotation();
            fragment.sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            // Example: display rotation 0 with sensor orientation 90 sets the flag, and so does
            // rotation 90 with sensor 0; matching quarter turns leave it false.
            switch (displayRotation)
            {
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                if (fragment.sensorOrientation == 90 || fragment.sensorOrientation == 270)
                    swappedDimensions = true;
                break;
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                if (fragment.sensorOrientation == 0 || fragment.sensorOrientation == 180)
                    swappedDimensions = true;
                break;
            default:
                Log.e("Camera2VideoFragment", "Display rotation is invalid: " + displayRotation);
            }

        }
        catch (CameraAccessException e)
        {
            e.printStackTrace();
        }

        Point displaySize = new Point();
        fragment.getActivity().getWindowManager().getDefaultDisplay().getSize(displaySize);
        int maxPreviewWidth = displaySize.x;
        int maxPreviewHeight = displaySize.y;

        // Display axes are exchanged unless the sensor is rotated against the display
        if (!swappedDimensions)
        {
            maxPreviewWidth = displaySize.y;
            maxPreviewHeight = displaySize.x;
        }

        // Example: a 1080 by 2340 display, not swapped, gives width 2340 and height 1080, which
        // these caps turn into 1080 by 1080.
        if (maxPreviewWidth > 1080)
            maxPreviewWidth = 1080;

        if (maxPreviewHeight > 1920)
            maxPreviewHeight = 1920;

        // Passed height first, then width, so the caps above apply to the values before this
        // reordering.
        fragment.openCamera(maxPreviewHeight, maxPreviewWidth);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture)
    {
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height)
    {
        fragment.configureTransform(width, height);
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture)
    {
    }
}
