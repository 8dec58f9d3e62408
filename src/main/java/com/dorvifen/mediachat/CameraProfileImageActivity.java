/*
 * Puts a CameraFragment2 into the container view on first creation only. On back press or
 * destruction it removes an added fragment, and back press also finishes the activity.
 */
package com.dorvifen.mediachat;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

public class CameraProfileImageActivity extends Activity {

    Fragment fragment;

    public CameraProfileImageActivity() {
        super();
    }

    public void onBackPressed() {
        super.onBackPressed();

        if (CameraFragment2.newInstance().isAdded()) {
            getFragmentManager().beginTransaction()
                                .remove(CameraFragment2.newInstance())
                                .commit();
        }

        finish();
    }

    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);

        setContentView(R.layout.activity_camera_profile_image);

        // On recreation the fragment manager restores the fragment, so it is not added twice and
        // fragment stays null.
        if (paramBundle == null) {
            fragment = CameraFragment2.newInstance();
            getFragmentManager().beginTransaction()
                                .replace(R.id.container, CameraFragment2.newInstance())
                                .commit();
        }
    }

    protected void onDestroy() {
        super.onDestroy();

        // The isAdded check skips the removal when the fragment is not attached to this activity.
        if ((fragment != null) && (fragment.isAdded())) {
            getFragmentManager().beginTransaction()
                                .remove(fragment)
                                .commit();
        }
    }

}
