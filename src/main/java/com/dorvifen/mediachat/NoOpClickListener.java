/*
 * The negative-button handler for the view_message upload dialog in VideoUploadClickListener2.
 * Clicking it only closes the dialog and starts no upload.
 */
package com.dorvifen.mediachat;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {
    final VideoUploadClickListener2 owner;

    NoOpClickListener(VideoUploadClickListener2 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        //cancelled upload, do nothing
    }
}
