package com.dorvifen.mediachat;

import android.content.Intent;
import android.view.animation.Animation;

/**
 * When the logo's animation ends, the main screen opens and the splash screen closes.
 */
class SplashAnimationListener implements Animation.AnimationListener {

    final SplashscreenActivity activity;

    SplashAnimationListener(SplashscreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.startActivity(new Intent(activity, MainActivity.class));
        activity.finish();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
