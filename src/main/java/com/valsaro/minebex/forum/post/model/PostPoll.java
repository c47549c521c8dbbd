/*
 * Gson-mapped poll state on a post. It holds the subject, selection mode, maximum choices, vote
 * totals, expiry and voted flags, and a list of options. Each option can compute the pixel width
 * of its result bar from its share of the total votes, scaled to three quarters of the screen
 * width.
 */
package com.valsaro.minebex.forum.post.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;
import com.valsaro.android.utils.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

public class PostPoll extends ApiError{

    @SerializedName("subject")
    public String mSubject;

    @SerializedName("multiple")
    public int mMultiple;

    @SerializedName("maxchoices")
    public int mMaxChioces;

    @SerializedName("vote_count")
    public String mVoteCnt;

    @SerializedName("options")
    public List<Option> mOptions;

    @SerializedName("has_expired")
    public int mHasExpired;

    @SerializedName("has_voted")
    public int mHasVoted;

    /**
     * Copies option names in list order into a new list. It needs mOptions to be non-null and adds
     * null for an option without a name.
     */
    public List<String> getOptionStrList() {
        List<String> result = new ArrayList<>();
        for (Option option : mOptions) {
            result.add(option.mOptionName);
        }
        return result;
    }

    /**
     * Inner class: each option holds its own vote count, voted flag, id and a local selection
     * state.
     */
    public class Option extends ApiError {
        @SerializedName("option")
        public String mOptionName;

        @SerializedName("vote_count")
        public String mVoteCnt;

        @SerializedName("has_voted")
        public int mHasVoted;

        @SerializedName("option_id")
        public int mOptionId;

        public boolean mSelected = false;

        /**
         * Both mVoteCnt and total must be numeric strings, or Integer.parseInt throws. A zero
         * count gives a fixed 8 dp stub. Otherwise the bar width is count / total times three
         * quarters of the screen width. For example, on a 1080 px screen the ratio is 810, and 30
         * of 120 votes gives 0.25 * 810 = 202 px.
         */
        public int getWidth(Context context, String total) {
            int width;
            if (Integer.parseInt(mVoteCnt) == 0) {
                width = AndroidUtils.dp2px(context, 8f);
            } else {
                int totalCount = Integer.parseInt(total);
                // The int multiply by 3 happens before the float divide. The result is a float, so
                // 1080 * 3 / 4.0f is exactly 810.0.
                float ratio = AndroidUtils.getScreenWidth(context) * 3 / 4.0f;
                width = (int) ((float) Integer.parseInt(mVoteCnt) / totalCount * ratio);
            }
            return width;
        }
    }

}
