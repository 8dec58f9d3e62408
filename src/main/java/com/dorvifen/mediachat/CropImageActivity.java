/*
 * Shows the picture at CameraFragment2.capturedPath, turned upright from its EXIF orientation, in
 * a TouchImageView with crop and retake buttons, and can upload that file to S3. onCreate keeps a
 * fixed order: credentials, then the S3 client, then the TransferUtility that wraps it, then the
 * image is loaded and the buttons are wired. uploadImage sends the file under its own name and
 * attaches a listener to the transfer.
 */
package com.dorvifen.mediachat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;

import java.io.File;

public class CropImageActivity extends Activity {

    Button cropButton;
    Button retakeButton;
    TouchImageView imageView;
    String imageDirectory;
    Bitmap bitmap;
    AmazonS3 s3Client;
    String bucketName;
    TransferUtility transferUtility;


    public CropImageActivity() {
        imageDirectory = (Environment.getExternalStorageDirectory() + "/BMP/ProfileImages/");
        bucketName = "example-media-bucket";
    }

    /**
     * Maps the EXIF orientation tag of filename to clockwise degrees: ROTATE_90 gives 90,
     * ROTATE_180 gives 180 and ROTATE_270 gives 270. Any other value, including a missing tag,
     * gives 0, and any exception while reading is printed and also gives 0.
     */
    public static int getExifRotation(Context context, Uri fileUri, String filename){

        int rotateImage = 0;

        try {
            File imageFile = new File(filename);
            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotateImage = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotateImage = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotateImage = 270;
            }

            Log.i("RotateImage", "Exif orientation: " + orientation);
            Log.i("RotateImage", "Rotate value: " + rotateImage);
            }

        catch (Exception e) {

            e.printStackTrace();

        }

        return rotateImage;
    }

    /**
     * Uploads the captured file only if it exists, so a missing file does nothing. Exceptions are
     * printed, not thrown. transferUtility must already be set by initTransferUtility.
     */
    public void uploadImage(){

        final TransferObserver transferObserver;
        File f;

        try{

            f = new File(CameraFragment2.capturedPath);

            if(f.exists()) {

                // The object key is the bare file name, so a later upload of a file with the same
                // name overwrites the earlier object.
                transferObserver = transferUtility.upload(bucketName+"/Media", f.getName(), f);
                setTransferListener(transferObserver);

            }

        }

        catch(Exception e){e.printStackTrace();}


    }

    /**
     * Builds the S3 client from the given credentials and sets it to us-west-2, the same region
     * passed to the credentials provider.
     */
    public void initS3Client(CognitoCachingCredentialsProvider cognitoCachingCredentialsProvider) {

        s3Client = new AmazonS3Client(cognitoCachingCredentialsProvider);
        s3Client.setRegion(Region.getRegion(Regions.US_WEST_2));

    }

    public void setTransferListener(TransferObserver transferObserver){

        TransferListener transferListener = new TransferObserverListener(this);
        transferObserver.setTransferListener(transferListener);

    }

    /**
     * Creates a caching Cognito credentials provider and hands it to initS3Client; this must run
     * before initTransferUtility, which uses the client.
     */
    public void initCredentials() {

        CognitoCachingCredentialsProvider cognitoCachingCredentialsProvider = new CognitoCachingCredentialsProvider(this, "us-west-2:00000000-0000-0000-0000-000000000000", Regions.US_WEST_2);
        initS3Client(cognitoCachingCredentialsProvider);

    }

    public void setCropListener(){
        //Sets click listener for the crop button
        cropButton.setOnClickListener( new SaveCropClickListener(this));
    }

    public void setRetakeListener(){
        //Sets click listener for the retake button
        retakeButton.setOnClickListener( new LaunchCameraClickListener(this));
    }

    public void initTransferUtility() {
        // s3Client must already be set by initCredentials.
        transferUtility = new TransferUtility(s3Client, this);
    }

    public void onBackPressed() {
        super.onBackPressed();

        // FinishCropRunnable is queued on the UI thread of MainActivity's webView and runs after
        // this back handling returns.
        MainActivity.webView.post(new FinishCropRunnable(this));

    }

    public void onCreate(Bundle bundle) {

        super.onCreate(bundle);

        setContentView(R.layout.crop_image_activity);

        File f = null;
        int rotate = 0;
        Matrix matrix = null;

        cropButton = (Button) findViewById(R.id.crop);

        retakeButton = (Button) findViewById(R.id.retake);

        // Each of these two steps uses the field set by the step before it, so their order
        // matters.
        initCredentials();

        initTransferUtility();

        f = new File(CameraFragment2.capturedPath);

        // The EXIF rotation is read before decoding because BitmapFactory.decodeFile does not
        // apply the orientation tag itself.
        rotate = getExifRotation(this, Uri.fromFile(f), f.getAbsolutePath());
        Bitmap rotated = null;

        if(f.exists()) {

            try{

                matrix = new Matrix();
                matrix.postRotate(rotate);

                bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
                imageView = (TouchImageView) findViewById(R.id.image);

                // With filtering on, a 90 or 270 degree rotation swaps the sides, so a 4000x3000
                // bitmap with rotate 90 comes out 3000x4000.
                rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                // Build.VERSION.SDK is the API level as a string. Below KitKat the image is scaled
                // to a fixed 1500x2000, so a 3000x4000 picture is halved on both sides; newer
                // versions keep the full size because the factor is 1.
                if(Integer.valueOf(Build.VERSION.SDK) < Build.VERSION_CODES.KITKAT) {

                    imageView.setImageBitmap(Bitmap.createScaledBitmap(rotated, 1500, 2000, false));

                }

                else{

                    imageView.setImageBitmap(Bitmap.createScaledBitmap(rotated, (int) (rotated.getWidth()*1), (int) (rotated.getHeight()*1), false));

                }
            }

            catch (OutOfMemoryError e) {
                // Nothing is shown, so there is nothing to crop; the user is told and can retake.
                Toast.makeText(this, "Unable to show the image, please retake.", Toast.LENGTH_LONG).show();
                cropButton.setEnabled(false);
            }

        }

        // The listeners are set whether or not an image loaded, so retake stays available when
        // nothing is shown.
        setCropListener();

        setRetakeListener();

    }

    protected void onDestroy() {
        super.onDestroy();
    }

    protected void onStop() {
        super.onStop();
    }

}
