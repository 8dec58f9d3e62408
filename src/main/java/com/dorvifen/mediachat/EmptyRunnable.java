/*
 * Runnable that does nothing; CameraCaptureCallback schedules it one second after a capture
 * completes.
 */
package com.dorvifen.mediachat;

class EmptyRunnable implements Runnable {
    final CameraCaptureCallback captureCallback;

    EmptyRunnable(CameraCaptureCallback captureCallback) {
        this.captureCallback = captureCallback;
    }

    @Override
    public void run() {

    }
}
