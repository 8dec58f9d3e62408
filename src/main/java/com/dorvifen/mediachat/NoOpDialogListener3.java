/*
 * Another dialog button listener with an empty click handler; pressing the button triggers no
 * action of its own.
 */
package com.dorvifen.mediachat;

import android.content.DialogInterface;

class NoOpDialogListener3 implements DialogInterface.OnClickListener {
    final MainActivity activity;

    NoOpDialogListener3(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
