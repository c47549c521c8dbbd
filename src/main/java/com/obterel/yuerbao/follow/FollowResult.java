/*
 * Response for FollowRequest: the ApiError fields plus the new state read from follow_type, whose
 * field starts as STATE_FOLLOWING.
 */
package com.obterel.yuerbao.follow;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

/**
 * 关注接口结果
 */
public class FollowResult extends ApiError {
    @SerializedName("follow_type")
    public int followState = FollowButton.STATE_FOLLOWING;
}
