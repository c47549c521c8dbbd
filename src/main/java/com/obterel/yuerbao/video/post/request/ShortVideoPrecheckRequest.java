/*
 * Builds the precheck call yuerbao.show.video.add.precheck, parsed into ShortVideoPopupResult,
 * with error toasts turned off.
 */
package com.obterel.yuerbao.video.post.request;

import com.obterel.yuerbao.video.post.model.ShortVideoPopupResult;
import com.valsaro.android.net.BaseApiRequest;

public class ShortVideoPrecheckRequest extends BaseApiRequest<ShortVideoPopupResult> {

    public ShortVideoPrecheckRequest() {
        setRequestType(2147483646);
        setMethod("yuerbao.show.video.add.precheck");
        setShowErrorToast(false);
    }

}
