/*
 * Maps the picker's pickType to the pieces of a media query: content Uri, selection and column
 * names. Only 1 means video, 2 selects the app's own image provider Uri, and every other value
 * falls back to device images. Most column getters have only a default branch, so they return the
 * same column for every type. The picker adapter reads its data, date and duration values through
 * these names.
 */
package com.valsaro.android.image.pick;

import android.net.Uri;
import android.provider.MediaStore;

import com.valsaro.android.image.service.provider.ImageProviderConfig;

public class MediaQueryHelper{

    public static boolean isVideoType(int pickType) {
        return pickType == 1;
    }

    public static Uri getContentUri(int pickType) {
        switch (pickType) {
            case 1:// 视频
                return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

            case 2:
                return ImageProviderConfig.ITEM_URI;

            default:// 默认照片
                return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
    }

    public static String getIdColumn(int pickType) {
        switch (pickType) {
            default:// 默认照片
                return MediaStore.MediaColumns._ID;
        }
    }

    public static String getDataColumn(int pickType) {
        switch (pickType) {
            default:// 默认照片
                return MediaStore.MediaColumns.DATA;
        }
    }

    public static String getSelection(int pickType) {
        String selection;
        switch (pickType) {
            case 1:
                // Videos are limited to four MIME types and a duration above 6000 ms, so clips of
                // 6 seconds or less never appear.
                selection = MediaStore.Video.Media.MIME_TYPE + " IN ('video/mp4','video/mpeg4','video/3gpp','video/3gpp2')"  + " AND " + MediaStore.Video.VideoColumns.DURATION + "> 6000"; //仅取时长大于6秒的视频
                break;
            default:// 默认照片
                // This covers pickType 2 as well, keeping only PNG and JPEG.
                selection = MediaStore.MediaColumns.MIME_TYPE + " IN ('image/png','image/jpeg')";
        }
        return selection;
    }

    public static String getDateColumn(int pickType) {
        switch (pickType) {
            default:// 默认照片
                // The images date-taken column name is returned for videos too; the adapter reads
                // it as milliseconds for day grouping.
                return MediaStore.Images.ImageColumns.DATE_TAKEN;
        }
    }

    public static String getMimeColumn(int pickType) {
        switch (pickType) {
            default:// 默认照片
                return MediaStore.MediaColumns.MIME_TYPE;
        }
    }

    public static String getBucketIdColumn(int pickType) {
        switch (pickType) {
            default:// 默认照片
                return MediaStore.Images.ImageColumns.BUCKET_ID;
        }
    }

    public static String getBucketNameColumn(int pickType) {
        switch (pickType) {
            default:// 默认照片
                return MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME;
        }
    }

    public static String getDurationColumn(int pickType) {
        switch (pickType) {
            case 1:
                return MediaStore.Video.Media.DURATION;

            default:// 默认照片
                // Non-video types get the ID column, which the adapter never reads as a duration
                // because it only reads duration in video mode.
                return MediaStore.MediaColumns._ID;
        }
    }
}
