/*
 * Builds the POST request for the time-record home feed with a fixed limit of 20. Callers chain
 * setters that add the baby id, record time and feed type as body params.
 */
package com.obterel.yuerbao.tool.time.home.request;

import com.obterel.yuerbao.tool.time.home.model.TimeRecordResult;
import com.valsaro.android.frame.BaseApiRequest;
import com.valsaro.android.netlibrary.HBNetRequest;

public class TimeRecordHomeRequest extends BaseApiRequest<TimeRecordResult> {

	public TimeRecordHomeRequest() {
		setMethod("yuerbao.time.home.get");
		// Fixed at 20; the empty paging overrides below never change it.
		addBodyParam("limit", 20);
		setRequestType(HBNetRequest.RequestType.POST);
	}

	public TimeRecordHomeRequest setBabyId(long babyId) {
		addBodyParam("bid", babyId);
		return this;
	}

	/**
	 * Adds the record time as "gmt_record"; this and the other setters return this for chaining.
	 */
	public TimeRecordHomeRequest setRecordTime(long time) {
		addBodyParam("gmt_record", time);
		return this;
	}

	public TimeRecordHomeRequest setFeedType(int type) {
		addBodyParam("feed_type", type);
		return this;
	}

	/**
	 * Left empty, so page and page size from the paging framework never reach the request body.
	 */
	@Override
	public void setPage(int i) {

	}

	@Override
	public void setPageSize(int i) {

	}
}
