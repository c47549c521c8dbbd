/*
 * Gson-mapped, Parcelable recommendation card. mType chooses the card's purpose from the four
 * TYPE_ constants, and the card holds a title, a subtitle, a width and height, and its template
 * items. It extends ApiError, but writeToParcel writes only the fields declared here, so inherited
 * values are not carried through a parcel. The parcel constructor reads the seven fields in the
 * same order they are written.
 */
package com.obterel.yuerbao.time.smartalbum.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.net.model.ApiError;
import com.valsaro.android.utils.CollectionUtils;

import java.util.List;

public class PictureRecommend extends ApiError implements Parcelable {
    public static final int TYPE_ALBUM = 1;//相册
    public static final int TYPE_PUZZLE = 2;//拼图
    public static final int TYPE_STICKER = 3;//贴图
    public static final int TYPE_EMOTION = 4;//表情

    @SerializedName("smart_id")
    public int mSmartId;

    /**
     * type 表示卡片的用途，目前包括以下几种分类
     * 1-相册 2-拼图 3-贴图 4-情绪
     */
    @SerializedName("type")
    public int mType;

    @SerializedName("title")
    public String mTitle;

    @SerializedName("sub_title")
    public String mSubTitle;

    /**
     * Card width and height as integers from JSON, parcelled right after the subtitle.
     */
    @SerializedName("width")
    public int mWidth;

    @SerializedName("height")
    public int mHeight;

    /**
     * Each template item is parcelled with PicTemplateItem's own rules, so their targets and
     * localKey fields are dropped.
     */
    @SerializedName("sub_items")
    public List<PicTemplateItem> mPicTemplateItems;

    protected PictureRecommend(Parcel in) {
        mSmartId = in.readInt();
        mType = in.readInt();
        mTitle = in.readString();
        mSubTitle = in.readString();
        mWidth = in.readInt();
        mHeight = in.readInt();
        mPicTemplateItems = in.createTypedArrayList(PicTemplateItem.CREATOR);
    }

    /**
     * Returns the first template item without any further validity check, or null when
     * CollectionUtils.isEmpty reports the list empty.
     */
    public PicTemplateItem getTopValidTemplate(){
        if(!CollectionUtils.isEmpty(mPicTemplateItems)){
            return mPicTemplateItems.get(0);
        }else {
            return null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mSmartId);
        dest.writeInt(mType);
        dest.writeString(mTitle);
        dest.writeString(mSubTitle);
        dest.writeInt(mWidth);
        dest.writeInt(mHeight);
        // A null template list is written as null and read back as null by createTypedArrayList.
        dest.writeTypedList(mPicTemplateItems);
    }

    public static final Creator<PictureRecommend> CREATOR = new Creator<PictureRecommend>() {
        @Override
        public PictureRecommend createFromParcel(Parcel source) {
            return new PictureRecommend(source);
        }

        @Override
        public PictureRecommend[] newArray(int size) {
            return new PictureRecommend[size];
        }
    };
}
