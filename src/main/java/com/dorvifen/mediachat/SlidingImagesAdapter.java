package com.dorvifen.mediachat;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.util.ArrayList;

/**
 * Shows one image from the URL list per page, with a spinner until it loads.
 */
public class SlidingImagesAdapter extends b.q.a.a_2 {


    private ArrayList<String> images;
    private LayoutInflater inflater;
    private Context context;
    private k.a.a.a.f_2 imageLoader;

    public SlidingImagesAdapter(Context context, ArrayList<String> images) {
        this.context = context;
        this.images = images;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public int a() {
        // The page count is the list size. An empty list gives no pages.
        return images.size();
    }

    @Override
    public Object a(ViewGroup view, int position) {
        // The layout is inflated without attaching and is added to the container below.
        View imageLayout = inflater.inflate(R.layout.slidingimages_layout, view, false);

        final ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
        final ProgressBar progressBar = (ProgressBar) imageLayout.findViewById(R.id.progress);

        d.a.a.k_2<Bitmap> load = d.a.a.c_2.b(context).d();
        load.a(images.get(position));
        load.a(new ImageLoadTarget(this, imageView, progressBar));
        // This field is replaced on every page, so it only ever holds the most recent page's
        // object.
        imageLoader = new k.a.a.a.f_2(imageView);
        imageLoader.l();

        // Added at index 0. The layout is also the key object returned for this position.
        view.addView(imageLayout, 0);

        return imageLayout;
    }

    @Override
    public boolean a(View view, Object object) {
        // A view matches only the layout object returned for its position.
        return view.equals(object);
    }

    @Override
    public void a(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Parcelable b() {
        // No state is saved, and the restore method below ignores what it is given.
        return null;
    }

    @Override
    public void a(Parcelable state, ClassLoader loader) {
    }
}
