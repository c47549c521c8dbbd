/*
 * User search hit filled by Gson from JSON and made Parcelable: writeToParcel writes six fields,
 * and the CREATOR rebuilds an instance through the Parcel constructor, which reads them back in
 * the same order.
 */
package com.obterel.yuerbao.tool.search.model;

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
     * The Parcel constructor overwrites this initial value of 1 with whatever was parceled.
     */
    @SerializedName("follow_type")
    public int followType = 1;

    /**
     * Reads fields in exactly the order writeToParcel writes them (int, four strings, int);
     * reordering either side would shift every later value into the wrong field.
     */
    public SearchUser(Parcel in) {
        uid = in.readInt();
        nick = in.readString();
        avatar = in.readString();
        babyAge = in.readString();
        fansCount = in.readString();
        followType = in.readInt();
    }

    public static final Parcelable.Creator<SearchUser> CREATOR = new Parcelable.Creator<SearchUser>() {
        public static ChangeQuickRedirect changeQuickRedirect;

        // Delegates to the Parcel constructor unless a patch for this method is installed.
        @Override
        public SearchUser createFromParcel(Parcel in) {
            if (PatchProxy.isSupport(new Object[]{in}, this, changeQuickRedirect, false, 7914,
                    new Class[]{Parcel.class}, SearchUser.class)) {
                return (SearchUser) PatchProxy.accessDispatch(new Object[]{in}, this, changeQuickRedirect,
                        false, 7914, new Class[]{Parcel.class}, SearchUser.class);
            }
            return new SearchUser(in);
        }

        @Override
        public SearchUser[] newArray(int size) {
            return new SearchUser[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Boxing flags into an Integer lets it travel in the patch argument array; without a patch the
     * six fields are written below in constructor order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (PatchProxy.isSupport(new Object[]{dest, new Integer(flags)}, this, changeQuickRedirect, false, 7915,
                new Class[]{Parcel.class, int.class}, void.class)) {
            PatchProxy.accessDispatch(new Object[]{dest, new Integer(flags)}, this, changeQuickRedirect, false, 7915,
                    new Class[]{Parcel.class, int.class}, void.class);
            return;
        }
        dest.writeInt(uid);
        dest.writeString(nick);
        dest.writeString(avatar);
        dest.writeString(babyAge);
        dest.writeString(fansCount);
        dest.writeInt(followType);
    }
}
