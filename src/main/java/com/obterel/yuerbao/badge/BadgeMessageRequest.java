/*
 * API request for the message counts, answered as a raw String that BadgeManager parses into
 * BadgeMessage.
 */
package com.obterel.yuerbao.badge;

import com.obterel.yuerbao.account.AccountManager;
import com.obterel.yuerbao.account.model.UserInfo;
import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.android.utils.DesCipher;

public class BadgeMessageRequest extends BaseApiRequest<String> {
    public BadgeMessageRequest() {
        setBaseUrl("");
        setMethod("minebex.push.badge.message.get");
        buildCall();
        forceRefresh();
        setShowErrorToast(false);
        setHttpsMode(true);
        setSilent(true);
    }

    /**
     * Adds skey, the DES-encrypted user id, only for a user with a nonzero id; if encryption
     * throws, the request goes out without it. It runs in the constructor, so it uses the user
     * signed in when the request is built.
     */
    private BadgeMessageRequest buildCall() {
        UserInfo info = AccountManager.getInstance().getUserInfo();
        if (info != null && info.mUId != 0) {
            try {
                addQueryParam("skey", DesCipher.encryptDes(String.valueOf(info.mUId)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return this;
    }
}
