/*
 * Builds the request for the yuerbao.user.message.get API method, sending the given account id as
 * account_id and expecting DynamicMessageItems back.
 */
package com.obterel.yuerbao.message.request;

import com.obterel.yuerbao.message.model.DynamicMessageItems;
import com.valsaro.android.net.BaseApiRequest;

public class GetDynamicMessagesRequest extends BaseApiRequest<DynamicMessageItems> {
    public GetDynamicMessagesRequest(int accountId) {
        setApiMethod("yuerbao.user.message.get");
        addParam("account_id", accountId);
    }
}
