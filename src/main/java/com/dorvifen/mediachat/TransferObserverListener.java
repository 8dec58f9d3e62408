/*
 * Tracks the profile image upload started from CropImageActivity. Progress is only logged, and
 * errors only log a fixed message. On completion it shows a toast and passes the page a URL made
 * of the storage base and the file name of CameraFragment2.capturedPath.
 */
package com.dorvifen.mediachat;

import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;

import java.io.File;

class TransferObserverListener implements TransferListener {
   
    final CropImageActivity activity;
    
    TransferObserverListener(CropImageActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onError(int id, Exception ex) {
        Log.e("error", "error");

    }

    @Override
    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
        // For example, 300 of 1200 bytes logs 25.
        int percentage = (int) ((float) bytesCurrent / bytesTotal * 100);
        Log.d("Upload Progress ", percentage + "");
    }

    @Override
    public void onStateChanged(int id, TransferState state) {
        if (state == TransferState.COMPLETED) {
            Toast toast = Toast.makeText(activity,
                    "File has been uploaded successfully", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            // Only the file name is kept, so a capturedPath of /a/b/Image_x.jpg yields the storage
            // base plus Image_x.jpg.
            File file = new File(CameraFragment2.capturedPath);

            MainActivity.webView.loadUrl("javascript:UpdateProfileUrl('" + "https://media-storage.example/Media/" + file.getName() + "')");

        }
        Log.d("State Change ", state + "");

    }

}
