package com.dorvifen.bmp.camera;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.theartofdev.edmodo.cropper.CropImage;

class CropPermissionListener implements View.OnClickListener{

    final TestCameraActivity activity;


    CropPermissionListener(TestCameraActivity act){

        activity = act;
    }


    @Override
    public void onClick(View v) {
        // Asks for permissions when camera or storage access is missing. With both granted, the
        // cropper starts at once. Request code 1 is what the permission callback receives.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(activity, activity.permissions, 1);

        } else {
            CropImage.activity().start(activity);
        }
    }
}
