/*
 * Maps the reasons list of an operation-reason response; the list is null when reasons is absent.
 */
package com.valsaro.minebex.forum.post.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

import java.util.List;

public class ForumOperateReasonReqResult extends ApiError{
    @SerializedName("reasons")
    public List<OperationReason> mReasonList;
}
