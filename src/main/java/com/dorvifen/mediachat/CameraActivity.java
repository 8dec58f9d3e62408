/*
 * Puts a CameraFragment into the container view on first creation and keeps the screen on while
 * this window is shown. On back press or destruction it removes an added fragment, and back press
 * also finishes the activity.
 */
package com.dorvifen.mediachat;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.WindowManager;

public class CameraActivity extends Activity {

    Fragment fragment;

    public CameraActivity() {
        super();
    }

    public void onBackPressed() {
        super.onBackPressed();

        if (CameraFragment.newInstance().isAdded()) {
            getFragmentManager().beginTransaction()
                                .remove(CameraFragment.newInstance())
                                .commit();
        }

        finish();
    }

    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);

        // FLAG_KEEP_SCREEN_ON applies only to this window, so the display stays awake just while
        // this screen is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_camera);

        // A non-null bundle means recreation, and the fragment manager restores the fragment
        // itself, so adding it here would stack a second one.
        if (paramBundle == null) {
            fragment = CameraFragment.newInstance();
            getFragmentManager().beginTransaction()
                                .replace(R.id.container, CameraFragment.newInstance())
                                .commit();
        }
    }

    protected void onDestroy() {
        super.onDestroy();

        // fragment is set only on first creation, so after a recreation it stays null and this
        // removal is skipped.
        if ((fragment != null) && (fragment.isAdded())) {
            getFragmentManager().beginTransaction()
                                .remove(fragment)
                                .commit();
        }
    }

}
