/*
 * Wraps the record detail reply, whose "feed_item" object is parsed into one TimeRecordFeed.
 */
package com.obterel.yuerbao.tool.time.home.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.android.netlibrary.model.BaseModel;

/**
 * 记录的详情
 */

public class TimeRecordDetail extends BaseModel {

	@SerializedName("feed_item")
	public TimeRecordFeed mRecodItem;

}
