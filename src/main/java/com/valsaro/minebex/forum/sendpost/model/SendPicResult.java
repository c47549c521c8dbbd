/*
 * Collects the addresses of uploaded pictures in two lists, relative and absolute, filled one
 * entry at a time through the add methods and carried between components as a Parcelable.
 */
package com.valsaro.minebex.forum.sendpost.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.valsaro.android.net.model.ApiError;

import java.util.ArrayList;
import java.util.List;

public class SendPicResult extends ApiError implements Parcelable {

	/**
	 * Both lists start empty, so the add methods work on a fresh instance without null checks.
	 */
	public List<String> mRelativeUrl = new ArrayList<>();

	public List<String> mAbsoluteUrl = new ArrayList<>();

	public void addRelativeUrl(String url) {
		mRelativeUrl.add(url);
	}

	public void addAbsoluteUrl(String url) {
		mAbsoluteUrl.add(url);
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

	protected SendPicResult(Parcel in) {
		// Reads the lists in the order writeToParcel wrote them, and the parcelled copies replace
		// the initial empty lists.
		this.mRelativeUrl = in.createStringArrayList();
		this.mAbsoluteUrl = in.createStringArrayList();
	}

	public static final Parcelable.Creator<SendPicResult> CREATOR = new Parcelable
			.Creator<SendPicResult>() {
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
