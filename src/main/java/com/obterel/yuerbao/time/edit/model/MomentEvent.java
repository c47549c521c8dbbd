/*
 * One item of a moment event list: a render type code plus nested event and moment objects parsed
 * by Gson.
 */
package com.obterel.yuerbao.time.edit.model;

import com.google.gson.annotations.SerializedName;

public class MomentEvent {

    @SerializedName("render_type")
    public int renderType;

    @SerializedName("event")
    public MomentAddFirstEvent event;

    @SerializedName("moment")
    public MomentInfo moment;

    /**
     * Moment fields parsed from "moment"; type is a raw code whose values are not interpreted
     * here.
     */
    public class MomentInfo {
        @SerializedName("moment_id")
        public int momentId;//帖子id

        @SerializedName("img")
        public String img;//帖子图片

        @SerializedName("event_name")
        public String eventName;

        @SerializedName("show_time")
        public String showTime;

        @SerializedName("content")
        public String content;//帖子描述

        @SerializedName("type")
        public int type;
    }
}
