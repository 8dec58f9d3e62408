/*
 * On a dialog click, takes the image picked in the stored intent and rotates it upright using its
 * EXIF rotation. It re-encodes the image into a time-stamped file under BMP/Attachments on
 * external storage and uploads that file into the bucket's Media folder. A ProfileUploadListener
 * receives the upload's events.
 */
package com.dorvifen.mediachat;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

class SaveImageClickListener implements DialogInterface.OnClickListener
{
    final MainActivity mainActivity;
    final Intent intent;
    
    SaveImageClickListener(MainActivity mainActivity, Intent intent)
    {
        this.mainActivity = mainActivity;
        this.intent = intent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        Uri imageUri = intent.getData();
        // Both must run before the upload below, which uses the activity's transfer utility and
        // bucket name.
        mainActivity.initCredentials();
        mainActivity.initTransferUtility();

        try
        {
            File sourceFile = new File(MainActivity.getFilePathFromUri(mainActivity, imageUri));
            String sourcePath = sourceFile.getPath();
            File Sent = new File(Environment.getExternalStorageDirectory(), "BMP/Attachments/");

            if (!Sent.exists())
            {
                Sent.mkdirs();
            }
            String destinationFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/BMP/Attachments/Image" + MainActivity.fileTimestampFormat.format(new Date()).toString() + ".png";
            // decodeFile returns null for an unreadable image; getWidth then throws a
            // NullPointerException, which the outer catch prints.
            Bitmap myBitmap = BitmapFactory.decodeFile(sourceFile.getPath());
            Matrix matrix = new Matrix();
            int rotate = mainActivity.getExifRotation(mainActivity, Uri.fromFile(sourceFile), sourceFile.getPath());
            matrix.postRotate(rotate);
            Bitmap bitmapOrg = Bitmap.createScaledBitmap(myBitmap, myBitmap.getWidth(), myBitmap.getHeight(), true);
            // The rotation happens here. At 90 or 270 degrees width and height trade places, so
            // 4000 by 3000 becomes 3000 by 4000.
            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, bitmapOrg.getWidth(), bitmapOrg.getHeight(), matrix, true);

            try
            {
                FileOutputStream out = new FileOutputStream(destinationFilePath);
                // JPEG quality 20 on the 0 to 100 scale, which trades detail for a smaller upload.
                rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 20, out);
                out.flush();
                out.close();
                File f = new File(destinationFilePath);
                // The upload starts only if the written file is present. The key is the file name
                // alone, and the bucket argument is bucketName plus /Media.
                if (f.exists())
                {
                    TransferObserver observer = mainActivity.transferUtility.upload(mainActivity.bucketName + "/Media", f.getName(), f);
                    observer.setTransferListener(new ProfileUploadListener(this, f));
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
