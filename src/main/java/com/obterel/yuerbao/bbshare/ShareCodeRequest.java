/*
 * Request that looks up a share code; ClipboardWatcher calls setCode to add the code parameter
 * before enqueue.
 */
package com.obterel.yuerbao.bbshare;

import com.valsaro.android.net.BaseApiRequest;

public class ShareCodeRequest extends BaseApiRequest<ShareCodeResponse> {
    public ShareCodeRequest() {
        setBaseUrl("");
        setMethod("minebex.module.pintuan.sharecode.get");
        setShowErrorToast(false);
        setRequestType(Integer.MAX_VALUE);
    }

    /**
     * Returns this so it can be chained.
     */
    public ShareCodeRequest setCode(String shareCode) {
        addParam("code", shareCode);
        return this;
    }
}
