/*
 * Entry of the message menu, in one of two forms. It is either a Gson-mapped menu with an id,
 * names, an icon, a url and an unread count, or an ad wrapper made by the two-argument constructor
 * with one of the MENU_TYPE values.
 */
package com.obterel.yuerbao.message.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.ad.AdItem;
import com.valsaro.android.analyse.model.BaseAnalyseModel;

public class NewMessageMenu  extends BaseAnalyseModel {
    public static final int MENU_TYPE_MENU = 0;
    public static final int MENU_TYPE_ADS_DIVIDER = 1;
    public static final int MENU_TYPE_ADS = 2;

    @SerializedName("menu_id")
    public int mId;

    @SerializedName("type_name")
    public String mTypeName;

    @SerializedName("name")
    public String mName;

    @SerializedName("icon")
    public String mImage;

    @SerializedName("url")
    public String mUrl;

    @SerializedName("unread_cnt")
    public int mUnReadCount;

    public int mImageResId;
    public AdItem mHBAd;
    public int mType;

    public NewMessageMenu() {}

    public NewMessageMenu(AdItem adItem, int type) {
        mHBAd = adItem;
        mType = type;
    }

    /**
     * Identity rests on mId alone, matching hashCode, so two entries with the same menu_id are
     * equal whatever their counts or type. Ad wrappers keep mId at 0 and so all compare equal to
     * each other.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NewMessageMenu menu = (NewMessageMenu) o;

        return mId == menu.mId;

    }

    @Override
    public int hashCode() {
        return mId;
    }
}
