// Stands in for simplecropview's CropRequest (com.isseiaoki.simplecropview), which no registry
// serves: CropImageView.crop(source), then execute crops the source to the current frame.
package com.isseiaoki.simplecropview;

import android.net.Uri;

import com.isseiaoki.simplecropview.callback.CropCallback;

public class CropRequest {

    private final CropImageView view;
    private final Uri source;

    CropRequest(CropImageView view, Uri source) {
        this.view = view;
        this.source = source;
    }

    public void execute(CropCallback callback) {
        view.cropAsync(source, callback);
    }
}
