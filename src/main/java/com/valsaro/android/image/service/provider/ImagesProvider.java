/*
 * Serves a private SQLite table of local image records through a content provider, using the
 * authority and URIs from ImageProviderConfig. A static UriMatcher maps three URI forms to codes:
 * the whole list, one row by _id, and one row by ordinal position. getType, insert, update, delete
 * and query each switch on that code. onCreate opens the database once and stores it alongside the
 * ContentResolver, and when the database is missing outside debug mode the data methods return an
 * empty result. Failures are rethrown when LogUtils.debugEnabled is set and are otherwise reported
 * through StatUtils; writes notify the changed URI and queries register for it.
 */
package com.valsaro.android.image.service.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.valsaro.android.utils.LogUtils;
import com.valsaro.android.utils.StatUtils;

/**
 * 图片相关数据的提供者
 * 包括：查询本地图片路径id和path和图片的数量。
 */
public class ImagesProvider extends ContentProvider {
    private final static String TAG = ImagesProvider.class.getSimpleName();

    /**
     * Matches only the three patterns below, and any other URI gives NO_MATCH, which the default
     * branches turn into IllegalArgumentException. The # segments match digits only, so the _id
     * and position strings read from them are numeric.
     */
    private static final UriMatcher uriMatcher;

    // 查询图片列表
    private static final int QUERY_LOCAL_IMAGES = 1;
    // 根据Id查图片
    private static final int QUERY_LOCAL_IMAGE_ID = 2;
    // 根据位置查图片
    private static final int QUERY_LOCAL_IMAGE_POS = 3;

    /**
     * Null when opening failed in a release build, and every data method tests it before use.
     */
    private SQLiteDatabase database = null;
    private ContentResolver contentResolver = null;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(ImageProviderConfig.AUTHORITY, "item", QUERY_LOCAL_IMAGES);
        uriMatcher.addURI(ImageProviderConfig.AUTHORITY, "item/#", QUERY_LOCAL_IMAGE_ID);
        uriMatcher.addURI(ImageProviderConfig.AUTHORITY, "pos/#", QUERY_LOCAL_IMAGE_POS);
    }

    @Override
    public boolean onCreate() {
        Context context = getContext();
        contentResolver = context.getContentResolver();

        // Opens the file images.db at schema version 2. Raising this number makes SQLiteOpenHelper
        // call onUpgrade with the old value on the next open.
        ImagesDatabaseHelper imagesDatabaseHelper = new ImagesDatabaseHelper(context, "images.db", null, 2);
        try {
            database = imagesDatabaseHelper.getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            if (LogUtils.debugEnabled)
                throw e;
            StatUtils.trackEventWithLabel("kImageSyncDBError", "getWritableDatabase failed!" + e.getMessage());
        }
        if (LogUtils.debugEnabled)
            Log.i(TAG, "Faces Provider Create");
        // Returning false tells the system the provider could not start.
        return database != null;
    }

    @Override
    public String getType(Uri uri) {
        String type;
        // The list code gets the dir MIME type. A position URI names a single row, so it shares
        // the item type with the _id form.
        switch (uriMatcher.match(uri)) {
            case QUERY_LOCAL_IMAGES:
                type = "vnd.android.cursor.dir/vnd.com.valsaro.android.images";
                break;

            case QUERY_LOCAL_IMAGE_POS:
            case QUERY_LOCAL_IMAGE_ID:
                type = "vnd.android.cursor.item/vnd.com.valsaro.android.images";
                break;

            default:
                throw new IllegalArgumentException("Error Uri: " + uri);
        }
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri result = null;

        // Only the list URI accepts inserts, so inserting into item/5 or pos/5 throws.
        if (uriMatcher.match(uri) != QUERY_LOCAL_IMAGES) {
            throw new IllegalArgumentException("Error Uri: " + uri);
        }

        if (database == null && !LogUtils.debugEnabled) {
            return result;
        }

        long rowId = -1;
        try {
            // _data is UNIQUE with NOCASE collation, so inserting a path that differs only in case
            // from a stored one deletes that row and inserts this one. The new row gets a fresh
            // _id unless values carry an _id.
            rowId = database.insertWithOnConflict("images", "_id", values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            e.printStackTrace();
            if (LogUtils.debugEnabled)
                throw e;
            StatUtils.trackEventWithLabel("kImageSyncDBError", "db.insert failed!" + e.getMessage());
        }
        // A release-build insert that threw and was tracked also arrives here with -1, so the
        // caller sees an SQLiteException either way.
        if(rowId < 0) {
            throw new SQLiteException("Unable to insert " + values + " for " + uri);
        }
        // Appends the new id to the list URI, e.g. .../item/42, and that row URI is the one
        // notified.
        result = ContentUris.withAppendedId(uri, rowId);

        if (contentResolver != null) {
            contentResolver.notifyChange(result, null);
        }

        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int result = 0;

        if (database == null && !LogUtils.debugEnabled) {
            return result;
        }

        try {
            switch (uriMatcher.match(uri)) {
                case QUERY_LOCAL_IMAGES:
                    result = database.update("images", values, selection, selectionArgs);
                    break;

                case QUERY_LOCAL_IMAGE_ID:
                    // The path segments of item/17 are [item, 17], so index 1 is the id.
                    String Id = uri.getPathSegments().get(1);
                    // The caller's selection is parenthesised and ANDed, e.g. _id=17 and (md5 is
                    // null), so an OR inside it cannot widen the match beyond that row.
                    String where = "_id=" + Id;
                    if (!TextUtils.isEmpty(selection)) {
                        where += " and (" + selection + ")";
                    }
                    result = database.update("images", values, where, selectionArgs);
                    break;

                default:
                    throw new IllegalArgumentException("Error Uri: " + uri);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (LogUtils.debugEnabled)
                throw e;
            StatUtils.trackEventWithLabel("kImageSyncDBError", "db.update failed!" + e.getMessage());
        }

        // Runs after the try block, so observers are notified even when no row matched.
        if (contentResolver != null) {
            contentResolver.notifyChange(uri, null);
        }

        return result;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int result = 0;

        if (database == null && !LogUtils.debugEnabled) {
            return result;
        }

        try {
            switch (uriMatcher.match(uri)) {
                case QUERY_LOCAL_IMAGES:
                    result = database.delete("images", selection, selectionArgs);
                    break;

                case QUERY_LOCAL_IMAGE_ID:
                    // Builds the same _id filter as update, with the caller's selection ANDed in.
                    String Id = uri.getPathSegments().get(1);
                    String where = "_id=" + Id;
                    if (!TextUtils.isEmpty(selection)) {
                        where += " and (" + selection + ")";
                    }
                    result = database.delete("images", where, selectionArgs);
                    break;

                default:
                    throw new IllegalArgumentException("Error Uri: " + uri);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (LogUtils.debugEnabled)
                throw e;
            StatUtils.trackEventWithLabel("kImageSyncDBError", "db.delete failed!" + e.getMessage());
        }

        if (contentResolver != null) {
            contentResolver.notifyChange(uri, null);
        }

        return result;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;

        if (database == null && !LogUtils.debugEnabled) {
            return cursor;
        }

        if (LogUtils.debugEnabled)
            Log.i(TAG, "FacesProvider.query: " + uri);

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String limit = null;
        switch (uriMatcher.match(uri)) {
            case QUERY_LOCAL_IMAGES: {
                qb.setTables("images");
                break;
            }
            case QUERY_LOCAL_IMAGE_ID: {
                String Id = uri.getPathSegments().get(1);
                qb.setTables("images");
                // SQLiteQueryBuilder combines this with the caller's selection using AND.
                qb.appendWhere("_id=" + Id);
                break;
            }
            case QUERY_LOCAL_IMAGE_POS: {
                String pos = uri.getPathSegments().get(1);
                qb.setTables("images");
                // SQLite reads LIMIT as offset then count, so pos/5 gives LIMIT 5, 1: the sixth
                // row in orderBy order, or no row when the position is past the end.
                limit = pos + ", 1";
                break;
            }
            default: {
                throw new IllegalArgumentException("Error Uri: " + uri);
            }
        }

        // If no sort order is specified use the default
        String orderBy;
        if (TextUtils.isEmpty(sortOrder)) {
            // Newest taken first. This default order also decides which row a position URI
            // returns.
            orderBy = "datetaken desc";
        } else {
            orderBy = sortOrder;
        }

        try {
            cursor = qb.query(database, projection, selection, selectionArgs, null, null, orderBy, limit);
        } catch (Exception e) {
            e.printStackTrace();
            if (LogUtils.debugEnabled)
                throw e;
            StatUtils.trackEventWithLabel("kImageSyncDBError", "db.query failed!" + e.getMessage());
        }
        if (contentResolver != null && cursor != null) {
            // Ties the cursor to the requested URI so that notifyChange calls from the write
            // methods reach its observers.
            cursor.setNotificationUri(contentResolver, uri);
        }

        return cursor;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (LogUtils.debugEnabled)
            Log.i(TAG, "FacesProvider.call: " + method);
        // The only supported method name; any other name throws.
        if (method.equals("METHOD_GET_ITEM_COUNT")) {
            return queryItemCount();
        } else {
            throw new IllegalArgumentException("Error method call: " + method);
        }
    }

    /**
     * Counts all rows with count(*) and returns the number under KEY_ITEM_COUNT. A missing
     * database in a release build yields an empty Bundle, and a failed query yields 0.
     */
    private Bundle queryItemCount() {
        Cursor cursor = null;
        int itemCount = 0;

        if (database == null && !LogUtils.debugEnabled) {
            return new Bundle();
        }

        if (LogUtils.debugEnabled)
            Log.i(TAG, "FacesProvider.getItemCount");
        try {
            cursor = database.rawQuery("select count(*) from images", null);
        } catch (Exception e) {
            e.printStackTrace();
            if (LogUtils.debugEnabled)
                throw e;
            StatUtils.trackEventWithLabel("kImageSyncDBError", "getItemCount failed!" + e.getMessage());
        }
        if (cursor != null && cursor.moveToFirst()) {
            itemCount = cursor.getInt(0);
        }

        Bundle result = new Bundle();
        result.putInt("KEY_ITEM_COUNT", itemCount);
        if (cursor != null) {
            // Closed only after the count has been read out.
            cursor.close();
        }
        return result;
    }

    /**
     * Creates and migrates the images table that ImagesProvider reads and writes.
     */
    private static class ImagesDatabaseHelper extends SQLiteOpenHelper {

        public ImagesDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            // Fresh installs get the full version 2 schema directly, including md5 and upload_tag.
            sqLiteDatabase.execSQL("create table images(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "_data TEXT UNIQUE COLLATE NOCASE," +
                    "datetaken INTEGER," +
                    "bucket_id TEXT," +
                    "bucket_display_name TEXT," +
                    "latitude REAL," +
                    "longitude REAL," +
                    "mime_type TEXT," +
                    "is_face INTEGER," +
                    "md5 TEXT," +
                    "upload_tag INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (LogUtils.debugEnabled)
                Log.d(TAG, "onUpgrade " + oldVersion + "," + newVersion);
            // Only a version 1 database is migrated. It gains the two columns that version 2
            // added, so it ends up matching onCreate.
            if (oldVersion == 1) {
                db.execSQL(" ALTER TABLE images ADD COLUMN md5 TEXT");
                db.execSQL(" ALTER TABLE images ADD COLUMN upload_tag INTEGER");
            }
        }
    }
}
