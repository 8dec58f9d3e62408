/*
 * When the ImageReader has a frame, takes the next image and posts an ImageSaver for it and
 * photoFile to backgroundHandler. The save then runs on that handler's thread rather than inside
 * this callback.
 */
package com.dorvifen.mediachat;

import android.media.ImageReader;

class ImageAvailableListener implements ImageReader.OnImageAvailableListener {
    
    final CameraFragment fragment;
    
    ImageAvailableListener(CameraFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onImageAvailable(ImageReader imageReader) {
        fragment.backgroundHandler.post(fragment. new ImageSaver(imageReader.acquireNextImage(), fragment.photoFile));
    }
}
