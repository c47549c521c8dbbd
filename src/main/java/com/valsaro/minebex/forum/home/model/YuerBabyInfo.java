/*
 * Holds one baby's profile as parsed by Gson: avatar, name, gender, weight and height strings, the
 * bid id and a chosen flag. It also carries the yuchanqi_day and life_cycle strings and the baby's
 * home feed groups. It implements Serializable, so Java serialization can write it.
 */
package com.valsaro.minebex.forum.home.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class YuerBabyInfo implements Serializable {

    public static final int NOT_BORN_BABY = 3;

    @SerializedName("avatar")
    public String avatar;

    @SerializedName("baby_name")
    public String baby_name;

    @SerializedName("baby_gender")
    public int baby_gender;

    @SerializedName("tz")
    public String weight;

    @SerializedName("bid")
    public long bid;

    @SerializedName("sg")
    public String height;

    @SerializedName("chosen")
    public boolean chosen;

    @SerializedName("yuchanqi_day")
    public String yuchanqi_day;

    @SerializedName("life_cycle")
    public String life_cycle;

    @SerializedName("groups")
    public ArrayList<YuerHomeItem> mGroups;

}
