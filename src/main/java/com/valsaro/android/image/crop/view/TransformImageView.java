/*
 * Shows one bitmap placed by currentMatrix. setImageUri decodes the picture on a background task,
 * then setImageBitmap resets the matrix and calls onImageLaidOut. The post methods then compose
 * scale, shift and turn onto that same matrix and reapply it, while getCurrentScale and
 * getCurrentAngle read the totals back from its values. The listener hears load results and each
 * new scale or angle.
 */
package com.valsaro.android.image.crop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.valsaro.android.image.crop.util.CropUtils;
import com.valsaro.android.utils.BitmapUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * An image view whose picture is moved, scaled and rotated by a matrix. It loads its picture from a uri
 * (a file, a content uri or an http url, fetched first) and remembers where the crop result goes.
 */
public class TransformImageView extends AppCompatImageView {

    /**
     * onLoadComplete and onLoadFailure come from onPostExecute on the main thread; onRotate and
     * onScale get the new totals, not the deltas that were passed in.
     */
    public interface TransformImageListener {
        void onLoadComplete();

        void onLoadFailure(Exception e);

        void onRotate(float currentAngle);

        void onScale(float currentScale);
    }

    protected final Matrix currentMatrix = new Matrix();
    protected TransformImageListener transformImageListener;
    protected Bitmap bitmap;
    protected Uri outputUri;
    private AsyncTask<Uri, Void, Object> loadTask;

    public TransformImageView(Context context) {
        this(context, null);
    }

    public TransformImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TransformImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // MATRIX scale type makes ImageView draw with the matrix from setImageMatrix, and every
        // transform method here relies on it.
        setScaleType(ScaleType.MATRIX);
    }

    public void setTransformImageListener(TransformImageListener listener) {
        transformImageListener = listener;
    }

    /** Loads the picture off the main thread; the listener hears when it is shown or failed. */
    public void setImageUri(final Uri inputUri, Uri outputUri) throws Exception {
        this.outputUri = outputUri;
        final Context context = getContext().getApplicationContext();
        loadTask = new AsyncTask<Uri, Void, Object>() {
            @Override
            protected Object doInBackground(Uri... uris) {
                try {
                    // A failure is returned rather than thrown, so onPostExecute can tell the two
                    // outcomes apart by type.
                    return decode(context, uris[0]);
                } catch (Exception e) {
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                // If the task was cancelled, AsyncTask calls onCancelled instead of this method,
                // so neither listener callback fires.
                if (result instanceof Bitmap) {
                    setImageBitmap((Bitmap) result);
                    if (transformImageListener != null) {
                        transformImageListener.onLoadComplete();
                    }
                } else if (transformImageListener != null) {
                    transformImageListener.onLoadFailure((Exception) result);
                }
            }
        };
        loadTask.execute(inputUri);
    }

    /**
     * Makes a local file for the uri: http and https are downloaded, content uris are copied
     * through the ContentResolver, and any other scheme is read from the uri path. It decodes that
     * file sampled to the CropUtils size, then hands the bitmap to rotateBitmap along with
     * getExifRotation's reading of the file. Temp copies are deleted in finally on success and
     * failure alike.
     */
    private static Bitmap decode(Context context, Uri uri) throws Exception {
        File file;
        File temp = null;
        String scheme = uri.getScheme();
        try {
            if ("http".equals(scheme) || "https".equals(scheme)) {
                // The download is copied into the cache directory because decodeFile and the EXIF
                // read both need a path.
                file = temp = File.createTempFile("crop", ".img", context.getCacheDir());
                try (InputStream in = new URL(uri.toString()).openStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
            } else if ("content".equals(scheme)) {
                file = temp = File.createTempFile("crop", ".img", context.getCacheDir());
                try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
            } else {
                file = new File(uri.getPath());
            }
            String path = file.getAbsolutePath();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Bounds-only pass: it fills outWidth and outHeight without allocating pixels, and an
            // unreadable file leaves them non-positive.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                throw new IllegalArgumentException("Not an image: " + uri);
            }
            int max = CropUtils.getMaxImageSize(context);
            // The pixel budget is max squared, so a max of 2048 gives 4,194,304 pixels.
            options.inSampleSize = BitmapUtils.computeSampleSize(options.outWidth, options.outHeight, -1, max * max);
            options.inJustDecodeBounds = false;
            Bitmap decoded = BitmapFactory.decodeFile(path, options);
            if (decoded == null) {
                throw new IllegalArgumentException("Not an image: " + uri);
            }
            // The return value, EXIF read included, is computed before finally deletes the temp
            // file.
            return BitmapUtils.rotateBitmap(decoded, BitmapUtils.getExifRotation(path));
        } finally {
            if (temp != null) {
                temp.delete();
            }
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        super.setImageBitmap(bm);
        // Reset after the picture is set, so a new picture never inherits the previous pan, zoom
        // or turn.
        currentMatrix.reset();
        onImageLaidOut();
    }

    /** Called when a new picture is set, to place it. */
    protected void onImageLaidOut() {
        setImageMatrix(currentMatrix);
    }

    public void cancelAnimations() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
    }

    public void postScale(float deltaScale, float px, float py) {
        currentMatrix.postScale(deltaScale, deltaScale, px, py);
        setImageMatrix(currentMatrix);
        if (transformImageListener != null) {
            transformImageListener.onScale(getCurrentScale());
        }
    }

    public void postTranslate(float dx, float dy) {
        currentMatrix.postTranslate(dx, dy);
        setImageMatrix(currentMatrix);
    }

    public void postRotate(float deltaAngle) {
        // The center of the bounding box stays the picture's own center under any scale, shift or
        // turn, so the picture spins in place.
        RectF image = getImageRect();
        currentMatrix.postRotate(deltaAngle, image.centerX(), image.centerY());
        setImageMatrix(currentMatrix);
        if (transformImageListener != null) {
            transformImageListener.onRotate(getCurrentAngle());
        }
    }

    /** Where the picture is on the view. */
    public RectF getImageRect() {
        RectF rect = new RectF(0, 0, bitmap == null ? 0 : bitmap.getWidth(), bitmap == null ? 0 : bitmap.getHeight());
        currentMatrix.mapRect(rect);
        return rect;
    }

    public float getCurrentScale() {
        float[] values = new float[9];
        currentMatrix.getValues(values);
        // For scale s and angle θ these values are s·cosθ and s·sinθ, so the result is s at any
        // angle: s = 2 and θ = 90° gives hypot(0, 2) = 2.
        return (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
    }

    public float getCurrentAngle() {
        float[] values = new float[9];
        currentMatrix.getValues(values);
        // MSKEW_X holds -s·sinθ and MSCALE_X holds s·cosθ, so atan2 gives -θ and negating it
        // returns θ in degrees within -180..180; a total turn of 200 reads -160.
        return (float) -(Math.atan2(values[Matrix.MSKEW_X], values[Matrix.MSCALE_X]) * (180 / Math.PI));
    }
}
