/*
 * Gson page of interaction notices read from the notices array. getList returns that same list,
 * which is null if the array was absent.
 */
package com.obterel.yuerbao.message.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.loader.PageModel;

import java.util.List;

public class CommentLikeItems extends PageModel {
    @Expose
    @SerializedName("notices")
    public List<CommentLikeItem> mNoticeList;

    @Override
    public List getList() {
        return mNoticeList;
    }
}
