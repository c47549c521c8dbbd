/*
 * API request that fetches the reminder list, deserialized into RemindManageItems; it sends no
 * parameters.
 */
package com.obterel.yuerbao.tool.remind.request;

import com.obterel.yuerbao.tool.remind.model.RemindManageItems;
import com.valsaro.android.net.BaseApiRequest;

public class RemindListRequest extends BaseApiRequest<RemindManageItems> {

    public RemindListRequest() {
        setMethod("yuerbao.tool.reminder.list");
    }
}
