// Stands in for simplecropview's SaveCallback (com.isseiaoki.simplecropview.callback), which no
// registry serves: receives the Uri that CropImageView.save(...).execute(...) wrote, or the error.
package com.isseiaoki.simplecropview.callback;

import android.net.Uri;

public interface SaveCallback {
    void onSuccess(Uri outputUri);

    void onError(Throwable e);
}
