/*
 * Serves a fake MediaStore from an in-test ContentProvider and opens the media picker with the
 * camera option off. It then lays out the picker's RecyclerView, finds the row whose tag equals
 * the first photo's path, ticks that row and confirms. The test checks that the activity finishes
 * with RESULT_OK and returns that path. The provider's static directory must be set before the
 * activity is created, because the picker's query reads it.
 */
package com.valsaro.android.image.pick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valsaro.android.image.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** The picker lists the photos MediaStore holds; ticking one and confirming returns its path. */
@RunWith(RobolectricTestRunner.class)
public class MediaPickActivityTest {

    /** MediaStore with two jpeg photos in one album. */
    public static class Photos extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself. The test sets it before the
         * picker queries, and each DATA value is built from it.
         */
        public static String dir;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor uses whatever columns the caller asked for, so the provider works with
            // any projection the picker uses.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Two rows, with _ID 1 and 2, match the two files the test creates on disk.
            for (int i = 1; i <= 2; i++) {
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    String column = projection[c];
                    if (column.equals(MediaStore.MediaColumns._ID)) {
                        row[c] = i;
                    } else if (column.equals(MediaStore.MediaColumns.DATA)) {
                        row[c] = dir + "/photo" + i + ".jpg";
                    } else if (column.equals(MediaStore.MediaColumns.MIME_TYPE)) {
                        row[c] = "image/jpeg";
                    } else if (column.equals(MediaStore.Images.ImageColumns.DATE_TAKEN)) {
                        // Photo 1 is taken at 1,499,999,999,000 ms and photo 2 at
                        // 1,499,999,998,000 ms, so photo 1 is the newer of the two.
                        row[c] = 1_500_000_000_000L - i * 1000L;
                    } else if (column.equals(MediaStore.Images.ImageColumns.BUCKET_ID)) {
                        // Both rows share bucket 7, named "Camera", so the picker sees a single
                        // album.
                        row[c] = 7;
                    } else if (column.equals(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME)) {
                        row[c] = "Camera";
                    } else {
                        // Any column not listed here is returned as null.
                        row[c] = null;
                    }
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        /**
         * Write operations are not used by the picker in this test, so they change nothing and
         * report no rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * About half a second of main-looper passes, 50 rounds of 10 ms, so background loading can
     * post its results before the list is inspected.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void picksOnePhoto() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Grants the storage and camera permissions up front, so the picker does not have to ask
        // for them.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        File dir = new File(app.getCacheDir(), "DCIM");
        dir.mkdirs();
        for (int i = 1; i <= 2; i++) {
            // Creates empty files so that the paths the provider reports exist on disk.
            new FileOutputStream(new File(dir, "photo" + i + ".jpg")).close();
        }
        Photos.dir = dir.getAbsolutePath();
        String photo1 = new File(dir, "photo1.jpg").getAbsolutePath();
        // Registers Photos under the "media" authority, which is the authority of MediaStore
        // content URIs, so the picker's queries reach this provider.
        Robolectric.setupContentProvider(Photos.class, "media");

        // Turns the camera option off, so the list should hold only the photos from the provider.
        Intent intent = new Intent(app, MediaPickActivity.class).putExtra("com.valsaro.android.useCamera", false);
        MediaPickActivity activity = Robolectric.buildActivity(MediaPickActivity.class, intent).setup().visible().get();
        idle();

        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        // An explicit 1080x1920 measure and layout makes the RecyclerView create and bind its
        // child rows, which the loop below searches.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View photo = null;
        for (int i = 0; i < list.getChildCount() && photo == null; i++) {
            // Rows are matched by their tag, which the assertions take to be the photo's absolute
            // path.
            if (photo1.equals(list.getChildAt(i).getTag())) {
                photo = list.getChildAt(i);
            }
        }
        assertTrue("photo listed", photo != null);
        // Ticks the photo's select box before pressing OK, so the picker has a selection to
        // return.
        photo.findViewById(R.id.iv_select).performClick();
        activity.findViewById(R.id.tv_ok).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The path comes back in the "OutputPath" extra of the result intent.
        assertEquals(photo1, shadowOf(activity).getResultIntent().getStringExtra("com.valsaro.android.OutputPath"));
    }
}
