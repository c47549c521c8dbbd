/*
 * One recommended group in the guide, with joined status from the server and a selection flag that
 * only the client sets.
 */
package com.valsaro.minebex.forum.post.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;

public class ForumGuideGroup extends ApiError{
    @SerializedName("name")
    public String mName;
    @SerializedName("group_id")
    public int mGroupId;
    @SerializedName("joined")
    public int mHasJoined;

    /**
     * When mHasJoined equals this value, the group counts as joined.
     */
    public static final int HAS_JOINED = 1;
    //是否选中
    public boolean mSelected;
}
