/*
 * Ends the chain that CropBitmapCallback starts. On success it hands the saved file's path to the
 * screen's caller. On failure it dismisses the dialog, shows a message and leaves the screen open
 * so the user can press Done again.
 */
package com.dorvifen.bmp.constants;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.isseiaoki.simplecropview.callback.SaveCallback;

/**
 * Last stage of Done: returns the path of the saved crop (outputUri) as "keyName" with RESULT_OK.
 */
class CropUriCallback implements SaveCallback {

    final ScissorActivity activity;

    CropUriCallback(ScissorActivity act){

        activity = act;
    }


    @Override public void onSuccess(Uri outputUri) {


        Log.e(ScissorActivity.TAG, "onSuccess: "+outputUri );


        Intent returnIntent = new Intent();
        // getPath drops the file scheme, so the caller gets a plain filesystem path in the same
        // form as the path it passed in.
        returnIntent.putExtra("keyName",outputUri.getPath());
        activity.setResult(Activity.RESULT_OK,returnIntent);
        activity.finish();


        activity.hideProgress();
        activity.finish();
    }

    @Override public void onError(Throwable e) {
        Log.e(ScissorActivity.TAG, "onError: "+e.getMessage() );
        activity.hideProgress();
        Toast.makeText(activity, "Error while cropping image, please try again.", Toast.LENGTH_SHORT).show();

    }
}
