package com.dorvifen.mediachat;

import android.content.DialogInterface;

/**
 * Does nothing on click, so the button only closes the dialog.
 */
class IgnoreClickListener implements DialogInterface.OnClickListener {
    private final DialogHost manager;

    IgnoreClickListener(DialogHost dialogHost) {
        manager = dialogHost;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

    }
}
