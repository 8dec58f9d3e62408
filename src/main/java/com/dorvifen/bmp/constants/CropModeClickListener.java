/*
 * Serves as the single click listener for every button on the crop screen and tells the buttons
 * apart by view id. Shape buttons set the crop view's crop mode, the rotate buttons turn the
 * image, the pick button retakes the photo, and Done starts the crop-then-save chain. Ids that are
 * not listed do nothing.
 */
package com.dorvifen.bmp.constants;

import android.view.View;

import com.dorvifen.mediachat.R;
import com.isseiaoki.simplecropview.CropImageView;

class CropModeClickListener implements View.OnClickListener {

    final ScissorActivity activity;

    CropModeClickListener(ScissorActivity act){
        activity = act;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonFitImage:
                activity.cropImageView.setCropMode(CropImageView.CropMode.FIT_IMAGE);
                break;
            case R.id.button1_1:
                activity.cropImageView.setCropMode(CropImageView.CropMode.SQUARE);
                break;
            case R.id.button3_4:
                activity.cropImageView.setCropMode(CropImageView.CropMode.RATIO_3_4);
                break;
            case R.id.button4_3:
                activity.cropImageView.setCropMode(CropImageView.CropMode.RATIO_4_3);
                break;
            case R.id.button9_16:
                activity.cropImageView.setCropMode(CropImageView.CropMode.RATIO_9_16);
                break;
            case R.id.button16_9:
                activity.cropImageView.setCropMode(CropImageView.CropMode.RATIO_16_9);
                break;
            case R.id.buttonCustom:
                // Custom fixes a 7 to 5 ratio rather than choosing a named mode.
                activity.cropImageView.setCustomRatio(7, 5);
                break;
            case R.id.buttonFree:
                activity.cropImageView.setCropMode(CropImageView.CropMode.FREE);
                break;
            case R.id.buttonCircle:
                activity.cropImageView.setCropMode(CropImageView.CropMode.CIRCLE);
                break;
            case R.id.buttonShowCircleButCropAsSquare:
                activity.cropImageView.setCropMode(CropImageView.CropMode.CIRCLE_SQUARE);
                break;

            case R.id.buttonRotateLeft:
                // Turns the loaded image by minus 90 degrees, and the right button below turns it
                // by plus 90.
                activity.cropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_M90D);
                break;
            case R.id.buttonRotateRight:
                activity.cropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
                break;
            case R.id.buttonPickImage:
                // Retakes the photo, and the activity's onActivityResult loads the new picture
                // into the crop view.
                activity.launchCamera();
                break;
            case R.id.buttonDone:
                // Shows the blocking progress dialog, then crops from sourceUri. bitmapCallback
                // saves the crop, and uriCallback hides the dialog once the save succeeds or
                // fails.
                activity.showProgress();
                activity.cropImageView.crop(activity.sourceUri)
                    .execute(activity.bitmapCallback);
                break;
        }
    }
}
