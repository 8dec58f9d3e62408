/*
 * Dialog button listener that runs no code of its own when clicked, leaving only the dialog's
 * built-in behavior.
 */
package com.dorvifen.mediachat;

import android.content.DialogInterface;

class NoOpDialogClickListener2 implements DialogInterface.OnClickListener {

    final VideoUploadClickListener2 owner;

    NoOpDialogClickListener2(VideoUploadClickListener2 listener) {
        this.owner = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

}
