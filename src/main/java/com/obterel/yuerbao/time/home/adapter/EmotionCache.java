/*
 * Maps bracketed emotion codes to drawable resources and hands out image spans for them.
 * EMOTION_CODES and EMOTION_RES_IDS are parallel lists: the code at index i pairs with the
 * resource at index i. Both lists must therefore be edited together and in the same order.
 * getEmotionSpan resolves a code through that pairing and keeps one decoded span per resource id
 * behind a soft reference.
 */
package com.obterel.yuerbao.time.home.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;

import com.obterel.yuerbao.tool.ToolResources;
import com.valsaro.android.utils.AndroidUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class EmotionCache {

    public static final List<Integer> EMOTION_RES_IDS = new ArrayList<>();

    static {
        EMOTION_RES_IDS.add(ToolResources.Drawable2.emotion_zan);
        EMOTION_RES_IDS.add(ToolResources.Drawable2.emotion_meng);
        EMOTION_RES_IDS.add(ToolResources.Drawable2.emotion_keai);
        EMOTION_RES_IDS.add(ToolResources.Drawable2.emotion_xihuan);
        EMOTION_RES_IDS.add(ToolResources.Drawable2.emotion_kuxiao);
        EMOTION_RES_IDS.add(ToolResources.Drawable2.emotion_guzhang);
        EMOTION_RES_IDS.add(ToolResources.Drawable2.emotion_touxiao);
    }

    public static final List<String> EMOTION_CODES = new ArrayList<>();

    static {
        EMOTION_CODES.add("[点赞]");
        EMOTION_CODES.add("[可怜]");
        EMOTION_CODES.add("[捏捏]");
        EMOTION_CODES.add("[爱心]");
        EMOTION_CODES.add("[哭]");
        EMOTION_CODES.add("[鼓掌]");
        EMOTION_CODES.add("[笑]");
    }

    public static Integer getEmotionResId(String code) {
        // indexOf needs an exact match with the brackets included, so a code passed without its
        // brackets returns null.
        int index = EMOTION_CODES.indexOf(code);
        if (index < 0) {
            return null;
        }
        return EMOTION_RES_IDS.get(index);
    }

    /**
     * Entries are keyed by resource id. The soft references let the runtime reclaim the bitmaps
     * under memory pressure, and a cleared entry is rebuilt on the next lookup.
     */
    public static SparseArray<SoftReference<EmotionSpan>> bitmapCache = new SparseArray<>();

    public static EmotionSpan getEmotionSpan(String code) {
        EmotionSpan span = null;
        Integer resId = getEmotionResId(code);
        if (resId != null) {
            SoftReference<EmotionSpan> reference = bitmapCache.get(resId);
            if (reference != null && reference.get() != null) {
                span = reference.get();
            } else {
                Bitmap b = BitmapFactory.decodeResource(AndroidUtils.getAppContext().getResources(), resId);
                // Every emotion is scaled to a 20dp square whatever its source size, and only the
                // scaled bitmap goes into the cached span.
                b = Bitmap.createScaledBitmap(b, AndroidUtils.dp2px(20.f), AndroidUtils.dp2px(20.f), true);
                span = new EmotionSpan(AndroidUtils.getAppContext(), b);
                bitmapCache.put(resId, new SoftReference<>(span));
            }
        }
        return span;
    }
}
