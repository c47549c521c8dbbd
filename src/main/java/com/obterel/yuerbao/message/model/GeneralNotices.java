/*
 * Page of notices that the server splits into unread_notices and read_notices, plus a new-flag, a
 * target URL, bubble texts, tab entries and a fan count. getList joins the two lists for the
 * paging base. The Parcel methods carry only those two lists, so the other fields read back at
 * their Java defaults after unparceling.
 */
package com.obterel.yuerbao.message.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.loader.PageModel;
import com.valsaro.android.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class GeneralNotices extends PageModel implements Parcelable {


    @SerializedName("unread_notices")
    public ArrayList<GeneralNotice> mUnreadNoticeList;

    @SerializedName("read_notices")
    public ArrayList<GeneralNotice> mReadNoticeList;
    @SerializedName("is_new")
    public boolean mIsNew;
    @SerializedName("target_url")
    public String mTargetUrl;
    @SerializedName("bubble")
    public BubbleInfo mBubble;

    @SerializedName("tabs")
    public ArrayList<TabItem> mTabs;

    @SerializedName("fans_count")
    public int mFansCount;

    /**
     * The order must match writeToParcel: the unread list first, then the read list. A list
     * written as null comes back as null.
     */
    protected GeneralNotices(Parcel in) {
        mUnreadNoticeList = in.createTypedArrayList(GeneralNotice.CREATOR);
        mReadNoticeList = in.createTypedArrayList(GeneralNotice.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(mUnreadNoticeList);
        dest.writeTypedList(mReadNoticeList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<GeneralNotices> CREATOR = new Parcelable.Creator<GeneralNotices>() {
        @Override
        public GeneralNotices createFromParcel(Parcel in) {
            return new GeneralNotices(in);
        }

        @Override
        public GeneralNotices[] newArray(int size) {
            return new GeneralNotices[size];
        }
    };


    /**
     * Returns a new list with the unread notices before the read ones, skipping any list that
     * CollectionUtils.isEmpty flags. Example: 2 unread and 3 read give 5 items, with the unread
     * ones at positions 0 and 1.
     */
    @Override
    public List getList() {
        ArrayList<GeneralNotice> merge = new ArrayList<GeneralNotice>();
        if (!CollectionUtils.isEmpty(mUnreadNoticeList)) {
            merge.addAll(mUnreadNoticeList);
        }
        if (!CollectionUtils.isEmpty(mReadNoticeList)) {
            merge.addAll(mReadNoticeList);
        }
        return merge;
    }


    /**
     * Gson-mapped bubble_txt, invite_txt and reward_url strings of the bubble object.
     */
    public static class BubbleInfo {
        @SerializedName("bubble_txt")
        public String bubbleText;
        @SerializedName("invite_txt")
        public String inviteText;
        @SerializedName("reward_url")
        public String rewardUrl;
    }
}
