/*
 * A splash screen that shows the layout's logo, plays the zoom_out animation on it and passes the
 * animation's events to a SplashAnimationListener.
 */
package com.dorvifen.mediachat;

import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

public class SplashscreenActivity extends AppCompatActivity {

	ImageView logoView;
	Animation zoomAnimation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splashscreen);
		logoView = (ImageView) findViewById(R.id.Logo);
		zoomAnimation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.zoom_out);
		logoView.startAnimation(zoomAnimation);
		// The listener is set right after startAnimation but still in onCreate, before any frame
		// is drawn, so the animation's events still reach it.
		zoomAnimation.setAnimationListener(new SplashAnimationListener(this));
	}

}
