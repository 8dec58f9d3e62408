package com.dorvifen.mediachat;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * Hides the progress bar whether the bitmap arrives or loading fails, so the spinner is never left
 * spinning.
 */
class ImageLoadTarget extends d.a.a.g.a.b_2 {

    final SlidingImagesAdapter adapter;
    final ProgressBar progressBar;

    ImageLoadTarget(SlidingImagesAdapter slidingImagesAdapter, ImageView imageView, ProgressBar progressBar) {
        super(imageView);
        this.adapter = slidingImagesAdapter;
        this.progressBar = progressBar;
    }

    @Override
    public void a(Bitmap bitmap, d.a.a.g.b.b_2<? super Bitmap> transition) {
        super.a(bitmap, transition);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void a(Drawable errorDrawable) {
        // The error path must hide the bar too, or a failed image keeps its spinner.
        super.a(errorDrawable);
        progressBar.setVisibility(View.GONE);
    }
}
