/*
 * Builds the paged gateway call for helper messages, adding no parameters of its own; results
 * parse as YuerHelperItems.
 */
package com.obterel.yuerbao.message.request;

import com.obterel.yuerbao.message.model.YuerHelperItems;
import com.valsaro.android.loader.PageRequest;

/**
 * One page of the parenting-helper messages.
 */
public class YuerHelperRequest extends PageRequest<YuerHelperItems> {

    public YuerHelperRequest() {
        setApiMethod("yuerbao.user.helper.message.list");
    }
}
