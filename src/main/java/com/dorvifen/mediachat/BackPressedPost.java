/*
 * Runnable that keeps the activity passed to its constructor and calls finish on it each time it
 * runs.
 */
package com.dorvifen.mediachat;

/**
 * Finishes CameraActivityProfile when run.
 */
class BackPressedPost implements Runnable {
    final CameraActivityProfile profileActivity;

    BackPressedPost(CameraActivityProfile profileActivity) {
        this.profileActivity = profileActivity;
    }

    @Override
    public void run() {
        profileActivity.finish();
    }
}
