/*
 * Builds file-system locations for downloaded sticker packs, captured photos and recorded videos.
 * Each directory method first looks up a stored preference. If that is empty, it falls back to a
 * fixed location under external storage or the app's external cache. It then creates the directory
 * if missing and returns the absolute path. The photo and video helpers add a
 * millisecond-timestamp file name inside those directories, so each call also creates the
 * directory as a side effect.
 */
package com.valsaro.android.cameraview.utils;

import android.os.Environment;
import android.text.TextUtils;

import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.PreferenceUtils;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MediaPaths {

    /**
     * 获取对应贴纸包下载后的数据目录
     */
    public static String getStickerPackDir(String id) {
        // A null or empty id skips hashing and returns null.
        if (!TextUtils.isEmpty(id)) {
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                // getBytes uses the platform default charset, so the same id must be encoded the
                // same way for the directory name to match.
                digest.update(id.getBytes());
                // Signum 1 keeps the value non-negative, and toString(16) is not zero-padded, so a
                // digest starting with byte 0x0a yields a name starting with "a" and shorter than
                // 32 hex digits.
                BigInteger bigInt = new BigInteger(1, digest.digest());
                String md5 = bigInt.toString(16);
                digest.reset();
                return getStickerRootDir() + File.separator + md5;
            } catch (NoSuchAlgorithmException e) {}
        }
        return null;
    }


    /**
     * 贴纸存储目录
     */
    public static String getStickerRootDir() {
        String stickerDownloadDir = PreferenceUtils.getString(AndroidUtils.getAppContext(), "sensetime_sticker_download_dir");
        File dir;
        if (TextUtils.isEmpty(stickerDownloadDir)) {
            dir = new File(AndroidUtils.getAppContext().getExternalCacheDir(), "sticker");
        } else {
            dir = new File(stickerDownloadDir);
        }
        // The path is returned whether or not mkdirs succeeds, so callers get a path even when the
        // directory could not be created.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * 拍照输出图片路径
     */
    public static File newImageFile() {
        // Names are unique only to the millisecond; two calls in the same millisecond produce the
        // same file.
        return new File(getImageDir(), "yeb_camera_img_" + System.currentTimeMillis() + ".jpg");
    }

    /**
     * 拍照目录
     */
    public static String getImageDir() {
        String dir = PreferenceUtils.getString(AndroidUtils.getAppContext(), "camera_image_dir");

        File imgDir;
        if (TextUtils.isEmpty(dir)) {
            // The fallback is the public DCIM/Camera folder, where the device's own camera photos
            // usually live.
            imgDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath(), "Camera");
        } else {
            imgDir = new File(dir);
        }
        if (!imgDir.exists()) {
            imgDir.mkdirs();
        }
        return imgDir.getAbsolutePath();
    }

    /**
     * 视频目录
     */
    public static String getVideoDir() {
        String dir = PreferenceUtils.getString(AndroidUtils.getAppContext(), "camera_video_dir");

        File videoDir;
        if (TextUtils.isEmpty(dir)) {
            videoDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "yuerbao/video");
        } else {
            videoDir = new File(dir);
        }
        if (!videoDir.exists()) {
            videoDir.mkdirs();
        }
        return videoDir.getAbsolutePath();
    }

    /**
     * 录制视频输出路径
     */
    public static String getVideoOutputPath() {
        // Like newImageFile, this calls getVideoDir each time, so the directory is created before
        // the path is returned.
        return new File(getVideoDir(), "yeb_camera_video_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
    }
}
