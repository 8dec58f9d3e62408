/*
 * Passes each image the reader makes available to an ImageSaver, along with the fragment's
 * photoFile, and runs it on the fragment's background handler.
 */
package com.dorvifen.mediachat;

import android.media.ImageReader;

class ImageAvailableBridge implements ImageReader.OnImageAvailableListener {
    private final CameraFragment2 fragment;

    ImageAvailableBridge(CameraFragment2 host) {
        fragment = host;
    }

    @Override
    public void onImageAvailable(ImageReader reader) {
        fragment.backgroundHandler.post(fragment.new ImageSaver(reader.acquireNextImage(), fragment.photoFile));
    }

}
