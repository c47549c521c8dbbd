/*
 * Gson model of a reward response: the ApiError fields plus red-pack feed data and reward buttons,
 * read from feed_data and extra_area.
 */
package com.obterel.yuerbao.time.post.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

import java.util.List;

public class AddMomentRewardResult extends ApiError {
    // 附加信息
    @SerializedName("feed_data")
    public RedPackData mRedPackData;

    // 附加信息
    @SerializedName("extra_area")
    public List<RewardButton> mRewardButtons;
}
