/*
 * Connects the fragment's preview TextureView to the camera: a new surface opens the camera at the
 * surface's size, and a size change reapplies the fragment's transform.
 */
package com.dorvifen.mediachat;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

class SurfaceTextureBridge implements TextureView.SurfaceTextureListener {
    private final CameraFragment2 fragment;

    SurfaceTextureBridge(CameraFragment2 host) {
        fragment = host;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        fragment.openCamera(width,height);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        fragment.configureTransform(width,height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // Returning true tells the TextureView to release the SurfaceTexture itself once this
        // returns.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {

    }

}
