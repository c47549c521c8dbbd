/*
 * Sets only the API method for a paged request whose result is parsed into SystemMessageItems.
 */
package com.obterel.yuerbao.message.request;

import com.obterel.yuerbao.message.model.SystemMessageItems;
import com.valsaro.android.loader.PageRequest;

public class GetSystemMessagesRequest extends PageRequest<SystemMessageItems> {

    public GetSystemMessagesRequest() {
        setApiMethod("yuerbao.user.message.list");
    }
}
