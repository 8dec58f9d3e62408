// Stands in for simplecropview's LoadCallback (com.isseiaoki.simplecropview.callback), which no
// registry serves: told when CropImageView.load(...).execute(...) has shown the image or failed.
package com.isseiaoki.simplecropview.callback;

public interface LoadCallback {
    void onSuccess();

    void onError(Throwable e);
}
