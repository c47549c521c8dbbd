/*
 * Records wall-clock times of numbered launch steps. Once steps 1 to 6 all exist, it reports the
 * differences between steps as a launch_time event through AnalyseAgent and then clears the
 * recorded steps.
 */
package com.valsaro.android.analyse.monitor;

import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.minebex.common.analyse.AnalyseAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 全局的启动速度记录类
 */
public class LaunchMonitor {

    private static LaunchMonitor instance;
    // 已经上报过的标记
    private boolean reported = false;
    // 启动过程中各个步骤的记录
    private ArrayMap<Integer, Long> timestamps;
    // 最终上报的各个时间数据
    private Map durations;

    public static LaunchMonitor getInstance() {
        if (instance == null) {
            instance = new LaunchMonitor();
        }
        return instance;
    }

    private LaunchMonitor() {
        timestamps = new ArrayMap<>();
        durations = new HashMap<>();
    }

    /**
     * 记录某个阶段的启动时间
     */
    public void recordStep(int step) {
        // Recording the same step again overwrites its earlier time.
        timestamps.put(step, System.currentTimeMillis());
    }

    /**
     * 统计并上报启动时间
     */
    public void reportLaunchTime() {
        // allStepsRecorded runs first, so unboxing steps 6 and 2 can't throw on a missing step. A
        // run is dropped if its span from step 2 to step 6 is 1000 ms or more.
        if (!reported && allStepsRecorded() && (timestamps.get(6) - timestamps.get(2)) < 1000) { // 过滤掉可能不正确的数据
            // For example, steps 1=1000, 2=1300 and 5=2500 give total 1500 and app_create 300.
            durations.put("total", timestamps.get(5) - timestamps.get(1));
            durations.put("app_create", timestamps.get(2) - timestamps.get(1));
            durations.put("home_create", timestamps.get(4) - timestamps.get(3));
            durations.put("home_show", timestamps.get(5) - timestamps.get(4));
            // Step 7 is optional and isn't required by allStepsRecorded.
            if (timestamps.containsKey(7)) {
                durations.put("splash_execute", timestamps.get(3) - timestamps.get(7));
            }
            Log.d("launch_monitor", "total " + durations.get("total"));

            // After clearing, a later report needs all six steps recorded again.
            timestamps.clear();
            AnalyseAgent.peekInstance().trackEvent("launch_time", durations);
        }
    }

    // 是否所有的阶段时间都记录完成
    private boolean allStepsRecorded() {
        boolean result = true;
        for (int i = 1; i <= 6; i++) {
            if (!timestamps.containsKey(i)) {
                result = false;
                break;
            }
        }
        return result;
    }
}
