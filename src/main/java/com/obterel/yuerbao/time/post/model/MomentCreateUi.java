/*
 * Gson model of the ui_moment_create list, where each entry holds a name and an image URL read
 * from name and img.
 */
package com.obterel.yuerbao.time.post.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MomentCreateUi {

    @SerializedName("ui_moment_create")
    public ArrayList<MomentCreateItem> momentCreates;

    public class MomentCreateItem {
        @SerializedName("name")
        public String name;
        @SerializedName("img")
        public String imageUrl;
    }
}
