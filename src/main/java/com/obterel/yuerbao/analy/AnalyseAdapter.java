/*
 * Recycler adapter base whose items can report ids for exposure tracking: ExposureTracker asks it
 * for the ids and extra parameters of a visible index range. Items implementing IdAnalyse
 * contribute their analyseId, and subclasses may override buildExtras to add more fields.
 */
package com.obterel.yuerbao.analy;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.valsaro.android.analyse.IdAnalyse;
import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.android.utils.CollectionUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 可以上报统计的Adapter
 */
public abstract class AnalyseAdapter<T> extends LoadMoreRecyclerAdapter<T> {

    public AnalyseAdapter(Context context, List<T> dataList) {
        super(context, dataList);
    }

    public AnalyseAdapter(Fragment fragment, List<T> dataList) {
        super(fragment, dataList);
    }

    /**
     * 获取指定区间内该列表的唯一标识
     * 用于曝光等位置统计
     * @param startIndex 开始index
     * @param endIndex 结束index
     * @return 该区间内各项的标识，以逗号分隔
     */
    @Override
    public String getIdsInRange(int startIndex, int endIndex){
        if (CollectionUtils.isEmpty(items)) {
            return null;
        }
        int size = items.size();
        // Start must be a valid index while end may equal size, because end is exclusive; any
        // other range, including negative bounds, gives null.
        if (startIndex >= 0 && startIndex < size && endIndex >=0 && endIndex <=size) {
            String ids = null;
            StringBuilder sb = new StringBuilder();
            try {
                // For ids a, null and c over range 0 to 3 the loop builds a,c, with a trailing
                // comma that is then cut to give a,c; an empty or reversed range gives null.
                for (int i = startIndex; i < endIndex; i++) {
                    T item = items.get(i);
                    if (item instanceof IdAnalyse) {
                        IdAnalyse idAnalyse = (IdAnalyse)item;
                        String id = idAnalyse.analyseId();
                        if (id != null) {
                            sb.append(id).append(",");
                        }
                    }
                }
                int count = sb.length();
                if (count > 0) {
                    ids = sb.substring(0, count - 1);
                }
            } catch (Exception ignore) {
            }
            // If anything throws inside the loop, ids is still null here.
            return ids;
        }
        return null;
    }

    /**
     * 构建指定区间的额外统计参数
     */
    public HashMap<String, Object> buildExtras(int startIndex, int endIndex) {
        // Returns null by default, which ExposureTracker treats as no extras.
        return null;
    }
}
