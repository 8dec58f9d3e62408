/*
 * Dialog button listener whose click does nothing, so pressing the button only closes the
 * AlertDialog.
 */
package com.dorvifen.mediachat;

import android.content.DialogInterface;

class IgnoreClickListener implements DialogInterface.OnClickListener {
    private final DialogHost owner;

    IgnoreClickListener(DialogHost dialogHost) {
        owner = dialogHost;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

    }
}
