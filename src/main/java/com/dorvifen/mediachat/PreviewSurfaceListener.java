/*
 * Ties CameraFragment's camera to the lifecycle of its TextureView surface. The camera is opened
 * only once the surface exists and its size is known, and a size change only recomputes the
 * preview transform.
 */
package com.dorvifen.mediachat;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

class PreviewSurfaceListener implements TextureView.SurfaceTextureListener {
    
    final CameraFragment fragment;
    
    PreviewSurfaceListener(CameraFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        fragment.openCamera(width, height);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        fragment.configureTransform(width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
