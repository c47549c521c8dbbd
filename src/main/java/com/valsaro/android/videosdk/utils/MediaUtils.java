/*
 * Static helpers for the video SDK's media files. They resolve output and music folders from
 * stored preferences, name cached music files by an MD5 of their URL, and tell the system media
 * scanner about new files. They also fill missing video metadata from MediaStore and test whether
 * a bitmap is one flat colour. The folder getters create the folder when it is missing.
 * fillMediaInfo fills the zero fields of a MediaInfo, while isValidMediaInfo accepts only records
 * with positive sizes and times and an existing file.
 */
package com.valsaro.android.videosdk.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.LogUtils;
import com.valsaro.android.utils.PreferenceUtils;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import permissions.dispatcher.PermissionUtils;

/**
 * 媒体类处理
 */

public class MediaUtils {
    // 返回文件夹路径 yuerbao / video
    public final static String getVideoDir() {
        // A non-empty "video_trim_dir" preference overrides the default yuerbao/video folder under
        // external storage.
        final String rootDir = PreferenceUtils.getString(AndroidUtils.getAppContext(), "video_trim_dir");
        File dir;
        if (TextUtils.isEmpty(rootDir)) {
            dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "yuerbao/video");
        } else {
            dir = new File(rootDir);
        }
        if (!dir.exists())
            dir.mkdirs();

        return dir.getAbsolutePath();
    }

    /** 短视频输出文件夹，未配置时使用 yuerbao/video */
    public static String getShortVideoOutputDir() {
        // Follows the same pattern as getVideoDir but reads the "short_video_output_dir" key. Both
        // methods fall back to the same external folder.
        final String rootDir = PreferenceUtils.getString(AndroidUtils.getAppContext(), "short_video_output_dir");
        File dir;
        if (TextUtils.isEmpty(rootDir)) {
            dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "yuerbao/video");
        } else {
            dir = new File(rootDir);
        }
        if (!dir.exists())
            dir.mkdirs();

        return dir.getAbsolutePath();
    }

    /** 短视频中音乐的存放文件夹 */
    public static String getMixMusicDir() {
        // Falls back to a music folder inside the app's external cache directory, not to external
        // storage as the two video folders do.
        final String rootDir = PreferenceUtils.getString(AndroidUtils.getAppContext(), "mix_music_dir");
        File dir;
        if (TextUtils.isEmpty(rootDir)) {
            dir = new File(AndroidUtils.getAppContext().getExternalCacheDir(), "music");
        } else {
            dir = new File(rootDir);
        }
        if (!dir.exists())
            dir.mkdirs();

        return dir.getAbsolutePath();
    }

    /**
     * Maps a URL to a file in the mix music folder, named by the hex MD5 of the URL's bytes in the
     * default charset. BigInteger drops leading zero digits, so a name can be shorter than 32
     * characters. While the folder setting is unchanged, the same URL gives the same path. If MD5
     * is unavailable, the method returns null.
     */
    public static String getCachePath(String url) {
        String path = null;
        try {
            MessageDigest md5Engine = MessageDigest.getInstance("MD5");
            md5Engine.update(url.getBytes());
            path = new BigInteger(1, md5Engine.digest()).toString(16);
            md5Engine.reset();
            path = MediaUtils.getMixMusicDir() + File.separator + path;
        } catch (NoSuchAlgorithmException e) {
        }
        return path;
    }


    /**
     * Asks the media scanner to index the file so it appears in MediaStore queries. A null
     * context, a null file or a file that does not exist is ignored.
     */
    public static void scanMediaFile(Context context, File file) {
        if (context == null || file == null || !file.exists())
            return;
        Intent scanner = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanner.setData(Uri.fromFile(file));
        context.sendBroadcast(scanner);
    }

    /**
     * Requires positive duration, dateTaken, width and height, a non-empty path and an existing
     * file. Latitude and longitude are not checked.
     */
    public static boolean isValidMediaInfo(MediaInfo info) {
        return info != null && info.duration > 0 && info.dateTaken > 0 && info.width > 0 && info.height > 0 && !TextUtils.isEmpty(info.path) && (new File(info.path)).exists();
    }

    public static void fillMediaInfo(Context context, MediaInfo info) {
        if (context == null)
            return;
        if (info == null)
            return;
        // Queries only while at least one of these four fields is still zero, and only with read
        // access to external storage.
        if (info.duration == 0 || info.dateTaken == 0 || info.latitude == 0 || info.longitude == 0) {
            if (PermissionUtils.hasSelfPermissions(AndroidUtils.getAppContext(), new String[]{"android.permission.READ_EXTERNAL_STORAGE"})) {
                String path = info.path;
                // Matches the row whose stored file path equals info.path exactly. Only the first
                // matching row is used.
                String selection = MediaStore.Video.Media.DATA + "=?";
                Cursor cursor = null;
                try {
                    cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Video.Media.DATE_TAKEN,
                                    MediaStore.Video.Media.DURATION,
                                    MediaStore.Video.Media.LATITUDE,
                                    MediaStore.Video.Media.LONGITUDE}, selection, new String[]{path}, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        // Overwrites only zero fields, so values the caller already set take
                        // priority over MediaStore's.
                        if (info.duration == 0)
                            info.duration = (int) cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                        if (info.dateTaken == 0)
                            info.dateTaken = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN));
                        if (info.latitude == 0)
                            info.latitude = cursor.getDouble(cursor.getColumnIndex(MediaStore.Video.Media.LATITUDE));
                        if (info.longitude == 0)
                            info.longitude = cursor.getDouble(cursor.getColumnIndex(MediaStore.Video.Media.LONGITUDE));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    // Runs even when the query throws or finds no row. Once permission is granted,
                    // dateTaken always ends non-zero, falling back to the current time in
                    // milliseconds.
                    if (info.dateTaken == 0)
                        info.dateTaken = System.currentTimeMillis();
                }
            }
        }
    }

    /***
     * <CODE>calcSolidColor</CODE>
     * 将图片缩小后计算灰度值与均值的平均偏差，偏差足够小时认为是纯色图片。
     * @param rgb 待检测的图片
     * @return 是否为纯色图片
     */
    public static boolean isSolidColor(Bitmap rgb) {
        if (rgb == null) {
            return false;
        }
        long startTime = System.currentTimeMillis();
        final int NUM = 20;//缩小后的边长
        float graym = 0;
        float[] gray = null;
        float dev = 0;

        //缩小到 NUM x NUM
        Matrix matrix = new Matrix();
        matrix.postScale((float) NUM / rgb.getWidth(), (float) NUM / rgb.getHeight());
        // Filtering while scaling blends neighbouring pixels, and the loops below stay near 20 x
        // 20 pixels whatever the input size.
        Bitmap temp = Bitmap.createBitmap(rgb, 0, 0, rgb.getWidth(), rgb.getHeight(), matrix, true);
        if (temp == null || temp.getWidth() <= 0 || temp.getHeight() <= 0) {
            return false;
        }

        int m, n;
        m = temp.getWidth();
        n = temp.getHeight();
        int[] pixels = new int[m * n];
        temp.getPixels(pixels, 0, m, 0, 0, m, n);//得到RGB像素数据并存储到数组里面。

        gray = new float[m * n];
        for (int x = 0; x < m; x++) {
            for (int y = 0; y < n; y++) {
                // index visits 0, 1, 2 and so on in order and covers every pixel exactly once,
                // which the running mean relies on.
                int index = x * n + y;
                // The three weights sum to 1, so each gray value lies between 0 and 255.
                gray[index] = Color.red(pixels[index]) * 0.299f + Color.green(pixels[index]) * 0.587f + Color.blue(pixels[index]) * 0.114f;
                // Keeps a running mean of the grays seen so far. For example, grays of 10 then 30
                // give 10, then (30 + 1 * 10) / 2 = 20.
                graym = (gray[index] + index * graym) / (index + 1);
            }
        }

        float sum = 0f;
        int length = gray.length;
        for (float num : gray) {
            sum += Math.abs(num - graym);
        }
        // Mean absolute deviation from the average gray, divided by 255 to put it in the range 0
        // to 1.
        dev = sum / length / 255;
        if (LogUtils.debugEnabled)
            Log.d("Utils", "calcSolidColor cost:" + (System.currentTimeMillis() - startTime));

        // Below 0.1 means pixels differ from the mean by less than 25.5 gray levels on average. A
        // uniform image gives 0 and counts as solid.
        return dev < 0.1;
    }
}
