/*
 * Model for one user in search results, filled by Gson from JSON and passed between components as
 * a Parcelable. writeToParcel and the Parcel constructor handle the same six fields in the same
 * order, and CREATOR rebuilds instances through that constructor. followType is changed after
 * loading, by the fragment's follow-event handler.
 */
package com.obterel.yuerbao.tool.tool.search.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class SearchUser implements Parcelable {

    public static ChangeQuickRedirect changeQuickRedirect;
    @SerializedName("uid")
    public int uid;
    @SerializedName("nick")
    public String nick;
    @SerializedName("avatar")
    public String avatar;
    @SerializedName("baby_age")
    public String babyAge;
    @SerializedName("fans_cnt")
    public String fansCount;
    /**
     * Overwritten in place by SearchResultUserFragment.onFollowEvent when this user's uid is among
     * the event's uids.
     */
    @SerializedName("follow_type")
    public int followType = 1;

    /**
     * Reads uid, nick, avatar, babyAge, fansCount and followType in exactly the order
     * writeToParcel writes them; reordering either side shifts every later field.
     */
    protected SearchUser(Parcel in) {
        uid = in.readInt();
        nick = in.readString();
        avatar = in.readString();
        babyAge = in.readString();
        fansCount = in.readString();
        followType = in.readInt();
    }

    /**
     * Parcelable entry point for rebuilding users; each method runs PatchProxy's version when
     * changeQuickRedirect is set and it supports the call, otherwise builds a user from the parcel
     * or an array of the given size.
     */
    public static final Creator<SearchUser> CREATOR = new Creator<SearchUser>() {
        @Override
        public SearchUser createFromParcel(Parcel in) {
            if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{in}, this, changeQuickRedirect, false, 4227)) {
                return (SearchUser) PatchProxy.accessDispatch(new Object[]{in}, this, changeQuickRedirect, false, 4227);
            } else {
                return new SearchUser(in);
            }
        }

        @Override
        public SearchUser[] newArray(int size) {
            if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{size}, this, changeQuickRedirect, false, 4228)) {
                return (SearchUser[]) PatchProxy.accessDispatch(new Object[]{size}, this, changeQuickRedirect, false, 4228);
            } else {
                return new SearchUser[size];
            }
        }
    };

    /**
     * 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{dest, flags}, this, changeQuickRedirect, false, 4229)) {
            PatchProxy.accessDispatchVoid(new Object[]{dest, flags}, this, changeQuickRedirect, false, 4229);
        } else {
            dest.writeInt(uid);
            dest.writeString(nick);
            dest.writeString(avatar);
            dest.writeString(babyAge);
            dest.writeString(fansCount);
            dest.writeInt(followType);
        }
    }
}
