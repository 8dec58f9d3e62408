/*
 * Dialog button listener with an empty onClick, for any button; whether the dialog closes is left
 * to the dialog itself.
 */
package com.dorvifen.mediachat;

import android.content.DialogInterface;

class EmptyDialogClickListener implements DialogInterface.OnClickListener {
    final MainActivity mainActivity;

    EmptyDialogClickListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
