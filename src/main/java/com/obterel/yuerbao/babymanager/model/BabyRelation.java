package com.obterel.yuerbao.babymanager.model;

import com.google.gson.annotations.SerializedName;

/**
 * A relation to a baby (2 mother, 3 father, ...), as a choice in a list.
 */
public class BabyRelation {

    @SerializedName("relation")
    public int type;

    @SerializedName("name")
    public String name;

    @SerializedName("chosen")
    public boolean chosen;
}
