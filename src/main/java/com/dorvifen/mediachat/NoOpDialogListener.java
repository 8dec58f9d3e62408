/*
 * Dialog button listener that ignores the click. It only keeps a reference to its
 * CompressCallbackDialog.
 */
package com.dorvifen.mediachat;

import android.content.DialogInterface;

class NoOpDialogListener implements DialogInterface.OnClickListener {
    final CompressCallbackDialog host;

    NoOpDialogListener(CompressCallbackDialog host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
