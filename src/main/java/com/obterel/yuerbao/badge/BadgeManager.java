/*
 * Keeps the app's badge counts in one shared BadgeMessage and posts it on EventBus whenever they
 * change. schedulePoll queues a main-thread runnable that calls fetchBadgeCount while the app is
 * in the foreground, then re-queues itself every 240 seconds. fetchBadgeCount asks for the message
 * counts and hands the result to dispatchBadges, which asks for the notice counts and merges both
 * into the cache. Callers read the cache through the getters and adjust it with clearImBadge and
 * setLocalMessageCount, while reset stops polling and empties the cache.
 */
package com.obterel.yuerbao.badge;

import android.os.Handler;
import android.os.Looper;

import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.utils.ActivityHelper;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.GsonUtils;
import org.greenrobot.eventbus.EventBus;

public class BadgeManager {

    // 轮询延迟（毫秒），首次为3毫秒，之后为10秒
    private static long pollDelay = 3;
    /**
     * Time of the last fetchBadgeCount call, set when the request starts, not when it answers; 0
     * means no fetch yet, so the first elapsed-time checks always pass.
     */
    private static long lastFetchTime = 0;

    /**
     * Read by the getters and posted as the EventBus event itself; dispatchBadges may swap in a
     * new instance, so a reference kept from an older event can stop being updated.
     */
    private static BadgeMessage cachedMessage = new BadgeMessage();
    public static Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Re-queues itself on both paths, so once started it keeps firing every 240 seconds in the
     * background too and only skips the fetch there; the 8-second check skips a fetch when another
     * one started just before.
     */
    private static Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            if (ActivityHelper.isAppOnForeground(AndroidUtils.getAppContext())) {
                // fetch only when the app is in the foreground
                if (System.currentTimeMillis() - lastFetchTime > 8 * 1000) {
                    fetchBadgeCount();
                }
                handler.postDelayed(pollRunnable, 240 * 1000);
            } else {
                handler.postDelayed(pollRunnable, 240 * 1000);
            }
        }
    };

    /**
     * Does nothing if a fetch started less than 20 seconds ago; otherwise it removes any queued
     * run so only one poll loop exists, then queues the runnable after pollDelay.
     */
    public static void schedulePoll() {
        if (System.currentTimeMillis() - lastFetchTime >= 20 * 1000) {
            handler.removeCallbacks(pollRunnable);
            // 首次延迟3毫秒，之后延迟10秒
            handler.postDelayed(pollRunnable, pollDelay);
            if (pollDelay == 3) {
                pollDelay = 10000;
            }
        }
    }

    /**
     * Stops the loop and drops every count, the local count included, without posting an event.
     */
    public static void reset() {
        handler.removeCallbacks(pollRunnable);
        pollDelay = 0;
        lastFetchTime = 0;
        cachedMessage = new BadgeMessage();
    }

    /**
     * Marks the fetch time first, so a failed or slow request still holds off schedulePoll for 20
     * seconds. A null body ends here with no event, but an error still goes to dispatchBadges with
     * null so the notice counts refresh.
     */
    public static void fetchBadgeCount() {
        lastFetchTime = System.currentTimeMillis();
        new BadgeMessageRequest().setCallback(new ResultCallback<String>() {

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(String rst) {
                if (rst != null) {
                    dispatchBadges(GsonUtils.fromJson(rst, BadgeMessage.class));
                }
            }

            @Override
            public void onError(Exception e) {
                dispatchBadges(null);
            }
        }).useSyncCallback().enqueue();
    }

    private static void dispatchBadges(final BadgeMessage message) {
        new NoticeBadgeRequest().setCallback(new ResultCallback<NoticeBadge>() {

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(NoticeBadge rst) {
                // The cache is replaced only when the IM count differs, and it keeps the local
                // count, which this response does not carry; if the count matches, the new
                // message's other counts are dropped. With a null message imUnchanged stays false,
                // so an event is posted.
                boolean imUnchanged = false;
                if (message != null) {
                    imUnchanged = cachedMessage.mImMessageCount == message.mImMessageCount;
                    if (!imUnchanged) {
                        message.mLocalMessageCount = cachedMessage.mLocalMessageCount;
                        cachedMessage = message;
                    }
                }

                boolean noticeUnchanged = true;
                if (rst != null) {
                    rst.parse();
                    // Example: if the cache holds a notice count of 5, the new total is 5 and the
                    // IM count is unchanged, no event is posted; a total of 6 is written and
                    // posted. An error in this request posts nothing.
                    noticeUnchanged = cachedMessage.mNoticeMessageCount == rst.mAllNoticeCount;
                    cachedMessage.mNoticeMessageCount = rst.mAllNoticeCount;
                }
                if (!imUnchanged || !noticeUnchanged) {
                    EventBus.getDefault().post(cachedMessage);
                }
            }

            @Override
            public void onError(Exception e) {

            }
        }).useSyncCallback().enqueue();
    }

    /**
     * Always posts, even when the count was already 0.
     */
    public static void clearImBadge() {
        cachedMessage.mImMessageCount = 0;
        EventBus.getDefault().post(cachedMessage);
    }

    /**
     * Posts only on a real change; setting 2 when the cache already holds 2 does nothing.
     */
    public static void setLocalMessageCount(int count) {
        if (cachedMessage.mLocalMessageCount != count) {
            cachedMessage.mLocalMessageCount = count;
            EventBus.getDefault().post(cachedMessage);
        }
    }

    public static int getImAndLocalCount() {
        return cachedMessage.mImMessageCount + cachedMessage.mLocalMessageCount;
    }

    /**
     * For example, notice 4, IM 3 and local 1 give 8, where getImAndLocalCount would give 4.
     */
    public static int getTotalCount() {
        return cachedMessage.mNoticeMessageCount + cachedMessage.mImMessageCount + cachedMessage.mLocalMessageCount;
    }
}
