/*
 * Keeps one Matrix as the image's transform. A resize resets it to a centred fit, a pinch
 * post-scales it and a one-finger move post-translates it, and each change is pushed to the view
 * with setImageMatrix.
 */
package com.dorvifen.mediachat;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image view of the crop screen. The image starts fitted to the view; one finger moves it and two
 * fingers zoom it. What the view then shows is the crop that SaveCropClickListener takes from its
 * drawing cache.
 */
public class TouchImageView extends ImageView {

    /**
     * Holds every transform in turn: the fit from onSizeChanged, then each pinch and drag
     * multiplied on after it, so zoom and pan add up.
     */
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private float lastX;
    private float lastY;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scaling about the pinch's focus keeps the point under the fingers in place. For
                // example, a factor of 1.1 at focus (100, 50) enlarges the image by ten percent
                // around that point.
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (getDrawable() != null) {
            // Fits the drawable's intrinsic bounds into the view, scaled evenly and centred. A
            // 200x100 image in a 400x400 view scales by min(2, 4) = 2 to 400x200 and sits 100 px
            // from the top. This replaces any earlier zoom or pan, and it runs only if a drawable
            // is already set.
            matrix.setRectToRect(new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight()),
                    new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
            setImageMatrix(matrix);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Moves pan by the distance since the previous event only when no pinch is in progress.
        // lastX and lastY are updated on every event, ACTION_DOWN included, so a new drag starts
        // from the touch point.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !scaleDetector.isInProgress()) {
            matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            setImageMatrix(matrix);
        }
        lastX = event.getX();
        lastY = event.getY();
        // Returning true claims the gesture, so the view keeps receiving its move events.
        return true;
    }
}
