/*
 * Builds a ShareParams from the arguments, asks PlatformFactory for the platform of the type, and
 * lets that platform share it.
 */
package com.valsaro.android.share;

import android.content.Context;
import android.graphics.Bitmap;

import com.valsaro.android.share.platform.PlatformFactory;
import com.valsaro.android.share.platform.SharePlatform;
import com.valsaro.android.share.util.ShareUtil;

/**
 * Shares a page (or an image) to the platform of a share type.
 */
public class ShareUtils {

    public static void share(Context context, int type, String desc, String link, String imageUrl, String title,
                             Bitmap bitmap, boolean imageOnly) {
        // Only the main field names are filled; alias fields such as content or url stay null.
        ShareParams params = new ShareParams();
        params.desc = desc;
        params.link = link;
        params.imageUrl = imageUrl;
        params.title = title;
        params.bitmap = bitmap;
        params.imageOnly = imageOnly;
        SharePlatform platform = PlatformFactory.getPlatform(type);
        // A type with no platform, such as 4, is reported through a share event and nothing is
        // shared.
        if (platform == null) {
            ShareUtil.postShareEvent(type, params, "不支持的分享平台");
            return;
        }
        platform.share(context, params);
    }
}
