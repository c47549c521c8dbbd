package com.obterel.yuerbao.im.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

import java.util.List;

/**
 * 获取IM联系人信息的返回结果[一个-多个]
 *
 */
public class C2CContactList extends ApiError {

    /**
     * 联系人列表
     */
    @Expose
    @SerializedName("users")
    public List<C2CContact> mUsers;
}
