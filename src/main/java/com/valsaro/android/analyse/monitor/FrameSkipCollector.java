/*
 * Frame listener that adds slow-frame durations into totalFrameTime and keeps per-page skip
 * details, a type and a label, in pageInfos.
 */
package com.valsaro.android.analyse.monitor;

import android.support.v4.util.ArrayMap;

public class FrameSkipCollector implements FrameListener {
    private static FrameSkipCollector instance;
    // 单个页面与掉帧信息的关系
    private ArrayMap<String, SkipInfo> pageInfos;

    public static FrameSkipCollector getInstance() {
        if (instance == null) {
            instance = new FrameSkipCollector();
        }
        return instance;
    }

    private FrameSkipCollector() {
        pageInfos = new ArrayMap<>();
    }

    public void updatePageInfo(String page, int type, String typeName) {
        // Only pages already in pageInfos are updated; an unknown page or a null entry is left as
        // it is.
        if (pageInfos.containsKey(page)) {
            SkipInfo info = pageInfos.get(page);
            if (info != null) {
                info.type = type;
                info.label = typeName;
            }
        }
    }

    private Long totalFrameTime = 0L;

    @Override
    public void onFrame(long duration) {
        // Adds each gap, in nanoseconds, to a running total that nothing here resets.
        totalFrameTime += duration;
    }

    public class SkipInfo {
        public int type;
        public String label;
    }

}
