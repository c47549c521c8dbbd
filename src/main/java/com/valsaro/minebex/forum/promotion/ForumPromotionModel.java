/*
 * Gson-mapped promotion activity with its id, name, start and end times in seconds, target link,
 * and a flag recording whether it was already shown. Equality and hash use only the activity id,
 * so list lookups match a refreshed server copy to its cached one. Ordering uses only the start
 * time, so sorting puts the earliest start first.
 */
package com.valsaro.minebex.forum.promotion;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

public class ForumPromotionModel extends ApiError implements Comparable<ForumPromotionModel> {
    @SerializedName("activity_id")
    public String mId;
    @SerializedName("name")
    public String mName;
    @SerializedName("start_time")
    public int mStartTime;// 开始时间，秒
    @SerializedName("end_time")
    public int mEndTime;// 结束时间，秒
    @SerializedName("target_url")
    public String mTargetUrl;

    @SerializedName("isShow")
    public boolean isShow;//是否已经显示通知给用户了

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mId == null) ? 0 : mId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ForumPromotionModel other = (ForumPromotionModel) obj;
        if (mId == null) {
            if (other.mId != null)
                return false;
        } else if (!TextUtils.equals(mId, other.mId))
            return false;
        return true;
    }

    @Override
    public int compareTo(ForumPromotionModel o) {
        // Compares with explicit branches rather than subtraction; for example, start times 100
        // and 200 give -1, and equal times give 0.
        return mStartTime > o.mStartTime ? 1 : (mStartTime < o.mStartTime ? -1 : 0);
    }
}
