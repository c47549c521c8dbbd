/*
 * RecyclerView adapter base whose tracking helpers add the item's position to the params. When the
 * item is an IdAnalyse with a non-empty id and id name, that id is added too. The event then goes
 * to AnalyseManager with no target.
 */
package com.valsaro.android.analyse.superclass;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.valsaro.android.analyse.AnalyseManager;
import com.valsaro.android.analyse.IdAnalyse;
import com.valsaro.android.analyse.PageComponent;

import java.util.HashMap;
import java.util.Map;

/**
 * 埋点的 adapter
 */
public abstract class AnalyseAdapter extends RecyclerView.Adapter implements PageComponent {

    protected void trackEvent(int position, String eventName) {
        trackEventWithParams(position, eventName, null);
    }

    protected void trackEventWithParams(int position, String eventName,
                                        Map params) {
        trackEventOfType(position, eventName, params);
    }

    protected void trackEventOfType(int position, String eventName,
                                    Map params) {
        dispatchEvent(0, position, eventName, params);
    }

    // type: 0 普通事件, 1 广告点击
    private void dispatchEvent(int type, int position, String eventName,
                               Map params) {
        // The caller's map is changed in place, and position overwrites any existing "position"
        // key.
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("position", position);
        // Failures while looking up the identity, such as getItemAt throwing, are ignored, so the
        // event is still sent without the id.
        try {
            addItemIdentity(position, params);
        } catch (Exception e) {
        }
        if (type == 1) {
            AnalyseManager.getInstance().onAdClick(null, eventName, params);
        } else if (type == 0) {
            AnalyseManager.getInstance().onEventWithPage(null, eventName, params);
        }
    }

    private void addItemIdentity(int position, Map params) {

        Object event = getItemAt(position);

        if (event != null && event instanceof IdAnalyse) {
            IdAnalyse idAnalyse = (IdAnalyse) event;
            String idName = idAnalyse.analyseIdName();
            String id = idAnalyse.analyseId();

            // For example, idName "goods_id" and id "42" at position 3 give {position=3,
            // goods_id=42}; if either is empty, only position is sent.
            if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(idName)) {
                params.put(idName, id);
            }
        }
    }

    /**
     * 添加对带Item统计查询的 resolver
     */
    public Object resolveItem(int left, int top, Map<Object, Object> position) {
        // By default no item is resolved.
        return null;
    }

    private ItemConverter converter;

    public void setConverter(ItemConverter converter) {
        this.converter = converter;
    }

    public Object convertItem(Object item) {
        // With no converter set this returns null, not the item itself.
        return (converter != null) ? converter.convert(item) : null;
    }

    /**
     * 根据position获取对应的item，子类必须实现
     */
    public abstract Object getItemAt(int position);
}
