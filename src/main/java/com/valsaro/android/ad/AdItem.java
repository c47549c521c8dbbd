/*
 * One ad entry read from JSON by Gson, plus a map of its raw string fields.
 */
package com.valsaro.android.ad;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * 广告对象
 */
public class AdItem {

    /**
     * Not annotated for Gson; AdManager fills it with every field of the entry as strings, so keys
     * outside the declared fields stay reachable.
     */
    public Map<String, String> keyAndValueMap;

    @Expose
    @SerializedName("img")
    public String img;

    @Expose
    @SerializedName("target")
    public String target;

    @Expose
    @SerializedName("desc")
    @Deprecated
    public String desc;

    @Expose
    @SerializedName("title")
    public String title;

    @Expose
    @SerializedName("begin")
    public long begin;

    @Expose
    @SerializedName("end")
    public long end;

    @Expose
    @SerializedName("ver")
    public String ver;

    @Expose
    @SerializedName("login")
    public int login;

    @Expose
    @SerializedName("e_name")
    public String eName;

    @Expose
    @SerializedName("data")
    public String data;

    @Expose
    @SerializedName("sid")
    public int sid;
    @Expose
    @SerializedName("rid")
    public int rid;
    @Expose
    @SerializedName("width")
    public int width;
    @Expose
    @SerializedName("height")
    public int height;

    @Override
    public String toString() {
        // Leaves out title, eName, sid, rid, width and height.
        return "AdItem{" +
                "img='" + img + '\'' +
                ", target='" + target + '\'' +
                ", desc='" + desc + '\'' +
                ", begin=" + begin +
                ", end=" + end +
                ", ver='" + ver + '\'' +
                ", login=" + login +
                ", data='" + data + '\'' +
                ", mKeyAndValueMap=" + keyAndValueMap +
                '}';
    }
}
