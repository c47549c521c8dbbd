package com.valsaro.minebex.forum.sendpost;

import android.content.Context;
import android.text.TextUtils;

import com.valsaro.android.utils.GsonUtils;
import com.valsaro.minebex.forum.sendpost.model.SendPostBean;
import com.valsaro.minebex.forum.utils.ForumPreferences;

/**
 * Keeps one unsent post per slot (the editors use the post type as slot) in the forum
 * preferences, as JSON.
 */
public class SendPostDraft {

    private static String key(int slot) {
        return "send_post_draft_" + slot;
    }

    public static SendPostBean loadDraft(Context context, int slot) {
        String json = ForumPreferences.getString(context, key(slot));
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return GsonUtils.getGson().fromJson(json, SendPostBean.class);
    }

    public static void saveDraft(Context context, SendPostBean post, int slot) {
        ForumPreferences.putString(context, key(slot), GsonUtils.getGson().toJson(post));
    }

    public static void deleteDraft(Context context, int slot) {
        ForumPreferences.remove(context, key(slot));
    }
}
