/*
 * Dialog click listener with an empty onClick, for a button that needs no action beyond the
 * dialog's own behaviour.
 */
package com.dorvifen.mediachat;

import android.content.DialogInterface;

class NoOpDialogListener4 implements DialogInterface.OnClickListener {
  final MainActivity activity;
  NoOpDialogListener4(MainActivity activity) {
    this.activity = activity;
  }


  @Override
  public void onClick(DialogInterface dialog, int which) {
  }
}
