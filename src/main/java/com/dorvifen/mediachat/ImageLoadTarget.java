/*
 * Glide target for one pager page; it puts the loaded bitmap in the page's ImageView and hides
 * that page's progress spinner once loading ends.
 */
package com.dorvifen.mediachat;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;

class ImageLoadTarget extends BitmapImageViewTarget {

    final SlidingImagesAdapter adapter;
    final ProgressBar progressBar;

    ImageLoadTarget(SlidingImagesAdapter slidingImagesAdapter, ImageView imageView, ProgressBar progressBar) {
        super(imageView);
        this.adapter = slidingImagesAdapter;
        this.progressBar = progressBar;
    }

    @Override
    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
        // The super call sets the bitmap into the ImageView. The spinner is hidden here on success
        // and below on failure, so it does not stay up after either outcome.
        super.onResourceReady(bitmap, transition);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        super.onLoadFailed(errorDrawable);
        progressBar.setVisibility(View.GONE);
    }
}
