/*
 * Declares the API request that fetches the event list, sending method "yuerbao.time.event.get"
 * and parsing the reply into MomentEvents.
 */
package com.obterel.yuerbao.tool.time.edit.request;

import com.obterel.yuerbao.tool.time.edit.model.MomentEvents;
import com.valsaro.android.frame.BaseApiRequest;

/**
 * 获取事件列表接口
 */
public class MomentEventGetRequest extends BaseApiRequest<MomentEvents> {

	public MomentEventGetRequest() {
		setMethod("yuerbao.time.event.get");
	}
}
