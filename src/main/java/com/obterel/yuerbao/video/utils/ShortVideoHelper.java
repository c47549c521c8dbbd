package com.obterel.yuerbao.video.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.obterel.yuerbao.video.activity.request.ActivityVideoListRequest;
import com.obterel.yuerbao.video.detail.activity.ShortVideoDetailActivity;
import com.obterel.yuerbao.video.detail.model.ShortVideoDetail;
import com.obterel.yuerbao.video.home.request.UserHomeVideoListRequest;
import com.obterel.yuerbao.video.home.request.UserVideoListRequest;
import com.obterel.yuerbao.video.home.request.VideoHomeRequest;
import com.obterel.yuerbao.video.service.ShortVideoDraft;
import com.valsaro.android.loader.PageRequest;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.GsonUtils;
import com.valsaro.android.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the short-video detail screen, builds the list request of each list type, and keeps the
 * pending upload on disk so an interrupted upload can be resumed.
 */
public class ShortVideoHelper {

    private static final String KEY_UPLOAD_CACHE = "short_video_upload_cache";

    /**
     * Opens the detail pager on list.get(index). page, pageType and uid let the pager load the
     * pages after the list with {@link #createRequest}.
     */
    public static void openDetail(Context context, long videoId, int page, List<ShortVideoDetail> list,
                                  int index, int pageType, int uid) {
        Intent intent = new Intent(context, ShortVideoDetailActivity.class);
        intent.putExtra("video_id", videoId);
        intent.putExtra("page", page);
        intent.putParcelableArrayListExtra("video_list", new ArrayList<>(list));
        intent.putExtra("index", index);
        intent.putExtra("page_type", pageType);
        intent.putExtra("uid", uid);
        context.startActivity(intent);
    }

    /**
     * Opens the detail of one video, showing its cover until the video plays.
     */
    public static void openDetailWithCover(Context context, long videoId, String coverImg) {
        Intent intent = new Intent(context, ShortVideoDetailActivity.class);
        intent.putExtra("video_id", videoId);
        intent.putExtra("cover_img", coverImg);
        context.startActivity(intent);
    }

    /**
     * List request of a list type: 0 hot, 1 newest and 2 followed videos of the video home; 4 the
     * user's own videos; 5 the videos of user uid; 6 the videos of an activity tab.
     */
    public static PageRequest createRequest(int pageType, int uid, long videoActivityId, int activityTab) {
        if (pageType == 4) {
            return new UserVideoListRequest();
        } else if (pageType == 5) {
            return new UserHomeVideoListRequest(uid);
        } else if (pageType == 6) {
            return new ActivityVideoListRequest(videoActivityId, activityTab);
        }
        return new VideoHomeRequest(pageType);
    }

    public static ShortVideoDraft getUploadCache() {
        String json = PreferenceUtils.getPrefs(AndroidUtils.getAppContext()).getString(KEY_UPLOAD_CACHE, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return GsonUtils.getGson().fromJson(json, ShortVideoDraft.class);
    }

    public static void saveUploadCache(ShortVideoDraft draft) {
        PreferenceUtils.getPrefs(AndroidUtils.getAppContext()).edit()
                .putString(KEY_UPLOAD_CACHE, GsonUtils.getGson().toJson(draft)).apply();
    }

    public static void clearUploadCache() {
        PreferenceUtils.getPrefs(AndroidUtils.getAppContext()).edit().remove(KEY_UPLOAD_CACHE).apply();
    }
}
