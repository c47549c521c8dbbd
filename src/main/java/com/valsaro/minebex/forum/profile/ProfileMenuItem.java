/*
 * Gson-mapped menu entry pairing a menu_id with its display text.
 */
package com.valsaro.minebex.forum.profile;

import com.google.gson.annotations.SerializedName;

public class ProfileMenuItem {
    @SerializedName("menu_id")
    public String menuId;

    @SerializedName("text")
    public String text;
}
