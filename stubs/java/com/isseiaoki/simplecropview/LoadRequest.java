// Stands in for simplecropview's LoadRequest (com.isseiaoki.simplecropview), which no registry
// serves: the options of CropImageView.load(uri), then execute loads and shows the image.
package com.isseiaoki.simplecropview;

import android.graphics.RectF;
import android.net.Uri;

import com.isseiaoki.simplecropview.callback.LoadCallback;

public class LoadRequest {

    private final CropImageView view;
    private final Uri source;
    private RectF initialFrameRect;
    private boolean useThumbnail;

    LoadRequest(CropImageView view, Uri source) {
        this.view = view;
        this.source = source;
    }

    /** The crop frame, in pixels of the image, to start with; null means the frame of the mode. */
    public LoadRequest initialFrameRect(RectF frame) {
        initialFrameRect = frame;
        return this;
    }

    /** true shows a reduced copy of the image; the crop always reads the source at full size. */
    public LoadRequest useThumbnail(boolean use) {
        useThumbnail = use;
        return this;
    }

    public void execute(LoadCallback callback) {
        view.loadAsync(source, initialFrameRect, useThumbnail, callback);
    }
}
