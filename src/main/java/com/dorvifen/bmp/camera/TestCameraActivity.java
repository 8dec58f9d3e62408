package com.dorvifen.bmp.camera;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.dorvifen.mediachat.R;
import com.theartofdev.edmodo.cropper.CropImage;

/**
 * Test screen for the cropper: its button asks for camera and storage access, or starts the crop
 * flow when it has them.
 */
public class TestCameraActivity extends Activity {

    String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_camera);
        findViewById(R.id.buttonCrop).setOnClickListener(new CropPermissionListener(this));
    }

    /**
     * Request code 1 comes from CropPermissionListener. The cropper starts once every asked
     * permission is granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != 1 || grantResults.length == 0) {
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        CropImage.activity().start(this);
    }
}
