// Stands in for simplecropview's CropImageView (com.isseiaoki.simplecropview), which no registry
// serves. It loads an image from a Uri and shows it with the crop frame of the chosen mode (an
// aspect ratio, free, circle, or the whole image), turns it by 90 degree steps, crops the source
// to that frame and saves a bitmap as JPEG or PNG to an output Uri. Each request runs later on the
// main looper and reports through its callback, as the callers expect an asynchronous answer.
package com.isseiaoki.simplecropview;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.LoadCallback;
import com.isseiaoki.simplecropview.callback.SaveCallback;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This view has no touch handling, so the frame stays where frameOf puts it. The library's view
 * lets the user drag and resize the frame, and its crop uses that frame.
 */
public class CropImageView extends ImageView {

    public enum CropMode {
        FIT_IMAGE, SQUARE, RATIO_3_4, RATIO_4_3, RATIO_9_16, RATIO_16_9, FREE, CIRCLE, CIRCLE_SQUARE, CUSTOM
    }

    public enum RotateDegrees {
        ROTATE_90D(90), ROTATE_M90D(-90);

        final int degrees;

        RotateDegrees(int degrees) {
            this.degrees = degrees;
        }
    }

    private static final int THUMBNAIL_SIZE = 1024;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CropMode cropMode = CropMode.FREE;
    private int customRatioX = 1;
    private int customRatioY = 1;
    private int angle;
    private RectF initialFrame;
    private Bitmap shown;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3);
        framePaint.setColor(Color.WHITE);
    }

    /** No debug drawing here. */
    public void setDebug(boolean debug) {
    }

    public LoadRequest load(Uri source) {
        return new LoadRequest(this, source);
    }

    public CropRequest crop(Uri source) {
        return new CropRequest(this, source);
    }

    public SaveRequest save(Bitmap image) {
        return new SaveRequest(this, image);
    }

    public void setCropMode(CropMode mode) {
        cropMode = mode;
        initialFrame = null;
        invalidate();
    }

    public void setCustomRatio(int ratioX, int ratioY) {
        customRatioX = ratioX;
        customRatioY = ratioY;
        setCropMode(CropMode.CUSTOM);
    }

    public void rotateImage(RotateDegrees degrees) {
        angle = (angle + degrees.degrees + 360) % 360;
        initialFrame = null;
        if (shown != null) {
            setImageBitmap(rotate(shown, angle));
        }
    }

    void loadAsync(final Uri source, final RectF frame, final boolean thumbnail, final LoadCallback callback) {
        // Decoding and scaling run on the main thread here, inside the posted task, so a large
        // image holds up the UI meanwhile. The library does this work on a background executor and
        // only reports back on the main thread.
        handler.post(new Runnable() {
            @Override public void run() {
                try {
                    Bitmap image = decode(source);
                    float scale = Math.min(1f, (float) THUMBNAIL_SIZE / Math.max(image.getWidth(), image.getHeight()));
                    shown = thumbnail && scale < 1f
                            ? Bitmap.createScaledBitmap(image, Math.round(image.getWidth() * scale), Math.round(image.getHeight() * scale), true)
                            : image;
                    angle = 0;
                    initialFrame = frame;
                    setImageBitmap(shown);
                    callback.onSuccess();
                } catch (Exception e) {
                    callback.onError(e);
                }
            }
        });
    }

    void cropAsync(final Uri source, final CropCallback callback) {
        handler.post(new Runnable() {
            @Override public void run() {
                try {
                    Bitmap image = rotate(decode(source), angle);
                    Rect frame = frameOf(image.getWidth(), image.getHeight());
                    Bitmap cropped = Bitmap.createBitmap(image, frame.left, frame.top, frame.width(), frame.height());
                    callback.onSuccess(cropMode == CropMode.CIRCLE ? circle(cropped) : cropped);
                } catch (Exception e) {
                    callback.onError(e);
                }
            }
        });
    }

    void saveAsync(final Bitmap image, final Bitmap.CompressFormat format, final Uri output, final SaveCallback callback) {
        handler.post(new Runnable() {
            @Override public void run() {
                try {
                    if (output == null) {
                        throw new IOException("no output Uri");
                    }
                    OutputStream out = ContentResolver.SCHEME_FILE.equals(output.getScheme())
                            ? new FileOutputStream(output.getPath())
                            : getContext().getContentResolver().openOutputStream(output);
                    try {
                        // Quality is fixed at 100 here, whereas the library's SaveRequest takes
                        // the quality as an option.
                        image.compress(format, 100, out);
                    } finally {
                        out.close();
                    }
                    callback.onSuccess(output);
                } catch (Exception e) {
                    callback.onError(e);
                }
            }
        });
    }

    private Bitmap decode(Uri source) throws IOException {
        if (source == null) {
            throw new FileNotFoundException("no source Uri");
        }
        InputStream in = getContext().getContentResolver().openInputStream(source);
        try {
            Bitmap image = BitmapFactory.decodeStream(in);
            if (image == null) {
                throw new IOException("not an image: " + source);
            }
            return image;
        } finally {
            in.close();
        }
    }

    private static Bitmap rotate(Bitmap image, int degrees) {
        if (degrees == 0) {
            return image;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
    }

    /** The frame in an image of width x height: the initial frame if one was given, else the largest centred one of the mode's ratio. */
    private Rect frameOf(int width, int height) {
        if (initialFrame != null) {
            Rect frame = new Rect();
            initialFrame.round(frame);
            if (frame.intersect(0, 0, width, height)) {
                return frame;
            }
        }
        int ratioX;
        int ratioY;
        switch (cropMode) {
            case SQUARE: case CIRCLE: case CIRCLE_SQUARE: ratioX = 1; ratioY = 1; break;
            case RATIO_3_4: ratioX = 3; ratioY = 4; break;
            case RATIO_4_3: ratioX = 4; ratioY = 3; break;
            case RATIO_9_16: ratioX = 9; ratioY = 16; break;
            case RATIO_16_9: ratioX = 16; ratioY = 9; break;
            case CUSTOM: ratioX = customRatioX; ratioY = customRatioY; break;
            default: return new Rect(0, 0, width, height); // FREE and FIT_IMAGE: the whole image
        }
        int frameWidth = width;
        int frameHeight = Math.round((float) width * ratioY / ratioX);
        if (frameHeight > height) {
            frameHeight = height;
            frameWidth = Math.round((float) height * ratioX / ratioY);
        }
        int left = (width - frameWidth) / 2;
        int top = (height - frameHeight) / 2;
        return new Rect(left, top, left + frameWidth, top + frameHeight);
    }

    /** A copy with everything outside the inscribed circle transparent. */
    private static Bitmap circle(Bitmap square) {
        Bitmap out = Bitmap.createBitmap(square.getWidth(), square.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawOval(new RectF(0, 0, square.getWidth(), square.getHeight()), paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(square, 0, 0, paint);
        return out;
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getDrawable() == null) {
            return;
        }
        Rect frame = frameOf(getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
        RectF onScreen = new RectF(frame);
        getImageMatrix().mapRect(onScreen);
        onScreen.offset(getPaddingLeft(), getPaddingTop());
        if (cropMode == CropMode.CIRCLE || cropMode == CropMode.CIRCLE_SQUARE) {
            canvas.drawOval(onScreen, framePaint);
        } else {
            canvas.drawRect(onScreen, framePaint);
        }
    }
}
