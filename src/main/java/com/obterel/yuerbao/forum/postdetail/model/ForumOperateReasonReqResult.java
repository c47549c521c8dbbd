/*
 * Maps a reasons response into a list of OperationReason entries, each with a numeric id and text.
 */
package com.obterel.yuerbao.forum.postdetail.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.netlibrary.model.BaseModel;

import java.util.List;

/**
 * 操作理由获取接口
 */
public class ForumOperateReasonReqResult extends BaseModel {

    @SerializedName("reasons")
    public List<OperationReason> mReasonList;

}
