/*
 * Resolves the app's storage folders by key. getDirByKey maps each key to a fixed default under
 * the app's external cache, a shared video folder or DCIM/Camera. resetAllDirs writes those
 * defaults into preferences, and getDir prefers a stored path, falling back to the default and
 * creating the folder if it is missing. The two file helpers name files by the MD5 of prefix plus
 * suffix.
 */
package com.obterel.yuerbao.utils;

import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.Md5Utils;
import com.valsaro.android.utils.PreferenceUtils;

import java.io.File;

public class StorageDirs {

    private static File getDirByKey(String key) {
        File dir;
        // Keys not listed, such as a misspelling, fall to default and resolve to DCIM/Camera
        // rather than failing.
        switch (key) {
            case "image_cache_dir":
                dir = new File(AndroidUtils.getAppContext().getExternalCacheDir(),
                        "pictures");
                break;
            case "camera_video_dir":
            case "video_trim_dir":
            case "short_video_output_dir":
                // All three video keys share this one folder under the external storage root.
                dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),
                        "yuerbao/video");
                break;
            case "smart_album_save_dir":
            case "camera_image_dir":
            case "video_download_dir":
            default:
                dir = getDefaultCameraDir();
                break;
            case "smart_sticker_result_dir":
                dir = new File(AndroidUtils.getAppContext().getExternalCacheDir(),
                        "sticker/result");
                break;
            case "mix_music_dir":
                dir = new File(AndroidUtils.getAppContext().getExternalCacheDir(),
                        "music");
                break;
            case "sensetime_sticker_download_dir":
            case "smart_sticker_home_dir":
                dir = new File(AndroidUtils.getAppContext().getExternalCacheDir(), "sticker");
                break;
        }
        return dir;
    }

    private static File getDefaultCameraDir() {
        return new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM).getAbsolutePath(), "Camera");
    }

    /**
     * Overwrites every stored path with its default in a single editor; apply updates the
     * in-memory values at once, so a following getDir sees them.
     */
    public static void resetAllDirs() {
        SharedPreferences.Editor editor = PreferenceUtils.getPrefs(AndroidUtils.getAppContext())
                .edit();
        putDirPath(editor, "camera_image_dir");
        putDirPath(editor, "camera_video_dir");
        putDirPath(editor, "video_download_dir");
        putDirPath(editor, "video_trim_dir");
        putDirPath(editor, "short_video_output_dir");
        putDirPath(editor, "mix_music_dir");
        putDirPath(editor, "sensetime_sticker_download_dir");
        putDirPath(editor, "smart_sticker_home_dir");
        putDirPath(editor, "smart_sticker_result_dir");
        putDirPath(editor, "smart_album_save_dir");
        putDirPath(editor, "image_cache_dir");
        editor.apply();
    }

    private static void putDirPath(SharedPreferences.Editor editor, String key) {
        File file = getDirByKey(key);
        editor.putString(key, file.getAbsolutePath());
    }

    public static File getDir(String key) {
        String dirPath = PreferenceUtils.getString(AndroidUtils.getAppContext(), key);
        File dir;
        // With no stored path, as before resetAllDirs has run, the key's default is used but not
        // saved.
        if (TextUtils.isEmpty(dirPath)) {
            dir = getDirByKey(key);
        } else {
            dir = new File(dirPath);
        }
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    public static File getStickerResultFile(String filePrefix, String fileSuffix) {
        // These use the default folder directly, ignore any stored path and do not create the
        // folder.
        File dir = StorageDirs.getDirByKey("smart_sticker_result_dir");
        // Equal concatenations give equal names, e.g. ("a","b") and ("ab","") both hash "ab" and
        // so map to the same file.
        return new File(dir, Md5Utils.md5(filePrefix + fileSuffix) + ".png");
    }

    public static File getAlbumSaveFile(String filePrefix, String fileSuffix) {
        File dir = StorageDirs.getDirByKey("smart_album_save_dir");
        return new File(dir, Md5Utils.md5(filePrefix + fileSuffix) + ".png");
    }

}
