/*
 * Previews the video recorded at Camera2VideoFragment.outputFilePath in a VideoView, with play,
 * retake, back and upload buttons each wired to a listener class that receives this activity.
 * onCreate starts the S3 TransferService and onDestroy stops it, and onCreate also builds a
 * Cognito-backed S3 client and a TransferUtility for the upload listener. Dialog id 0 produces a
 * non-cancelable loading spinner.
 */
package com.dorvifen.mediachat;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferService;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;

import java.io.File;
import java.text.SimpleDateFormat;

public class VideoPrivew extends AppCompatActivity {
  
  /**
   * Created in onCreateDialog for id 0.
   */
  private ProgressDialog progressDialog;
  
  public static int selectedIndex;
  public static final SimpleDateFormat timestampFormat = new SimpleDateFormat("MM-dd-yyyyHH-mm-ss");

  AmazonS3 s3Client;
  TransferUtility transferUtility;
  VideoView videoView;
  Button playButton,backButton,retakeButton,uploadButton;
  Uri videoUri;
  /**
   * A value of 1 leads onCreate to seek to 1 ms without starting; any other value seeks there and
   * starts playback.
   */
  private int startPosition = 1;
  int lastPosition =0;
  String bucketName = "example-media";

  public VideoPrivew() {
  }

  /**
   * The client is fixed to US_WEST_2, matching the credentials provider's region.
   */
  public void createS3Client(CognitoCachingCredentialsProvider credentialsProvider) {
    s3Client = new AmazonS3Client(credentialsProvider);
    s3Client.setRegion(Region.getRegion(Regions.US_WEST_2));
  }

  public void initCredentials() {
	    CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(this, "YOUR_COGNITO_IDENTITY_POOL_ID", Regions.US_WEST_2);
	    createS3Client(credentialsProvider);
	  }
  
  /**
   * Must run after onCreate has looked up uploadButton, or the call fails on a null field.
   */
  public void bindUploadButton()
  {
    uploadButton.setOnClickListener(new VideoSendClickListener2(this));
  }

  public void onBackPressed()
  {
    super.onBackPressed();
    finish();
  }

  protected void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
   
    // The transfer service is started before the TransferUtility is built and is stopped again in
    // onDestroy.
    getApplicationContext().startService(new Intent(getApplicationContext(), TransferService.class));
    initCredentials();
    initTransferUtility();
    // The layout must be set before the findViewById calls that follow, which would otherwise
    // return null.
    setContentView(R.layout.activity_video_privew);
    uploadButton = (Button)findViewById(R.id.upload);
    backButton = (Button)findViewById(R.id.back);
    retakeButton = (Button)findViewById(R.id.retake);
    videoView = (VideoView)findViewById(R.id.videoView);
    playButton = (Button)findViewById(R.id.play_button);
    // Relies on the recording fragment having set outputFilePath; the log line below reports that
    // file's size in KB.
    videoUri = Uri.fromFile(new File(Camera2VideoFragment.outputFilePath));
    Log.d("length",String.valueOf(new File(Camera2VideoFragment.outputFilePath).length()/1024));
   
    videoView.setVideoURI(videoUri);
    videoView.setOnPreparedListener(new VideoPreviewPreparedListener(this));
    videoView.setOnClickListener(new VideoPreviewClickListener(this));
    playButton.setOnClickListener(new VideoPreviewToggleListener(this));
    videoView.setOnCompletionListener(new VideoCompletionListener(this));
    String logMessage;
    Log.i("Error","Error2");
    // With the default of 1 the view is only positioned at 1 ms and left paused until the user
    // presses play.
    if(startPosition!=1){
	    videoView.seekTo(startPosition);
	    videoView.start();
	    logMessage = "Error3";
    } else {
	    videoView.seekTo(1);
	    logMessage = "Error4";
    }
    Log.i("Error",logMessage);
    Log.i("Error","Error1");

    bindUploadButton();
    bindRetakeAndBackButtons();
      
    
  }
  
  @Override
  protected Dialog onCreateDialog(int id) {
      // Only id 0 yields a dialog, a spinner with the message Loading; every other id returns
      // null.
      switch (id) {
      case 0:
          progressDialog = new ProgressDialog(VideoPrivew.this);
          progressDialog.setCancelable(false);
          progressDialog.setMessage("Loading");
          progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
          progressDialog.show();
          return progressDialog;
      default:
          return null;
      }

  }
  
 @Override
protected void onDestroy() {
	super.onDestroy();
	 getApplicationContext().stopService(new Intent(getApplicationContext(), TransferService.class));
}
  
  public boolean onOptionsItemSelected(MenuItem item)
  {
    switch (item.getItemId()) {
    // The action bar's home button closes the preview like the back button does.
    case android.R.id.home:
    	finish();
      return true;
    default:
      break;
    }
	return super.onOptionsItemSelected(item);

  }

  protected void onStop()
  {
	  super.onStop();
  }

  public void bindRetakeAndBackButtons()
  {
    // Retake and back each get their own listener; both receive this activity.
    retakeButton.setOnClickListener(new RetakeClickListener(this));
    backButton.setOnClickListener(new ReturnToVideoClickListener(this));
  }

  /**
   * Needs s3Client, so onCreate calls initCredentials first.
   */
  public void initTransferUtility() {
	transferUtility = new TransferUtility(this.s3Client, this);
  }
}
