package com.obterel.yuerbao.message.request;

import com.obterel.yuerbao.message.model.DynamicMessageItems;
import com.valsaro.android.loader.PageRequest;

/**
 * One page of the "xiaobao" dynamic messages of an account.
 */
public class DynamicMessageRequest extends PageRequest<DynamicMessageItems> {

    public DynamicMessageRequest(int accountId) {
        setApiMethod("yuerbao.user.message.get");
        addParam("account_id", accountId);
    }
}
