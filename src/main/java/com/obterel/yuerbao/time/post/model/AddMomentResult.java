/*
 * Extends the share result with the new moment id, red-pack feed data, welfare fields and reward
 * buttons returned when a moment is added.
 */
package com.obterel.yuerbao.time.post.model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AddMomentResult extends ActionMomentResult {

    @Expose
    @SerializedName("moment_id")
    public String mMomentId;

    @Expose
    @SerializedName("feed_data")
    public RedPackData mRedPackData;

    @SerializedName("welfare_state")
    public int welfare_state;

    @SerializedName("welfare_target_url")
    public String welfare_target_url;

    // 附加信息
    @SerializedName("extra_area")
    public List<RewardButton> mRewardButtons;

    /**
     * True exactly when welfare_target_url is non-null and non-empty; welfare_state is not
     * consulted.
     */
    public boolean needMomentPublishShowUserGuide() {
        if (!TextUtils.isEmpty(welfare_target_url)) {
            return true;
        }
        return false;
    }

    public static class AddMomentResultHolder {
        public AddMomentResult result;

        public AddMomentResultHolder(AddMomentResult result) {
            this.result = result;
        }
    }
}
