/*
 * Turns seek bar progress into a digital zoom for the fragment's camera preview by shrinking the
 * sensor crop region and reissuing the repeating request. The crop is derived from the active
 * sensor array size and the zoom control's maximum. It is applied only once the fragment has a
 * preview request builder and a capture session.
 */
package com.dorvifen.mediachat;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.util.Log;
import android.widget.SeekBar;

class ZoomSeekBarListener2 implements SeekBar.OnSeekBarChangeListener {

    final CameraFragment2 owner;

    ZoomSeekBarListener2(CameraFragment2 fragment) {
        this.owner = fragment;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        try {
            if(progress < owner.zoomControl.getMax()) {
                Log.d("Max Zoom", "Max Zoom " + owner.zoomControl.getMax());
                CameraManager manager = (CameraManager) owner.getActivity().getSystemService(Context.CAMERA_SERVICE);
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(owner.cameraId);
                Rect m = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
                // getMax() returns an int, so these divisions truncate before the cast: a
                // 4000-pixel-wide array with a max of 10 gives a minW of 400.
                int minW = (int) (m.width() / owner.zoomControl.getMax());
                int minH = (int) (m.height() / owner.zoomControl.getMax());
                int difW = m.width() - minW;
                int difH = m.height() - minH;
                // Dividing before multiplying drops the remainder: a difW of 3600 gives 36 per
                // step, so progress 25 crops 900 from each side.
                int cropW = difW / 100 * progress;
                int cropH = difH / 100 * progress;
                // Subtracting the low two bits rounds each crop down to a multiple of 4; for
                // example, 902 becomes 900.
                cropW -= cropW & 3;
                cropH -= cropH & 3;
                // For progress 25 the region runs from 900 to 3100, keeping 2200 of 4000 pixels
                // across, centered on the sensor.
                Rect zoom = new Rect(cropW, cropH, m.width() - cropW, m.height() - cropH);
                // Until the fragment has a preview builder, moving the bar changes nothing.
                if (owner.previewRequestBuilder == null) {

                } else {
                    owner.previewRequestBuilder.set(CaptureRequest.SCALER_CROP_REGION, zoom);
                    // The crop is stored in the shared builder, so later requests built from it
                    // keep this zoom. Results go to captureCallback with no handler given.
                    owner.captureSession.setRepeatingRequest(owner.previewRequestBuilder.build(), owner.captureCallback, null);
                }
            }
            else {
                Log.d("Max Zoom","Max Zoom "+owner.zoomControl.getMax());
                CameraManager manager = (CameraManager) owner.getActivity().getSystemService(Context.CAMERA_SERVICE);
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(owner.cameraId);
                Rect m = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
                int minW = (int) (m.width()/owner.zoomControl.getMax());
                int minH = (int) (m.height()/owner.zoomControl.getMax());
                int difW = m.width() - minW;
                int difH = m.height() - minH;
                int cropW = difW/100 *progress;
                int cropH = difH/100 *progress;
                cropW -= cropW & 3;
                cropH -= cropH & 3;
                Rect zoom = new Rect(cropW, cropH, m.width() - cropW, m.height() - cropH);
                if (owner.previewRequestBuilder == null) {

                } else {
                    owner.previewRequestBuilder.set(CaptureRequest.SCALER_CROP_REGION, zoom);
                    owner.captureSession.setRepeatingRequest(owner.previewRequestBuilder.build(), owner.captureCallback, null);
                }
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
