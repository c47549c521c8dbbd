/*
 * Gson model of one antenatal care detail, holding its name, description, date, flags, a switch
 * status read through isSwitchOn, and the list of intro sections.
 */
package com.obterel.yuerbao.tool.antenatal.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AntenatalDetail {
    @SerializedName("name")
    public String name;
    @SerializedName("desc")
    public String desc;
    @SerializedName("date")
    public String date;
    @SerializedName("done")
    public boolean done;
    @SerializedName("disable")
    public boolean disabled;
    @SerializedName("switch_status")
    public int switchStatus;

    /**
     * Only the value 1 counts as on; 0 and every other number read as off.
     */
    public boolean isSwitchOn() {
        return switchStatus == 1;
    }

    @SerializedName("intro")
    public ArrayList<IntroItem> intro;

    public class IntroItem {
        @SerializedName("text")
        public String text;
        @SerializedName("title")
        public String title;
    }


}
