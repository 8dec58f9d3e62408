/*
 * Loads a photo into a crop view and sends all of its buttons to one CropModeClickListener. On
 * Done it runs crop and then save through CropBitmapCallback and CropUriCallback, with a progress
 * dialog that those callbacks dismiss. photoPath, fileName and sourceUri are state shared across
 * these steps: onCreate sets them from the intent, and both a retaken photo and the saved crop
 * reuse fileName.
 */
package com.dorvifen.bmp.constants;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.dorvifen.mediachat.MainActivity;
import com.dorvifen.mediachat.R;
import com.isseiaoki.simplecropview.CropImageView;
import com.isseiaoki.simplecropview.LoadRequest;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * Crop screen. It loads the photo named by "currentAttachmentPhotoPath", lets the user choose a
 * crop shape or retake the photo, saves the crop under BMP/Attachments, and returns the saved
 * crop's path as "keyName".
 */
public class ScissorActivity extends AppCompatActivity {

    static final String TAG = ScissorActivity.class.getSimpleName();

    /**
     * Absolute path of the photo being cropped. onCreate sets it from the intent, and
     * createImageFile replaces it before a retake.
     */
    String photoPath;


    CropImageView cropImageView;
    Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    private RectF cropRect = null;
    Uri sourceUri = null;
    private String pageName,fileName,fileNameWithoutExtension;


    /**
     * Builds the save target BMP/Attachments/<fileName> on external storage, so /x/IMG_1.jpg is
     * saved as BMP/Attachments/IMG_1.jpg. createNewFile leaves an existing file in place, so the
     * save overwrites it, and it throws if the folder does not exist.
     */
    private Uri createOutputUri(Bitmap.CompressFormat format) throws IOException {
        File file2=new File(Environment.getExternalStorageDirectory() + "/BMP/Attachments/");
        File myFile = new File(file2, fileName);
        myFile.createNewFile();
        Log.e(TAG, "saveLocal: "+photoPath );
        Log.e(TAG, "saveLocal: "+myFile );

        return Uri.fromFile(myFile);

    }


    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scissor);
        bindViews();
        cropImageView.setDebug(false);
        Bundle extras = null;
        try {
            extras = getIntent().getExtras();
            if (extras != null) {

                extras.getString("currentPhotoPath");
                photoPath = extras.getString("currentAttachmentPhotoPath");
                pageName=extras.getString("pageName");

                // For /a/b/pic.jpg, fileName is pic.jpg and fileNameWithoutExtension is pic. A
                // missing path or a name with no dot throws here; the catch below only logs it,
                // which leaves the view empty.
                fileName=photoPath.substring(photoPath.lastIndexOf('/') + 1);
                fileNameWithoutExtension=fileName.substring(0,fileName.lastIndexOf('.'));
                Log.e(TAG, "onCreate: "+photoPath );
                Log.e(TAG, "onCreate: "+fileName+" >>> "+fileNameWithoutExtension );

                sourceUri =Uri.fromFile(new File(photoPath));
                LoadRequest request;
                // The load runs through the crop library and reports to loadCallback, which
                // ignores the outcome.
                request = cropImageView.load(sourceUri);
                request.initialFrameRect(cropRect);
                request.useThumbnail(true);
                request.execute(loadCallback);



            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Opens the camera with a FileProvider URI so that it writes straight into the file from
     * createImageFile. onActivityResult matches request code 1006 to reload that file. If creating
     * the file throws an IOException, it is only logged and the camera does not open.
     */
    final void launchCamera() {


        try {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            File photoFile = null;
            photoFile = createImageFile();

            if (photoFile != null) {
                Uri photoURI = FileProvider.getUriForFile(this,
                        "com.dorvifen.bmp.provider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, 1006);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }


    }



    private void bindViews() {
        cropImageView = (CropImageView) findViewById(R.id.cropImageView);
        // Field initializers run when the activity is constructed, so buttonClickListener already
        // exists when onCreate calls this method.
        findViewById(R.id.buttonDone).setOnClickListener(buttonClickListener);
        findViewById(R.id.buttonFitImage).setOnClickListener(buttonClickListener);
        findViewById(R.id.button1_1).setOnClickListener(buttonClickListener);
        findViewById(R.id.button3_4).setOnClickListener(buttonClickListener);
        findViewById(R.id.button4_3).setOnClickListener(buttonClickListener);
        findViewById(R.id.button9_16).setOnClickListener(buttonClickListener);
        findViewById(R.id.button16_9).setOnClickListener(buttonClickListener);
        findViewById(R.id.buttonFree).setOnClickListener(buttonClickListener);
        findViewById(R.id.buttonPickImage).setOnClickListener(buttonClickListener);
        findViewById(R.id.buttonRotateLeft).setOnClickListener(buttonClickListener);
        findViewById(R.id.buttonRotateRight).setOnClickListener(buttonClickListener);
        findViewById(R.id.buttonCustom).setOnClickListener(buttonClickListener);
        findViewById(R.id.buttonCircle).setOnClickListener(buttonClickListener);
        findViewById(R.id.buttonShowCircleButCropAsSquare).setOnClickListener(
            buttonClickListener);
    }

    private final View.OnClickListener buttonClickListener = new CropModeClickListener(this);

    private final com.isseiaoki.simplecropview.callback.LoadCallback loadCallback = new CropLoadCallback(this);


    /**
     * The retake target is BMP/Attachments/<fileName>, the same path that createOutputUri uses.
     * photoPath is pointed at it so that onActivityResult loads the new photo.
     */
    private File createImageFile() throws IOException {
        String timeStamp = "Image_" + MainActivity.fileTimestampFormat.format(new Date()).toString();



        File file2=new File(Environment.getExternalStorageDirectory() + "/BMP/Attachments/");
        File myFile = new File(file2, fileName);
        myFile.createNewFile();
        photoPath=myFile.getAbsolutePath();
        Log.e(TAG, "saveImg: "+photoPath );
        return myFile;

    }







    /**
     * Returns null when the file cannot be created, and CropBitmapCallback passes that value
     * straight into its save request.
     */
    public Uri getOutputUri() {
        Uri outputUri = null;
        try {
            outputUri = createOutputUri(compressFormat);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return outputUri;
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        LoadRequest request;
        // Only a successful capture from launchCamera reloads the view, from the photoPath that
        // createImageFile set.
        if (requestCode == 1006 && resultCode == RESULT_OK) {
            sourceUri = Uri.fromFile(new File(photoPath));

            request = cropImageView.load(sourceUri);

            request.initialFrameRect(cropRect);
            request.useThumbnail(true);
            request.execute(loadCallback);
        }

    }






    public void hideProgress() {
        // Finds the dialog by the tag that showProgress used; when no dialog is shown there is
        // nothing to remove.
        ProgressDialogFragment fragment = (ProgressDialogFragment) getSupportFragmentManager().findFragmentByTag("ProgressDialog");
        if (fragment != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.remove(fragment);
            ft.commit();
        }
    }

    public void showProgress() {
        ProgressDialogFragment fragment = (ProgressDialogFragment) getSupportFragmentManager().findFragmentByTag("ProgressDialog");
        // A dialog is added only when none is found under the tag, so a repeated call normally
        // adds nothing.
        if (fragment == null) {
            DialogFragment dialog = new com.dorvifen.bmp.constants.ProgressDialogFragment();
            dialog.setCancelable(false);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(dialog, "ProgressDialog");
            ft.commit();
        }
    }

    final com.isseiaoki.simplecropview.callback.CropCallback bitmapCallback = new CropBitmapCallback(this);

    final com.isseiaoki.simplecropview.callback.SaveCallback uriCallback = new CropUriCallback(this);




}
