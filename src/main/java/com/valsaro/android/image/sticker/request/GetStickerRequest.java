/*
 * Request for sticker data whose JSON reply is parsed into GetStickerResult. The constructor fixes
 * the API method name and the request type.
 */
package com.valsaro.android.image.sticker.request;

import com.valsaro.android.image.sticker.model.GetStickerResult;
import com.valsaro.android.net.BaseApiRequest;

/**
 * 获取贴纸信息
 */
public class GetStickerRequest extends BaseApiRequest<GetStickerResult> {
    public GetStickerRequest() {
        setMethod("yuerbao.time.sticker.get");
        setRequestType(Integer.MAX_VALUE);
    }

    /**
     * Sends sticker_cid so the reply concerns one category, and returns this so calls can be
     * chained.
     */
    public GetStickerRequest setStickerCategoryId(int stickerCategoryId) {
        addParam("sticker_cid", stickerCategoryId);
        return this;
    }
}
