/*
 * Button listener for MainActivity dialogs whose click does nothing, so the button only closes the
 * dialog.
 */
package com.dorvifen.mediachat;

import android.content.DialogInterface;

class NoopMainDialogListener implements DialogInterface.OnClickListener {
    private final MainActivity activity;

    NoopMainDialogListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

    }
}
