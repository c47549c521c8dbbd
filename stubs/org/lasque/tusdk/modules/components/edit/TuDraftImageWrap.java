/* Stand-in for the TuSDK image SDK (not served). Replaces TuDraftImageWrap, one picture in the multi-picture editor:
 * the picture (a file of the album, or a bitmap, kept in a temp file) and the steps of its edits (files; step 0 is
 * the picture itself), which the editor moves back and forth through. */
package org.lasque.tusdk.modules.components.edit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.lasque.tusdk.core.TuSdkContext;
import org.lasque.tusdk.core.utils.sqllite.ImageSqlInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class TuDraftImageWrap {
    private ImageSqlInfo imageSqlInfo;
    private File imageFile;
    /** The edits, oldest first; step counts how many of them the picture shows now. */
    final List<File> history = new ArrayList<>();
    int step;

    public void setImageSqlInfo(ImageSqlInfo imageSqlInfo) {
        this.imageSqlInfo = imageSqlInfo;
    }

    public ImageSqlInfo getImageSqlInfo() {
        return imageSqlInfo;
    }

    /** A picture that has no file (just taken): kept in a temp file. null lets go of nothing, the file stays. */
    public void setImage(Bitmap image) {
        if (image == null || imageSqlInfo != null || imageFile != null) {
            return;
        }
        File dir = new File(TuSdkContext.context().getCacheDir(), "tusdk");
        dir.mkdirs();
        File file = new File(dir, "lsq_" + System.nanoTime() + ".jpg");
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                image.compress(Bitmap.CompressFormat.JPEG, 95, out);
            } finally {
                out.close();
            }
            imageFile = file;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Whether the picture shows any edit. */
    public boolean isChanged() {
        return step > 0;
    }

    /** The file of the picture as it is now. */
    File currentFile() {
        if (step > 0) {
            return history.get(step - 1);
        }
        if (imageSqlInfo != null && imageSqlInfo.path != null) {
            return new File(imageSqlInfo.path);
        }
        return imageFile;
    }

    /** The picture as it is now, subsampled to cover width x height. */
    public Bitmap getThumbImage(int width, int height) {
        return decode(currentFile(), width, height);
    }

    static Bitmap decode(File file, int width, int height) {
        if (file == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }
}
