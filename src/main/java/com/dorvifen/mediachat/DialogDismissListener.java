/*
 * Gives a dialog button a click handler with an empty body, so a click runs no code here.
 */
package com.dorvifen.mediachat;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {

    final DialogHost owner;

    DialogDismissListener(DialogHost owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
