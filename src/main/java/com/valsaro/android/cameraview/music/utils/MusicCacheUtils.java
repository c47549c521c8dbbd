/*
 * Static helpers for two separate jobs: mapping a music source path to a file under the app's
 * external music cache, and tallying music clicks in memory until they are sent in one batch.
 * recordClick adds to a lazily created shared list, and uploadAndClearClicks sends that list and
 * drops it, so the next click starts a fresh list.
 */
package com.valsaro.android.cameraview.music.utils;

import com.valsaro.android.cameraview.music.model.MusicUseCount;
import com.valsaro.android.cameraview.music.request.ClickDataUploadRequest;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.net.model.ApiError;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.videosdk.edit.video.model.ShortVideoMusic;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class MusicCacheUtils {

    /**
     * The file name is the MD5 digest of the path in lowercase hex; BigInteger drops leading
     * zeros, so a digest starting with 0x0f gives a name shorter than 32 characters. Returns null
     * if MD5 is unavailable.
     */
    public static String getCacheFilePath(String filePath) {
        String cachePath = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(filePath.getBytes());
            cachePath = new BigInteger(1, messageDigest.digest()).toString(16);
            messageDigest.reset();
            cachePath = getCacheDir() + File.separator + cachePath;
        } catch (NoSuchAlgorithmException e) {
        }
        return cachePath;
    }

    /**
     * Creates the music subfolder on first use, so callers can write straight into the returned
     * path.
     */
    public static String getCacheDir() {
        File dir = new File(AndroidUtils.getAppContext().getExternalCacheDir(), "music");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Null until the first click and again after each upload; holds at most one entry per resource
     * id.
     */
    private static List<MusicUseCount> clickRecords;

    public static void recordClick(ShortVideoMusic music) {
        if (clickRecords == null) {
            clickRecords = new ArrayList<>(0);
        }

        MusicUseCount musicUseCount = new MusicUseCount(music.id, 1);
        // The probe equals any record with the same id, so a repeat click increments that record
        // instead of adding a second one.
        int index = clickRecords.indexOf(musicUseCount);
        if (index >= 0) {
            clickRecords.get(index).count++;
        } else {
            clickRecords.add(new MusicUseCount(music.id, 1));
        }
    }

    /**
     * The JSON is built inside uploadClickData before the list is cleared, so clearing right after
     * enqueue does not empty the data being sent; the callback ignores the outcome.
     */
    public static void uploadAndClearClicks() {
        if (!CollectionUtils.isEmpty(clickRecords)) {
            ClickDataUploadRequest request = new ClickDataUploadRequest();
            request.uploadClickData(clickRecords);
            request.setCallback(new ResultCallback<ApiError>() {
                @Override
                public void onSuccess(ApiError result) {
                }

                @Override
                public void onError(Exception e) {
                }

                @Override
                public void onFinish() {
                }
            });
            request.enqueue();

            clickRecords.clear();
            clickRecords = null;
        }
    }
}
