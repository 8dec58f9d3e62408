/*
 * Finishes the CropImageActivity when run, so the screen can be closed from a posted task.
 */
package com.dorvifen.mediachat;

class FinishCropRunnable implements Runnable {
    
    final CropImageActivity activity;
    
    FinishCropRunnable(CropImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finish();
    }
}
