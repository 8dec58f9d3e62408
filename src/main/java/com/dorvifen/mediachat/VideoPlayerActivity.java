/*
 * Plays a chosen video with ExoPlayer and carries its position and play state across recreation
 * through the saved Bundle and static fields. onCreate also builds a Cognito-backed S3 client and
 * a TransferUtility, and wires the cancel and OK buttons to listener classes. Picker results are
 * split by URI text: on the message_new page an image is compressed when large and passed to the
 * page's AddAttachment script, on view_message a confirmation dialog hands it to
 * UploadConfirmListener3, and any other pick restarts this activity on the new video path.
 * Rotation, Base64, JPEG-saving and script-escaping helpers serve both this class and the dialog
 * listener.
 */
package com.dorvifen.mediachat;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.util.Base64OutputStream;
import android.util.Log;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class VideoPlayerActivity extends AppCompatActivity {

	/**
	 * Log tag for this class.
	 */
	private static final String TAG = VideoPlayerActivity.class.getName();

	/**
	 * The S3 client.
	 */
	AmazonS3 s3Client;
	/**
	 * The simple date format that captures the current timestamp for use in
	 * filenames.
	 */
	public static final SimpleDateFormat timestampFormat = new SimpleDateFormat(
			"MM-dd-yyyyHH-mm-ss");
	/**
	 * The S3 transfer utility.
	 */
	TransferUtility transferUtility;

	/**
	 * Set in onCreate from the external storage state.
	 */
	Boolean externalStorageMounted, externalStorageRemovable;
	/**
	 * Playback position in milliseconds restored from the VideoDuration key; reset to 0 on back
	 * press and destroy.
	 */
	public static long videoDuration = 0;
	/**
	 * The S3 bucket name.
	 */
	String bucketName = "example-media";
	
	/**
	 * Passed to setPlayWhenReady in playVideo; restored from the bundle, otherwise cleared in
	 * onCreate, so a fresh launch opens paused.
	 */
	public static boolean playerPlaying = false;
	Button cancelButton, okButton;

	SimpleExoPlayer player;
	PlayerView playerView;

	String videoPath = "";
	ProgressDialog progressDialog;
	/**
	 * Updated in onConfigurationChanged; static so it can be read from other classes.
	 */
	public static int orientation = Configuration.ORIENTATION_PORTRAIT;

	/**
	 * Encodes the whole bitmap as quality-100 JPEG in memory and then writes it out. An existing
	 * file is overwritten, and a missing parent directory makes the FileOutputStream constructor
	 * throw IOException.
	 */
	public static File saveBitmap(Bitmap bitmap, String filePath) throws IOException{  
		  ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		  bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
		  File f = new File(filePath);
		  f.createNewFile();
		  FileOutputStream fo = new FileOutputStream(f);
		  fo.write(bytes.toByteArray());
		  fo.close();
		  return f;  
		}
	private static String jsString(String value) {
		StringBuilder sb = new StringBuilder(value.length() + 16);
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\') {
				sb.append("\\\\");
			} else if (c == '\'') {
				sb.append("\\'");
			} else if (c == '"') {
				sb.append("\\\"");
			} else if (c < 0x20 || c == '<' || c == '>' || c == '%' || c == '&'
					|| c == '\u2028' || c == '\u2029') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Any IOException from close is dropped so cleanup in a finally block cannot replace the
	 * method's result.
	 */
	private static void closeQuietly(Closeable closeable) {
		try {
			closeable.close();
		} catch (IOException ioe) {
			// ignore
		}
	}

	/**
	 * Creates a new player on each call; it starts playing once ready only if playerPlaying was
	 * restored as true.
	 */
	private void playVideo(String videoPath) {

		// Create the player
		player = new SimpleExoPlayer.Builder(this, new DefaultRenderersFactory(this)).setTrackSelector(new DefaultTrackSelector()).setLoadControl(new DefaultLoadControl()).build();
	
		Uri uri = Uri.parse(videoPath);

		MediaSource videoSource = new ProgressiveMediaSource.Factory(new DefaultDataSourceFactory(this, "MyExoplayer"), new DefaultExtractorsFactory()).createMediaSource(MediaItem.fromUri(uri));

		// Prepare the player with the source.
		player.prepare(videoSource);
		playerView.setPlayer(player);
		player.setPlayWhenReady(playerPlaying);
		
		
	}

	/**
	 * Returns the whole file as Base64 text on one line (NO_WRAP), as it goes into a quoted script
	 * string. Returns "" when the file is missing or unreadable.
	 */
	String readFileAsBase64(String path) {
		FileInputStream is;
		try {
			is = new FileInputStream(path);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			Base64OutputStream output = new Base64OutputStream(bos,
					Base64.NO_WRAP);
			byte[] buffer = new byte[8192];
			int read;
			try {
				// The stream is read in 8 KB chunks until read returns -1; an empty file yields an
				// empty string.
				while ((read = is.read(buffer)) > -1) {
					output.write(buffer, 0, read);
				}
				// Closing flushes the last encoded bytes and the padding
				output.close();
				return bos.toString();
			} catch (IOException e) {
				String errorMessage = "Cannot read file " + path;
				Log.e("", errorMessage, e);
				return "";
			} finally {
				closeQuietly(is);
				closeQuietly(output);
			}
		} catch (FileNotFoundException e1) {
			String errorMessage = "File not found " + path;
			Log.e("", errorMessage, e1);
			return "";
		}

	}

	/**
	 * Maps the EXIF orientation tag to clockwise degrees: ROTATE_90, ROTATE_180 and ROTATE_270
	 * give 90, 180 and 270, and any other value, a missing tag or an unreadable file gives 0.
	 */
	public int getImageRotation(Context ctx, Uri imageUri, String selectedPath) {
		int rotate = 0;
		try {

			File imageFile = new File(selectedPath);
			ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
			int orientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);

			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotate = 270;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				rotate = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotate = 90;
				break;
			}

			Log.i("RotateImage",
					"Exif orientation: " + orientation);
			Log.i("RotateImage", "Rotate value: " + rotate);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rotate;
	}

	/**
	 * The client is fixed to the US_WEST_2 region, the same region the credentials provider uses.
	 */
	public void createS3Client(
			CognitoCachingCredentialsProvider credentialsProvider) {
		this.s3Client = new AmazonS3Client(credentialsProvider);
		this.s3Client.setRegion(Region.getRegion(Regions.US_WEST_2));
	}

	/**
	 * Formats the current local time in 12-hour form, for example 3:07 PM in an English locale.
	 */
	public String getCurrentTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("h:mm a");
		Calendar c = Calendar.getInstance();
		String strDate = sdf.format(c.getTime());
		return strDate;
	}

	   /**
	    * Buffering, ended or paused states all count as not playing; only READY with playWhenReady
	    * set returns true.
	    */
	   public boolean isPlaying() {
		      return player.getPlaybackState() == Player.STATE_READY && player.getPlayWhenReady();
		   }

	protected void onActivityResult(int requestcode, int resultcode,
			Intent data) {
		super.onActivityResult(requestcode, resultcode, data);
		Log.e(TAG,"############## REQUEST_CODE" +requestcode+
				" RESULT_CODE "+resultcode+" DATA "+data);
		// Request code 2 is the picker.
		if (requestcode == 2 && resultcode == RESULT_OK) {

			Uri uri = data.getData();

			try {
				if ((uri.toString().contains("image"))
						|| uri.toString().contains("jpg")
						|| uri.toString().contains("jpeg")
						|| uri.toString().contains("png")) {

					// A path that cannot be resolved throws URISyntaxException, caught by the
					// outer handler, and nothing is attached.
					File file = new File(MainActivity.getFilePathFromUri(this, uri));
					try {
						if (MainActivity.pageName
								.equalsIgnoreCase("message_new")) {
							Log.d("", ""+file.length());
							file.length();
							// Same 1,024,000-byte threshold as the dialog listener.
							if(file.length()>1024*1000){
								
								int exifOrientation = getImageRotation(this,Uri.fromFile(file), file.getAbsolutePath());
								Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
								Matrix matrix = new Matrix();    
								matrix.postRotate(exifOrientation);
								Bitmap Original_bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
								Original_bitmap = Bitmap.createBitmap(Original_bitmap, 0, 0, Original_bitmap.getWidth(), Original_bitmap.getHeight(), matrix, true);
		
								ByteArrayOutputStream stream = new ByteArrayOutputStream();
								Original_bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
								byte[] imageByte = stream.toByteArray();
								String encodedImage = Base64.encodeToString(imageByte, 0);
								
								// The quality-50 bytes are decoded again, so saveBitmap re-encodes
								// the already reduced image at quality 100.
								Original_bitmap = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length);
								// The name has no extension and changes once per second; if
								// BMP/Attachments does not exist, saveBitmap throws and the catch
								// below skips adding the attachment.
								file = new File(Environment.getExternalStorageDirectory()+ "/BMP/Attachments/Image_"+timestampFormat.format(new Date()).toString());
								VideoPlayerActivity.this.saveBitmap(Original_bitmap, file.getPath());

							}
							long sizeKb = (file.length()) / 1024;
							String s = sizeKb + " KB";
							long l1 = sizeKb / 1024;
							MainActivity.webView.loadUrl("javascript:AddAttachment('IMAGE','"+jsString(file.getAbsolutePath())+"',false, '"+sizeKb+"','"+jsString(file.getName())+"','"+readFileAsBase64(file.getAbsolutePath())+"')");
							
						}else if (MainActivity.pageName
								.equalsIgnoreCase("view_message")) {

							// Any page other than message_new or view_message adds nothing.
							final File imageFile = new File(file.getPath());
							AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.UserDialog);
							builder.setTitle("Image Upload");
							builder.setMessage("Are you sure you want to add this media?");
							// Not cancelable, so only the Yes or Cancel button closes the dialog.
							builder.setCancelable(false);
							builder.setPositiveButton("Yes",
									new UploadConfirmListener3(this, imageFile));
							builder.setNegativeButton("Cancel",
									new NoOpVideoDialogListener(this));
							builder.show();
						}
					} catch (Throwable throwable) {
						Log.i("Error", "Error");
						throwable.printStackTrace();
					}
					Log.d("", ""+file.getAbsolutePath());
				} else {

					File file = new File(MainActivity.getFilePathFromUri(this, uri));
					Intent playerIntent = new Intent(this, VideoPlayerActivity.class);
					// NEW_TASK with CLEAR_TASK replaces the current task with a fresh player
					// instance for the newly picked video.
					playerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					playerIntent.putExtra("VideoPath", file.getPath());
					startActivity(playerIntent);
				}

			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		}

	}

	public void onBackPressed() {
		super.onBackPressed();
		// The player is stopped and rewound and the statics reset, so the next launch starts at 0
		// and paused; release happens in onDestroy.
		if(player!=null){
			player.setPlayWhenReady(false);
			player.stop();
			player.seekTo(0L);
			videoDuration = 0;
			playerPlaying = false;
		}
	}

	public void onConfigurationChanged(Configuration configuration)
	{
		super.onConfigurationChanged(configuration);
		orientation = configuration.orientation;
	}

	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_video_player);

		externalStorageMounted = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		externalStorageRemovable = Environment.isExternalStorageRemovable();
		// Credentials must come first: initTransferUtility builds on the s3Client created here.
		initCredentials();
		initTransferUtility();
		playerView = (PlayerView) findViewById(R.id.video_view);
		cancelButton = (Button) findViewById(R.id.btnCancel);
		okButton = (Button) findViewById(R.id.btnOk);
		cancelButton.setOnClickListener(new PlayerCloseListener(this));
		videoPath = getIntent().getStringExtra("VideoPath");
	    if(player!=null){
	       player.setPlayWhenReady(false);
	       player.stop();
	       player.seekTo(0L);
	    }
		// A saved position of 0 leaves videoDuration unchanged.
		if(bundle!=null&&bundle.getLong("VideoDuration")!=0){
	         videoDuration = bundle.getLong("VideoDuration");
	      }
	      
	      if(bundle!=null&&bundle.getBoolean("isPlayerPlaying")){
	          playerPlaying = bundle.getBoolean("isPlayerPlaying");
	      }else if(playerPlaying==true){
	          playerPlaying = false;
	      }
		// The player exists only after playVideo, so the seek to the saved position must follow
		// it; a saved 12,500 ms resumes at 12.5 seconds.
		playVideo(videoPath);
		if(bundle!=null){
	        player.seekTo(bundle.getLong("VideoDuration"));
	       
	     }
		okButton.setOnClickListener(new VideoUploadClickListener2(this));
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "############ ON DESTROY ##########");
		if(player!=null){
			playerPlaying = false;
			player.setPlayWhenReady(false);
			player.stop();
			player.seekTo(0L);
			player.release();
			videoDuration = 0;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The keys written here, VideoDuration and isPlayerPlaying, are the ones onCreate reads
		// back.
		if (player!=null) {
			// The position is read before player.release() is called.
			outState.putLong("VideoDuration",player.getCurrentPosition());
			player.release();
			outState.putBoolean("isPlayerPlaying", isPlaying());
		}
	}

	/**
	 * Initializes the user credentials from the Cognito identity pool and
	 * creates the S3 client with them.
	 */
	public void initCredentials() {

		CognitoCachingCredentialsProvider cognitoProvider = new CognitoCachingCredentialsProvider(
				this, "YOUR_COGNITO_IDENTITY_POOL_ID",
				Regions.US_WEST_2);
		createS3Client(cognitoProvider);

	}

	/**
	 * Creates the transfer utility for the S3 client.
	 */
	public void initTransferUtility() {
		// Requires s3Client, so it runs after initCredentials.
		this.transferUtility = new TransferUtility(this.s3Client, this);
	}

}
