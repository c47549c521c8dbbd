/* Stand-in for the TuSDK image SDK (not served). Replaces TuImageResultFragment, the base of TuSDK's screens that
 * edit one picture: it loads the picture from its temp file (loadImageWithThread), and once the screen has made
 * the new picture it saves it (to the album or a temp file, as the option says) and hands the result to the
 * screen's delegate (asyncNotifyProcessing off the main thread; if that doesn't take it, notifyProcessing on it). */
package org.lasque.tusdk.impl.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import org.lasque.tusdk.core.TuSdkContext;
import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.core.utils.sqllite.ImageSqlInfo;
import org.lasque.tusdk.modules.components.TuSdkComponentErrorListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class TuImageResultFragment extends TuFragment {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private File tempFilePath;
    private boolean saveToTemp;
    private boolean saveToAlbum;
    private String saveToAlbumName;
    private boolean autoRemoveTemp;
    private boolean showResultPreview;
    private boolean limitForScreen;
    private TuSdkComponentErrorListener errorListener;

    public void setTempFilePath(File tempFilePath) {
        this.tempFilePath = tempFilePath;
    }

    public File getTempFilePath() {
        return tempFilePath;
    }

    public void setSaveToTemp(boolean saveToTemp) {
        this.saveToTemp = saveToTemp;
    }

    public void setSaveToAlbum(boolean saveToAlbum) {
        this.saveToAlbum = saveToAlbum;
    }

    public void setSaveToAlbumName(String saveToAlbumName) {
        this.saveToAlbumName = saveToAlbumName;
    }

    public void setAutoRemoveTemp(boolean autoRemoveTemp) {
        this.autoRemoveTemp = autoRemoveTemp;
    }

    public boolean isAutoRemoveTemp() {
        return autoRemoveTemp;
    }

    public void setShowResultPreview(boolean showResultPreview) {
        this.showResultPreview = showResultPreview;
    }

    public void setLimitForScreen(boolean limitForScreen) {
        this.limitForScreen = limitForScreen;
    }

    public void setErrorListener(TuSdkComponentErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /** Shows the result before handing it on; the stand-in has no preview screen, so the result goes straight on. */
    public boolean showResultPreview(TuSdkResult result) {
        return false;
    }

    /** Handed the result on the main thread. */
    public void notifyProcessing(TuSdkResult result) {
    }

    /** Offered the result off the main thread first; true when it took it. */
    public boolean asyncNotifyProcessing(TuSdkResult result) {
        return false;
    }

    public void handleBackButton() {
        navigatorBarBackAction(null);
    }

    public void handleCompleteButton() {
    }

    /** Decodes the temp file off the main thread, then asyncLoadImageCompleted on the main thread. */
    public void loadImageWithThread() {
        final File file = tempFilePath;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = file == null ? null : decodeFile(file);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        asyncLoadImageCompleted(bitmap);
                    }
                });
            }
        }).start();
    }

    public void asyncLoadImageCompleted(Bitmap bitmap) {
    }

    /** The picture of the file, made smaller to fit the screen when the option asks for it. */
    protected Bitmap decodeFile(File file) {
        int maxSide = 0;
        if (limitForScreen) {
            DisplayMetrics metrics = TuSdkContext.context().getResources().getDisplayMetrics();
            maxSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        }
        return decodeFile(file, maxSide);
    }

    /** The picture of the file, subsampled so that neither side is much over maxSide (0: full size). */
    protected static Bitmap decodeFile(File file, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int sample = 1;
        if (maxSide > 0) {
            while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSide) {
                sample *= 2;
            }
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    /** A new file in the SDK's temp folder. */
    protected static File newTempFile() {
        File dir = new File(TuSdkContext.context().getCacheDir(), "tusdk");
        dir.mkdirs();
        return new File(dir, "lsq_" + System.nanoTime() + ".jpg");
    }

    /** Whether the file is one of the SDK's temp files. */
    protected static boolean isTempFile(File file) {
        return file != null && file.getParentFile() != null
                && file.getParentFile().equals(new File(TuSdkContext.context().getCacheDir(), "tusdk"));
    }

    /** Where a picture the option saves to the album goes. */
    private File newAlbumFile() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (saveToAlbumName != null && saveToAlbumName.length() > 0) {
            dir = new File(dir, saveToAlbumName);
        }
        dir.mkdirs();
        return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
    }

    /**
     * Puts the new picture in the result as the option says: saved to the album (imageSqlInfo), saved to a temp file
     * (imageFile), or else as it is (image). Throws when it can't be written.
     */
    protected void saveToResult(Bitmap bitmap, TuSdkResult result) throws IOException {
        if (saveToAlbum) {
            File target = newAlbumFile();
            writeJpeg(bitmap, target);
            scanIntoAlbum(target);
            ImageSqlInfo info = new ImageSqlInfo();
            info.path = target.getAbsolutePath();
            result.imageSqlInfo = info;
        } else if (saveToTemp) {
            File target = newTempFile();
            writeJpeg(bitmap, target);
            result.imageFile = target;
        } else {
            result.image = bitmap;
        }
    }

    public boolean isSaveToAlbum() {
        return saveToAlbum;
    }

    /** Copies the file into the album folder the option names and lets the album know it. */
    protected File copyToAlbum(File source) throws IOException {
        File target = newAlbumFile();
        InputStream in = new FileInputStream(source);
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
        scanIntoAlbum(target);
        return target;
    }

    protected static void writeJpeg(Bitmap bitmap, File target) throws IOException {
        OutputStream out = new FileOutputStream(target);
        try {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out)) {
                throw new IOException("Can't write " + target);
            }
        } finally {
            out.close();
        }
    }

    private static void scanIntoAlbum(File file) {
        Context context = TuSdkContext.context();
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }

    /**
     * Runs work off the main thread under the progress hub, then hands the result on (or the error to the error
     * listener).
     */
    protected void processAndNotify(final ResultWork work) {
        hubStatus(null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final TuSdkResult result = new TuSdkResult();
                try {
                    work.run(result);
                } catch (final IOException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            hubDismissRightNow();
                            if (errorListener != null) {
                                errorListener.onComponentError(TuImageResultFragment.this, result, new Error(e.getMessage(), e));
                            }
                        }
                    });
                    return;
                }
                if (autoRemoveTemp && tempFilePath != null) {
                    tempFilePath.delete();
                }
                if (asyncNotifyProcessing(result)) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        hubDismissRightNow();
                        if (!showResultPreview(result)) {
                            notifyProcessing(result);
                        }
                    }
                });
            }
        }).start();
    }

    /** Work that fills a result off the main thread. */
    protected interface ResultWork {
        void run(TuSdkResult result) throws IOException;
    }
}
