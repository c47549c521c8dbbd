/*
 * Gson model for one page of shielded users. It holds the total count, the page number and page
 * size echoed back, and that page's IMShieldUser entries.
 */
package com.obterel.yuerbao.im.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

import java.util.List;

/**
 * 屏蔽用户请求结果对象
 *
 */

public class IMShieldUserList extends ApiError {

    @Expose
    @SerializedName("count")
    public int mCount;

    @Expose
    @SerializedName("page")
    public int mPage;

    @Expose
    @SerializedName("page_size")
    public int mPageSize;

    /**
     * Null if the key is absent; entries compare by uid only.
     */
    @Expose
    @SerializedName("shield_users")
    public List<IMShieldUser> mShieldUsers;
}
