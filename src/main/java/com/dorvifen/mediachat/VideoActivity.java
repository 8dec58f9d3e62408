/*
 * Shows the camera recording fragment in a screen-on activity, adding it only on first creation
 * and removing it again when the user backs out or the activity is destroyed.
 */
package com.dorvifen.mediachat;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

public class VideoActivity extends AppCompatActivity {

  public VideoActivity() {
  }

  public void onBackPressed() {
    super.onBackPressed();
    if(Camera2VideoFragment.newInstance().isAdded()){
    	 getFragmentManager().beginTransaction().remove(Camera2VideoFragment.newInstance()).commit();
}
    finish();

  }

  public void onConfigurationChanged(Configuration configuration) {
    super.onConfigurationChanged(configuration);
  }

  protected void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    setContentView(R.layout.activity_video);
    // A non-null bundle means the activity is being recreated, so the fragment is not added a
    // second time.
    if(bundle == null){
      getFragmentManager().beginTransaction().replace(R.id.container, Camera2VideoFragment.newInstance()).commit();
    }
  
    
  }

  @Override
protected void onDestroy() {
	super.onDestroy();
	if(Camera2VideoFragment.newInstance().isAdded()){
		 getFragmentManager().beginTransaction().remove(Camera2VideoFragment.newInstance()).commit();
}
}
}
