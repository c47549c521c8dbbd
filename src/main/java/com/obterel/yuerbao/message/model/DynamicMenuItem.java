/*
 * One message menu entry. Gson fills the server fields from the snake_case keys, and the
 * three-argument constructor builds a local entry from an int icon, a title and a menu type such
 * as MENU_TYPE_COMMENT.
 */
package com.obterel.yuerbao.message.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.netlibrary.model.BaseModel;

public class DynamicMenuItem extends BaseModel {
    public static final int MENU_TYPE_COMMENT = 2;
    public static final int MENU_TYPE_LIKE = 3;
    public static final int MENU_TYPE_SYSTEM = 4;

    /**
     * These two fields carry no SerializedName key and are set by the three-argument constructor.
     */
    public int localMenuIcon;
    public String localMenuTitle;

    @SerializedName("menu_icon")
    public String menu_icon;
    @SerializedName("menu_name")
    public String menu_name;
    @SerializedName("last_message")
    public String last_message;
    @SerializedName("gmt_last_message")
    public long gmt_last_message;
    @SerializedName("menu_type")
    public int menu_type;

    /**
     * Gson can build entries through this no-argument constructor and then fill the annotated
     * fields.
     */
    public DynamicMenuItem() {}

    public DynamicMenuItem(int localMenuIcon, String localMenuTitle, int menu_type) {
        this.localMenuIcon = localMenuIcon;
        this.localMenuTitle = localMenuTitle;
        this.menu_type = menu_type;
    }
}
