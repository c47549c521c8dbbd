/*
 * Gson-mapped page of events whose "event_items" array is handed to the PageModel base through
 * getList, so paging code reads it, alongside an optional "tip" object.
 */
package com.obterel.yuerbao.tool.time.edit.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.frame.model.PageModel;

import java.util.ArrayList;
import java.util.List;

public class EventSentByMomentList extends PageModel<EventSentItem> {

    @SerializedName("event_items")
    public ArrayList<EventSentItem> mMomentSentEvents;

    @SerializedName("tip")
    public EventTip mGrowStarTip;

    /**
     * Holds the "tip" object's text, icon address and target link exactly as the server sends
     * them.
     */
    public class EventTip{
        @SerializedName("desc")
        public String desc;

        @SerializedName("icon")
        public String iconUrl;

        @SerializedName("target_url")
        public String targetUrl;
    }

    @Override
    public List<EventSentItem> getList() {
        // Returns the parsed array itself, so it is null when the response has no "event_items"
        // key.
        return mMomentSentEvents;
    }
}
