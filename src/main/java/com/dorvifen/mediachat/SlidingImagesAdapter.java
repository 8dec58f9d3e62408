/*
 * Pager adapter that shows one zoomable image for each entry of a list of image sources, each
 * loaded by Glide as a bitmap. Each page is inflated from slidingimages_layout. Its ImageView is
 * filled through ImageLoadTarget, which hides that page's spinner when loading ends, and it is
 * given PhotoView zoom handling.
 */
package com.dorvifen.mediachat;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoViewAttacher;

public class SlidingImagesAdapter extends PagerAdapter {


    /**
     * Held by reference, so getCount follows later changes to the caller's list.
     */
    private ArrayList<String> images;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Overwritten by each instantiateItem call, so it holds only the attacher of the most recently
     * created page.
     */
    private PhotoViewAttacher imageLoader;

    public SlidingImagesAdapter(Context context, ArrayList<String> images) {
        this.context = context;
        this.images = images;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup view, int position) {
        View imageLayout = inflater.inflate(R.layout.slidingimages_layout, view, false);

        final ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
        final ProgressBar progressBar = (ProgressBar) imageLayout.findViewById(R.id.progress);

        RequestBuilder<Bitmap> load = Glide.with(context).asBitmap();
        load.load(images.get(position));
        load.into(new ImageLoadTarget(this, imageView, progressBar));
        imageLoader = new PhotoViewAttacher(imageView);
        imageLoader.update();

        view.addView(imageLayout, 0);

        // The page view itself serves as the key object, which is why isViewFromObject compares
        // the view with it.
        return imageLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Parcelable saveState() {
        // Returning null saves no pager state, and restoreState below ignores whatever it
        // receives.
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }
}
