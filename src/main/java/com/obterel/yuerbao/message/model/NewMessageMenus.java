/*
 * Gson response holding the menus array as a list of NewMessageMenu, which is null when the array
 * is absent.
 */
package com.obterel.yuerbao.message.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

import java.util.List;

public class NewMessageMenus extends ApiError {
    @SerializedName("menus")
    public List<NewMessageMenu> mMenus;

}
