/*
 * Base for the home feed card holders. It keeps the item view, its context, the fragment used as
 * the analytics page and the baby id. Subclasses fill the view in bind, and both track methods add
 * the baby id under "bid".
 */
package com.valsaro.minebex.forum.home.holder;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.valsaro.android.analyse.AnalyseManager;
import com.valsaro.minebex.forum.home.model.YuerHomeItem;

import java.util.HashMap;

/**
 * 基础ViewHolder
 */

public abstract class BaseHolder {
    protected final Context context;
    protected final Fragment fragment;
    protected final long babyId;
    public final View itemView;

    BaseHolder(View itemView, Fragment fragment, long bbId) {
        this.itemView = itemView;
        this.context = itemView.getContext();
        this.fragment = fragment;
        this.babyId = bbId;
    }

    public abstract void bind(YuerHomeItem item);

    protected void trackEvent(String event) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("bid", babyId);
        AnalyseManager.getInstance().onEventWithPage(fragment, event, data);
    }

    /**
     * A null map is replaced. A given map is changed in place, and any "bid" already in it is
     * overwritten.
     */
    protected void trackEventWithParams(String event, HashMap<String, Object> data) {
        if (data == null) {
            data = new HashMap<>();
        }
        data.put("bid", babyId);
        AnalyseManager.getInstance().onEventWithPage(fragment, event, data);
    }
}
