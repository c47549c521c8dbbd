/*
 * Reads and writes the local image table through the content provider at ITEM_URI, from a
 * process-wide singleton that holds the application context. Inserts go through insertWithClient,
 * which can retry once with a stable client; insertScanRecord then reads back max(_id) as the new
 * row's id. When LogUtils.debugEnabled is set, query and delete failures are rethrown. Otherwise
 * they are reported to StatUtils under kImageSyncDBError, and the method falls back to a default
 * result. clearDeletedFiles removes rows whose file is gone, and updateImageTags writes upload
 * tags and MD5s in one batch.
 */
package com.valsaro.android.image.service;

import static com.valsaro.android.image.service.provider.ImageProviderConfig.AUTHORITY;
import static com.valsaro.android.image.service.provider.ImageProviderConfig.ITEM_URI;

import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.RemoteException;
import android.text.TextUtils;

import com.valsaro.android.image.service.aidl.ImageTag;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.LogUtils;
import com.valsaro.android.utils.StatUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 查询或更新本地图片信息数据库
 */
public class ImageDbHelper {

	private static final String TAG = ImageDbHelper.class.getSimpleName();

	private static ImageDbHelper instance;

	private Context context;

	/**
	 * Double-checked locking creates one instance on the first call; the context passed on later
	 * calls is ignored.
	 */
	public static ImageDbHelper getInstance(Context context) {
		if (instance == null) {
			synchronized (ImageDbHelper.class) {
				if (instance == null) {
					instance = new ImageDbHelper(context);
				}
			}
		}
		return instance;
	}

	private ImageDbHelper(Context context) {
		// Keeping only the application context means a passed-in Activity is not retained by the
		// static instance.
		this.context = context.getApplicationContext();
	}

	/**
	 * 扫描到新图片后，添加其在数据库的记录
	 *
	 * @param filePath        图片文件路径
	 * @param lastTakenTime   拍照时间
	 * @param bucketId        拍照目录Id
	 * @param bucketName      拍照目录名称
	 * @param lat             拍照位置纬度
	 * @param lon             拍照位置经度
	 * @param mime            图片文件的media type
	 * @param hasFace         图片是否含有人脸
	 */
	public long insertScanRecord(String filePath, long lastTakenTime, String bucketId, String bucketName, double lat, double lon, String mime, boolean hasFace) {
		ContentValues values = new ContentValues();
		values.put("_data", filePath);
		values.put("datetaken", lastTakenTime);
		values.put("bucket_id", bucketId);
		values.put("bucket_display_name", bucketName);
		values.put("latitude", lat);
		values.put("longitude", lon);
		values.put("mime_type", mime);
		// Stored as an integer flag, 1 with a face and 0 without; getFacePhotoCount counts rows
		// where it is 1.
		values.put("is_face", hasFace ? 1 : 0);

		Cursor cursor = null;
		try {
			// The insert's result is not used; the id returned is read back as the table's
			// max(_id), aliased to _id so the column lookup below finds it.
			insertWithClient(values, true);
			cursor = context.getContentResolver().query(ITEM_URI, new String[] {"max(_id) _id"}, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
			if (LogUtils.debugEnabled) {
				throw e;
			} else {
				StatUtils.trackEventWithLabel("kImageSyncDBError", "insertScanRecord " + e.getMessage() + " android_version:" + android.os.Build.VERSION.RELEASE + " brand:" + android.os.Build.BRAND);
			}
		}
		// Stays -1 when the insert or query failed in a non-debug build, or when the cursor has no
		// row.
		long result = -1;
		if (null != cursor) {
			if (cursor.moveToNext()) {
				result = cursor.getLong(cursor.getColumnIndex("_id"));
			}
			cursor.close();
		}
		return result;
	}

	/**
	 * Inserts through a content provider client; with {@code retry} an unstable client is
	 * used first and a failed insert is repeated once with a stable client.
	 */
	private void insertWithClient(ContentValues values, boolean retry) {
		ContentProviderClient client;
		// On API 16 and later the first attempt uses an unstable client, so a crash of the
		// provider process surfaces here as a RemoteException instead of also killing this
		// process.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && retry) {
			client = context.getContentResolver().acquireUnstableContentProviderClient(ITEM_URI);
		} else {
			client = context.getContentResolver().acquireContentProviderClient(ITEM_URI);
		}
		if (client != null) {
			try {
				client.insert(ITEM_URI, values);
			} catch (RemoteException e) {
				e.printStackTrace();
				// The retry passes false, so it acquires a stable client and a second
				// RemoteException becomes an IllegalStateException; below API 16 there is no retry
				// at all.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && retry) {
					insertWithClient(values, false);
				} else {
					throw new IllegalStateException(e);
				}
			} finally {
				try {
					// Runs even after the nested retry, which acquires and releases its own
					// client.
					client.release();
				} catch (IllegalStateException ex) {
                    ex.printStackTrace();
                }
			}
		} else {
			// insertScanRecord catches this together with any other failure.
			throw new IllegalStateException("no content provider client for " + ITEM_URI);
		}
	}

	/**
	 * 查询数据库中最后一次的拍照时间值
	 */
	public long getLastDateTakenTime() {
		Cursor cursor = null;
		try {
			// Sorting by datetaken descending puts the latest time in the first row; an empty
			// table or a failed query gives 0.
			cursor = context.getContentResolver().query(ITEM_URI, new String[] {"datetaken"}, null, null, "datetaken DESC");
		} catch (Exception e) {
			e.printStackTrace();
			if (LogUtils.debugEnabled) {
				throw e;
			} else {
				StatUtils.trackEventWithLabel("kImageSyncDBError", "getLastDateTakenTime " + e.getMessage());
			}
		}
		long result = 0L;
		if (null != cursor) {
			if (cursor.moveToNext()) {
				result = cursor.getLong(cursor.getColumnIndex("datetaken"));
			}
			cursor.close();
		}
		return result;
	}

	/**
	 * 本地删除图片时，将其数据库数据删除
	 */
	public void clearDeletedFiles() {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(ITEM_URI, new String[] {"_id", "_data"}, null, null, "datetaken DESC");
		} catch (Exception e) {
			e.printStackTrace();
			if (LogUtils.debugEnabled) {
				throw e;
			} else {
				StatUtils.trackEventWithLabel("kImageSyncDBError", "clearDeletedFiles query " + e.getMessage());
			}
		}
		// Collects ids of rows whose path is empty or whose file no longer exists on disk.
		List<String> deletedIds = new ArrayList<>();
		if (null != cursor) {
			while (cursor.moveToNext()) {
				int _id = cursor.getInt(cursor.getColumnIndex("_id"));
				String _data = cursor.getString(cursor.getColumnIndex("_data"));
				if (TextUtils.isEmpty(_data) || !new File(_data).exists()) {
					deletedIds.add(Integer.toString(_id));
				}
			}
			cursor.close();
		}
		if (!CollectionUtils.isEmpty(deletedIds)) {
			int total = deletedIds.size();
			// Deletes in chunks of at most 500 ids so each IN clause has a bounded argument count;
			// for 1201 ids the chunks are 0–499, 500–999 and 1000–1200.
			for (int i = 0; i < total; i += 500) {
				List<String> ids = deletedIds.subList(i, Math.min(deletedIds.size(), i + 500));
				String[] valueArray = new String[ids.size()];
				ids.toArray(valueArray);
				// Builds n placeholders from n-1 NUL characters: for 3 ids, two NULs become "?,?,"
				// and the trailing "?" gives "?,?,?". Each chunk holds at least one id, so the
				// array size is never negative.
				String markers = new String(new char[ids.size() - 1]).replace("\0", "?,") + "?";
				try {
					context.getContentResolver().delete(ITEM_URI, "_id in (" + markers + ")", valueArray);
				} catch (Exception e) {
					e.printStackTrace();
					if (LogUtils.debugEnabled) {
						// Each chunk's failure is handled on its own; in a non-debug build the
						// remaining chunks are still deleted.
						throw e;
					} else {
						StatUtils.trackEventWithLabel("kImageSyncDBError", "clearDeletedFiles delete " + e.getMessage());
					}
				}
			}
		}
	}

	/**
	 * 判断目标照片是否被扫描过并登记在数据库
	 */
	public boolean isScanned(String path) {
		Cursor cursor = null;
		try {
			// Matches the stored path exactly, so the same file under a differently written path
			// counts as unscanned.
			cursor = context.getContentResolver().query(ITEM_URI, new String[] {"_id"}, "_data=?", new String[] {path}, null);
		} catch (Exception e) {
			e.printStackTrace();
			if (LogUtils.debugEnabled) {
				throw e;
			} else {
				StatUtils.trackEventWithLabel("kImageSyncDBError", "isScanned " + e.getMessage());
			}
		}
		boolean result = false;
		if (null != cursor) {
			// Any matching row counts, so duplicate rows for one path still give true.
			result = cursor.getCount() > 0;
			cursor.close();
		}
		return result;
	}

	/**
	 * 获取含有人脸的照片总数
	 */
	public int getFacePhotoCount() {
		Cursor cursor = null;
		try {
			// The aggregate query returns a single row with the count aliased to photo_count.
			cursor = context.getContentResolver().query(ITEM_URI, new String[] {"count(_id) photo_count"}, "is_face=1", null, null);
		} catch (Exception e) {
			e.printStackTrace();
			if (LogUtils.debugEnabled) {
				throw e;
			} else {
				StatUtils.trackEventWithLabel("kImageSyncDBError", "getFacePhotoCount " + e.getMessage());
			}
		}
		int result = 0;
		if (null != cursor && cursor.moveToNext()) {
			result = cursor.getInt(cursor.getColumnIndex("photo_count"));
			cursor.close();
		}
		return result;
	}

	/**
	 * 为本地图片更新打标结果
	 */
	public void updateImageTags(List<ImageTag> tags) {
		ArrayList<ContentProviderOperation> operations = new ArrayList<>();
		for (ImageTag tag : tags) {
			// One update per tag, selecting rows by file path and setting upload_tag and md5; a
			// path with no row updates nothing.
			ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(ITEM_URI).
					withSelection("_data=?", new String[] {tag.path}).
					withValue("upload_tag", tag.uploadTag).
					withValue("md5", tag.md5);
			operations.add(builder.build());
		}
		try {
			// Applied as one batch against AUTHORITY; unlike the other methods, a failure here is
			// only reported and never rethrown in debug builds.
			context.getContentResolver().applyBatch(AUTHORITY, operations);
		} catch (Exception e) {
			e.printStackTrace();
			StatUtils.trackEventWithLabel("kImageSyncDBError", "updateImageTags " + e.getMessage());
		}
	}

}
