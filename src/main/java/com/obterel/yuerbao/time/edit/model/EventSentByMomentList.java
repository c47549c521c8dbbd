/*
 * Page of moment events returned by the server plus an optional tip item; the paging loader reads
 * the items through getList.
 */
package com.obterel.yuerbao.time.edit.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.loader.PageModel;

import java.util.ArrayList;
import java.util.List;

public class EventSentByMomentList extends PageModel<MomentEvent> {
    /**
     * Parsed from "event_items"; getList returns this list as is, which is null when the key is
     * absent.
     */
    @SerializedName("event_items")
    public ArrayList<MomentEvent> mMomentSentEvents;
    @SerializedName("tip")
    public EventItem mGrowStarTip;

    /**
     * Inner class holding the tip's description, icon and link target.
     */
    public class EventItem {
        @SerializedName("desc")
        public String desc;

        @SerializedName("icon")
        public String icon;

        @SerializedName("target_url")
        public String targetUrl;
    }

    @Override
    public List<MomentEvent> getList() {
        return mMomentSentEvents;
    }
}
