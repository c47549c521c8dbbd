/*
 * Builds the gateway call that deletes one message-center menu entry, sending its id as menu_id;
 * the reply parses as CommonResult.
 */
package com.obterel.yuerbao.message.request;

import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.android.net.model.CommonResult;

/**
 * Removes an entry of the message-center menu.
 */
public class DeleteMessageRequest extends BaseApiRequest<CommonResult> {

    public DeleteMessageRequest(int menuId) {
        setApiMethod("yuerbao.user.message.menu.delete");
        addParam("menu_id", menuId);
    }
}
