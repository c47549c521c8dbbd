/*
 * Page of system notices kept as separate unread_messages and read_messages lists. getList gives
 * the paging base one combined list, and the Parcel methods carry both lists through
 * SystemNotice.CREATOR.
 */
package com.obterel.yuerbao.message.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.loader.PageModel;
import com.valsaro.android.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class SystemNotices extends PageModel implements Parcelable {

    @SerializedName("unread_messages")
    public ArrayList<SystemNotice> mUnreadNoticeList;

    @SerializedName("read_messages")
    public ArrayList<SystemNotice> mReadNoticeList;

    /**
     * Reads the unread list, then the read list, the same order writeToParcel uses. A list written
     * as null is read back as null.
     */
    protected SystemNotices(Parcel in) {
        mUnreadNoticeList = in.createTypedArrayList(SystemNotice.CREATOR);
        mReadNoticeList = in.createTypedArrayList(SystemNotice.CREATOR);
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

    public static final Parcelable.Creator<SystemNotices> CREATOR = new Parcelable.Creator<SystemNotices>() {
        @Override
        public SystemNotices createFromParcel(Parcel in) {
            return new SystemNotices(in);
        }

        @Override
        public SystemNotices[] newArray(int size) {
            return new SystemNotices[size];
        }
    };


    /**
     * Builds a fresh list on each call with unread entries first, so reordering it leaves both
     * fields untouched, though the notices themselves are shared. Example: 0 unread and 4 read
     * give just the 4 read notices.
     */
    @Override
    public List getList() {
        ArrayList<SystemNotice> merge = new ArrayList<SystemNotice>();
        if (!CollectionUtils.isEmpty(mUnreadNoticeList)) {
            merge.addAll(mUnreadNoticeList);
        }
        if (!CollectionUtils.isEmpty(mReadNoticeList)) {
            merge.addAll(mReadNoticeList);
        }
        return merge;
    }
}
