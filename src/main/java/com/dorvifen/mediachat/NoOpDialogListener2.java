/*
 * Dialog button handler that does nothing, so pressing its button only dismisses the dialog.
 */
package com.dorvifen.mediachat;

import android.content.DialogInterface;

class NoOpDialogListener2 implements DialogInterface.OnClickListener
{
    final MainActivity mainActivity;
    
    NoOpDialogListener2(MainActivity mainActivity)
    {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
    }
}
