/*
 * Collects image URLs in two separate lists, relative and absolute, filled through the add
 * methods, and parcels both lists in that order.
 */
package com.obterel.yuerbao.forum.sendpost.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.valsaro.android.netlibrary.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class SendPicResult extends BaseModel implements Parcelable {
    /**
     * Both lists start empty instead of null, so the add methods can append without a null check.
     */
    public List<String> mRelativeUrl = new ArrayList<>();
    public List<String> mAbsoluteUrl = new ArrayList<>();

    public void addRelativeUrl(String relativeUrl) {
        mRelativeUrl.add(relativeUrl);
    }

    public void addAbsoluteUrl(String absoluteUrl) {
        mAbsoluteUrl.add(absoluteUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(this.mRelativeUrl);
        dest.writeStringList(this.mAbsoluteUrl);
    }

    public SendPicResult() {
    }

    /**
     * Replaces both initialized lists with those read from the parcel, in the
     * relative-then-absolute order writeToParcel uses.
     */
    protected SendPicResult(Parcel in) {
        this.mRelativeUrl = in.createStringArrayList();
        this.mAbsoluteUrl = in.createStringArrayList();
    }

    public static final Creator<SendPicResult> CREATOR = new Creator<SendPicResult>() {
        @Override
        public SendPicResult createFromParcel(Parcel source) {
            return new SendPicResult(source);
        }

        @Override
        public SendPicResult[] newArray(int size) {
            return new SendPicResult[size];
        }
    };
}
