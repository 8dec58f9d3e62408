/*
 * Cancel-button listener for CompressCallbackDialog's view-message prompt; its click does nothing,
 * so the compressed file is not attached.
 */
package com.dorvifen.mediachat;

import android.content.DialogInterface;

class IgnoreClickListenerB implements DialogInterface.OnClickListener {
    private final CompressCallbackDialog owner;

    IgnoreClickListenerB(CompressCallbackDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
