/*
 * Shows at most one timed promotion popup on an activity's window, backed by a promotion list
 * cached as JSON in forum preferences. tryShowPromotion fetches the list from the server when
 * there is no cache or the last fetch was at least 600 seconds ago, and otherwise shows from the
 * cache. A successful fetch is merged into the cache and then shown from it. A popup appears only
 * if the cache is non-empty and at least 600 seconds have passed since the last display. It shows
 * 2 seconds after being chosen and is dismissed 5 seconds later, both through the shared handler.
 */
package com.valsaro.minebex.forum.promotion;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.analyse.AnalyseManager;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.GsonUtils;
import com.valsaro.android.utils.TimeUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.utils.ForumNavigator;
import com.valsaro.minebex.forum.utils.ForumPreferences;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ForumPromotionPopupManager {

    /**
     * Held weakly so the manager does not keep a finished activity alive; every use re-reads it
     * and stops when it is gone.
     */
    private WeakReference<Activity> activityRef;
    private ForumPromotionsRequest promotionRequest;
    /**
     * Built on the first display and reused afterwards; contentView is its text view and is
     * assigned at the same time.
     */
    private PopupWindow popupWindow;
    private TextView contentView;
    private PromotionCache cache;
    /**
     * Bound to the looper of the thread that constructs the manager, so the show and dismiss
     * runnables run on that thread.
     */
    private Handler handler = new Handler();

    public ForumPromotionPopupManager(Activity activity) {
        activityRef = new WeakReference<>(activity);
        loadCache();
    }

    public void tryShowPromotion() {
        if (shouldRequestPromotions()) {
            requestPromotions();
        } else {
            showCachedPromotion();
        }
    }

    private void showCachedPromotion() {
        if (hasFreshCache()) {
            for (ForumPromotionModel p : cache.promotions) {
                // The list is sorted by start time in handleResult, so the earliest started
                // unshown promotion wins; ones that have not started yet are left for a later
                // call.
                if (!p.isShow && p.mStartTime <= currentTimeSeconds()) {
                    showPopup(p);
                    break;
                }
            }
        }
    }

    private void showPopup(final ForumPromotionModel p) {
        final Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        if (popupWindow == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.view_pop, null, false);
            contentView = (TextView) layout.findViewById(R.id.tv_pop_content);
            contentView.setMaxWidth(AndroidUtils.getScreenWidth(activity) - AndroidUtils.dp2px(activity, 60));
            popupWindow = new PopupWindow(layout, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
            setTouchModal(popupWindow, false);
        } else {
            // Returns without marking the promotion shown, so it stays a candidate for a later
            // call.
            if (popupWindow.isShowing()) {
                return;
            }
        }

        contentView.setText(p.mMessage);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ForumNavigator.openHybridUrl(activity, p.mTargetUrl);
                // 统计
                Map<String, String> params = new HashMap<>();
                params.put("type", "click");
                params.put("id", p.mId);
                AnalyseManager.getInstance().onEventWithPage(activity, "社区首页-活动投放通知", params);
            }
        });
        // Marked and persisted before the delayed display, so the 600-second gap in hasFreshCache
        // counts from here even if the activity is destroyed before showRunnable runs.
        p.isShow = true;
        cache.lastShowTime = currentTimeSeconds();
        saveCache();
        popupWindow.setAnimationStyle(R.style.tip_pop_anim_style);
        // Dropping any pending show first means repeated calls within 2 seconds lead to a single
        // display.
        handler.removeCallbacks(showRunnable);
        handler.postDelayed(showRunnable, 2000);

        // 统计
        Map<String, String> params = new HashMap<>();
        params.put("type", "show");
        params.put("id", p.mId);
        AnalyseManager.getInstance().onEventWithPage(activity, "社区首页-活动投放通知", params);
    }

    private Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            Activity activity = activityRef.get();
            if (AndroidUtils.isActivityDestroyed(activity)) {
                return;
            }
            popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, AndroidUtils.getScreenWidth(activity) - popupWindow.getWidth(), 254);
            // Dismissal is scheduled only after the popup is placed, so it stays visible for 5
            // seconds.
            handler.removeCallbacks(dismissRunnable);
            handler.postDelayed(dismissRunnable, 5000);
        }
    };

    private Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            Activity activity = activityRef.get();
            if (AndroidUtils.isActivityDestroyed(activity)) {
                return;
            }
            popupWindow.dismiss();
        }
    };

    /**
     * 缓存中有未过期的活动，且距上次显示已超过10分钟时，才可以显示
     */
    private boolean hasFreshCache() {
        // Expired entries are dropped first, so a list holding only ended promotions counts as
        // empty.
        removeExpiredPromotions();
        // Example: last shown at 1000 s and now 1500 s gives 500 < 600, so nothing is shown; at
        // 1600 s a promotion may be shown.
        return cache != null && cache.promotions != null && !cache.promotions.isEmpty() && currentTimeSeconds() - cache.lastShowTime >= 600;
    }

    private boolean shouldRequestPromotions() {
        // Example: last request at 1000 s and now 1599 s gives 599 < 600, so the cache is used; a
        // null cache always triggers a request.
        return cache == null || currentTimeSeconds() - cache.lastRequestTime >= 600;
    }

    private void requestPromotions() {
        // Skips a new request while one is still running, or when the activity is already gone.
        if ((promotionRequest == null || promotionRequest.isFinished()) && activityRef.get() != null) {
            promotionRequest = new ForumPromotionsRequest();
            promotionRequest.setCallback(requestCallback).enqueue();
        }
    }


    private void handleResult(ForumPromotionsReqResult result) {
        // An empty or missing server list wipes both the in-memory cache and its stored copy, so
        // the next call requests again.
        if (result.mPromotions == null || result.mPromotions.isEmpty()) {
            clearCache();
        } else {
            if (cache == null) {
                cache = new PromotionCache();
                cache.promotions = new ArrayList<>();
            }

            cache.lastRequestTime = currentTimeSeconds();
            // 首先添加新增的，然后更新更该过的
            for (ForumPromotionModel model : result.mPromotions) {
                // contains and indexOf match by activity id only, so old is the cached copy of the
                // same activity.
                if (cache.promotions.contains(model)) {
                    int index = cache.promotions.indexOf(model);
                    ForumPromotionModel old = cache.promotions.get(index);
                    // A shown entry is replaced only when its start time changed, and an unshown
                    // one only when its end time changed; otherwise the cached copy and its isShow
                    // flag are kept.
                    if (old.isShow) {
                        // 只有开始时间变了，才需要覆盖
                        if (old.mStartTime != model.mStartTime) {
                            cache.promotions.set(index, model);
                        }
                    } else {
                        if (old.mEndTime != model.mEndTime) {
                            cache.promotions.set(index, model);
                        }
                    }
                } else {
                    cache.promotions.add(model);
                }
            }
            // 删除接口中没有的缓存内容
            Iterator<ForumPromotionModel> iterator = cache.promotions.iterator();
            while (iterator.hasNext()) {
                ForumPromotionModel p = iterator.next();
                if (!result.mPromotions.contains(p)) {
                    iterator.remove();
                }
            }
            // Sorting by start time lets showCachedPromotion pick the earliest promotion first.
            Collections.sort(cache.promotions);
            removeExpiredPromotions();
            saveCache();
        }
    }

    private void removeExpiredPromotions() {
        if (cache != null && !cache.promotions.isEmpty()) {
            Iterator<ForumPromotionModel> iterator = cache.promotions.iterator();
            while (iterator.hasNext()) {
                ForumPromotionModel p = iterator.next();
                // Example: with end time 1000, now 1001 removes the entry, while now 1000 keeps
                // it.
                if (p.mEndTime < currentTimeSeconds()) {
                    iterator.remove();
                }
            }
        }
        // Saves even when nothing was removed; saveCache does nothing while the cache is null.
        saveCache();
    }
    /**
     * 当前时间
     *
     * @return 秒
     */
    private long currentTimeSeconds() {
        // Integer division truncates to whole seconds, so 1500999 ms gives 1500 s; all start, end
        // and 600-second checks use this unit.
        return TimeUtils.getServerTimeMillis() / 1000;
    }

    private void clearCache() {
        cache = null;
        ForumPreferences.remove(AndroidUtils.getAppContext(), KEY_PROMOTION_NOTIFY);
    }

    private void saveCache() {
        if (cache != null) {
            ForumPreferences.putString(AndroidUtils.getAppContext(), KEY_PROMOTION_NOTIFY,
                    GsonUtils.toJson(cache));
        }
    }

    private void loadCache() {
        String cacheString = ForumPreferences.migrateString(AndroidUtils.getAppContext(), KEY_PROMOTION_NOTIFY, "");
        cache = GsonUtils.fromJson(cacheString, PromotionCache.class);
    }

    private ResultCallback<ForumPromotionsReqResult> requestCallback = new ResultCallback<ForumPromotionsReqResult>() {
        @Override
        public void onSuccess(ForumPromotionsReqResult result) {
            // A delivered result that reports failure shows its message as a toast and leaves the
            // cache untouched; onError ignores failed calls.
            if (result.isSuccess()) {
                handleResult(result);
                // Showing right after merging lets a fresh response produce a popup within the
                // same tryShowPromotion cycle.
                showCachedPromotion();
            } else {
                ToastUtils.showShortToast(result.mMessage);
            }
        }

        @Override
        public void onError(Exception e) {
        }

        @Override
        public void onFinish() {
        }
    };

    /**
     * Stored form of the cache under the Gson keys last_req_time, last_show_time and activitys,
     * with times in seconds.
     */
    private class PromotionCache {
        @Expose
        @SerializedName("last_req_time")
        long lastRequestTime;
        @Expose
        @SerializedName("last_show_time")
        long lastShowTime;
        @Expose
        @SerializedName("activitys")
        public List<ForumPromotionModel> promotions;
    }

    private static final String KEY_PROMOTION_NOTIFY = "forum_promotion_notify_cache";

    /**
     * Calls PopupWindow's setTouchModal by reflection; any failure is printed, and the popup keeps
     * its default touch behaviour.
     */
    private void setTouchModal(PopupWindow popupWindow, boolean touchModal) {
        if (popupWindow != null) {
            try {
                Method method;
                method = PopupWindow.class.getDeclaredMethod("setTouchModal", boolean.class);
                method.setAccessible(true);
                method.invoke(popupWindow, touchModal);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
