/*
 * Builds the gateway call that fetches the message-center menu, with no parameters; the reply
 * parses as NewMessageMenus.
 */
package com.obterel.yuerbao.message.request;

import com.obterel.yuerbao.message.model.NewMessageMenus;
import com.valsaro.android.net.BaseApiRequest;

/**
 * The message-center menu (system, helper, activity ... entries).
 */
public class NewMessageMenuRequest extends BaseApiRequest<NewMessageMenus> {

    public NewMessageMenuRequest() {
        setApiMethod("yuerbao.user.message.menu.get");
    }
}
