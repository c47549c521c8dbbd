/*
 * Measures frame gaps with Choreographer and sums the long ones per page. start() posts the
 * singleton as a frame callback, and each doFrame posts itself again. Gaps from 50 ms up to 1 s
 * are added to the current page's total and passed to the listeners. reportFrameSkips stops the
 * loop, resets the frame count, sends the totals as frame counts and clears them. setCurrentPage
 * decides which page later gaps count toward.
 */
package com.valsaro.android.analyse.monitor;

import android.annotation.TargetApi;
import android.support.v4.util.ArrayMap;
import android.view.Choreographer;

import com.minebex.common.analyse.AnalyseAgent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 跟踪帧时间并上报的工具类
 */
@TargetApi(16)
public class FrameMonitor implements Choreographer.FrameCallback {
    private static FrameMonitor instance;
    // 单个页面与其掉帧总时间的关系
    private ArrayMap<String, Long> pageSkips;
    // 帧计数
    private long frameCount = 0;
    // 上一帧的时间
    private long lastFrameNanos = 0;
    // 当前页面
    private String currentPage;
    private Set<FrameListener> listeners;

    public static FrameMonitor getInstance() {
        if (instance == null) {
            instance = new FrameMonitor();
        }

        return instance;
    }

    private FrameMonitor() {
        pageSkips = new ArrayMap<>();
        listeners = new HashSet<>();
    }

    public void setCurrentPage(String page) {
        currentPage = page;
    }

    public void start() {
        Choreographer.getInstance().postFrameCallback(FrameMonitor.getInstance());
    }

    public static long getFrameCount() {
        return FrameMonitor.getInstance().frameCount;
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        frameCount++;
        // The first frame after construction only stores its time, because there is no earlier
        // frame to compare it with.
        if (lastFrameNanos != 0) {
            long duration = frameTimeNanos - lastFrameNanos;
            // Both bounds are in nanoseconds: an 80,000,000 ns gap is counted, but a 2 s pause is
            // not.
            if (duration > 50000000 && duration < 1000000000) {

                long durationRecord = 0;
                if (pageSkips.containsKey(currentPage)) {
                    durationRecord = pageSkips.get(currentPage);
                }
                durationRecord += duration;
                pageSkips.put(currentPage, durationRecord);

                for (FrameListener listener : listeners) {
                    listener.onFrame(duration);
                }
            }
        }
        lastFrameNanos = frameTimeNanos;
        // A Choreographer frame callback runs only once, so posting it again each frame keeps the
        // loop going.
        Choreographer.getInstance().postFrameCallback(this);
    }

    /**
     * 统计掉帧数据并上报
     */
    public void reportFrameSkips() {
        frameCount = 0;
        // This stops the loop but keeps lastFrameNanos, so after the next start() the first gap is
        // measured from the last frame before the stop. That gap is dropped if it is 1 s or
        // longer.
        Choreographer.getInstance().removeFrameCallback(this);
        Iterator<Map.Entry<String, Long>> iterator = pageSkips.entrySet().iterator();
        StringBuilder pageName = new StringBuilder();
        StringBuilder frameCount = new StringBuilder();
        while (iterator.hasNext()) {
            Map.Entry<String, Long> pageInfo = iterator.next();
            pageName.append(pageInfo.getKey()).append(",");
            // Converts summed nanoseconds into 16.6 ms frames, for example 83,000,000 / 16,600,000
            // = 5. The page and time strings list the entries in the same order, each followed by
            // a comma.
            frameCount.append(Long.toString(pageInfo.getValue() / 16600000)).append(",");
        }

        HashMap<String, Object> data = new HashMap<>();
        data.put("page", pageName.toString());
        data.put("time", frameCount.toString());

        pageSkips.clear();
        AnalyseAgent.peekInstance().trackEventWithLoc("frame_skip", data, "big_data_2");
    }
}
