/*
 * Builds the request for the reminder-list API method named in the constructor, typed to
 * RemindManageItems results.
 */
package com.obterel.yuerbao.tool.tool.remind.request;

import com.obterel.yuerbao.tool.tool.remind.model.RemindManageItems;
import com.valsaro.android.frame.BaseApiRequest;

/**
 * 提醒列表
 */
public class RemindListRequest extends BaseApiRequest<RemindManageItems> {

    public RemindListRequest() {
        setApiMethod("yuerbao.tool.reminder.list");
    }
}
