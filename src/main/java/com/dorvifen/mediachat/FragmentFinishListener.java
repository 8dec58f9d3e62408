/*
 * Dialog button handler that finishes the activity hosting the given fragment, whichever button
 * was pressed.
 */
package com.dorvifen.mediachat;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;

class FragmentFinishListener implements DialogInterface.OnClickListener
{
    final CameraFragment2.PermissionRationaleDialog dialogHolder;
    final Fragment fragment;
    
    FragmentFinishListener(CameraFragment2.PermissionRationaleDialog dialogHolder, Fragment fragment)
    {
        this.dialogHolder = dialogHolder;
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        Activity activity = fragment.getActivity();
        // getActivity returns null once the fragment is detached, so a late click then does
        // nothing instead of throwing.
        if (activity != null)
        {
            activity.finish();
        }
    }
}
