package com.dorvifen.mediachat;

/**
 * Finishes CameraActivityProfile when run.
 */
class FinishActivityRunnable implements Runnable {
    final CameraActivityProfile profileActivity;

    FinishActivityRunnable(CameraActivityProfile profileActivity) {
        this.profileActivity = profileActivity;
    }

    @Override
    public void run() {
        profileActivity.finish();
    }
}
