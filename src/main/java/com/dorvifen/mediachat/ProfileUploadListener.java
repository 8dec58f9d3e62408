/*
 * Receives progress and state events for the profile image upload started by
 * SaveImageClickListener. Progress is turned into a percentage for the main activity. On
 * completion it shows a toast and passes the page a public URL built from a fixed base plus the
 * uploaded file's time-stamped name.
 */
package com.dorvifen.mediachat;

import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;

import java.io.File;

import org.json.JSONException;

class ProfileUploadListener implements TransferListener
{
    final SaveImageClickListener uploadHolder;
    final File file;
    
    ProfileUploadListener(SaveImageClickListener uploadHolder, File file)
    {
        this.uploadHolder = uploadHolder;
        this.file = file;
    }

    @Override
    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
        try {
            Log.e("VoiceActivity", "<<<<<<<<<<<<<<<< onProgressChanged : 11  >>>>>>>>>>>>>>>>>>>>>>" + id);
            // Example: 512 of 2048 bytes gives 25. With bytesTotal 0, the float division yields
            // NaN or infinity, and the int cast turns those into 0 or Integer.MAX_VALUE.
            int progress = (int) ((float) bytesCurrent / (float) bytesTotal * 100);
            uploadHolder.mainActivity.onUploadProgress(progress, id, bytesCurrent, bytesTotal);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStateChanged(int id, TransferState state) {
        if (state == TransferState.COMPLETED) {
            Toast msg = Toast.makeText(uploadHolder.mainActivity, "File has been uploaded successfully", Toast.LENGTH_LONG);
            msg.setGravity(Gravity.CENTER, 0, 0);
            msg.show();
            String url = "https://uploads.example/Media/" + file.getName();
            MainActivity.webView.loadUrl("javascript:UpdateProfileUrl('" + url + "')");
        }
        Log.d("State Change ", state + "");
    }

    @Override
    public void onError(int id, Exception ex) {
        // Errors are only logged; the page is not told.
        Log.e("error", "error");
    }
}
