/*
 * API request for the short video add precheck that parses a ShortVideoPopupResult, with the error
 * toast turned off.
 */
package com.obterel.yuerbao.time.edit.request;

import com.obterel.yuerbao.time.edit.model.ShortVideoPopupResult;
import com.valsaro.android.net.BaseApiRequest;

public class ShortVideoPrecheckRequest extends BaseApiRequest<ShortVideoPopupResult> {

    public ShortVideoPrecheckRequest() {
        setRequestType(2147483646);
        setMethod("yuerbao.show.video.add.precheck");
        setShowErrorToast(false);
    }
}
