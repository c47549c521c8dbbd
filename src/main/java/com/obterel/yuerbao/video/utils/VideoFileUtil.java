package com.obterel.yuerbao.video.utils;

import com.valsaro.android.utils.AndroidUtils;

import java.io.File;

/**
 * Files of the short-video publish flow.
 */
public class VideoFileUtil {

    /**
     * A new file for a cover frame picked from the video. The upload service deletes it once the
     * cover is uploaded.
     */
    public static String getCoverPath() {
        File dir = new File(AndroidUtils.getAppContext().getCacheDir(), "short_video_cover");
        dir.mkdirs();
        return new File(dir, System.currentTimeMillis() + ".jpg").getAbsolutePath();
    }
}
