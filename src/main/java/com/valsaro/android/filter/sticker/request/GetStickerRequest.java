/*
 * Builds the API request whose response is parsed into GetStickerResult; the constructor fixes the
 * API method name and request type, and setStickerCategoryId can narrow it to one category.
 */
package com.valsaro.android.filter.sticker.request;

import com.valsaro.android.filter.sticker.model.GetStickerResult;
import com.valsaro.android.net.BaseApiRequest;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class GetStickerRequest extends BaseApiRequest<GetStickerResult> {
    public static ChangeQuickRedirect changeQuickRedirect;

    public GetStickerRequest() {
        setApiMethod("yuerbao.time.sticker.get");
        setRequestType(Integer.MAX_VALUE);
    }

    public GetStickerRequest setStickerCategoryId(int stickerCategoryId) {
        if (PatchProxy.isSupport(new Object[]{stickerCategoryId}, this, changeQuickRedirect, false, 241, new Class[]{int.class}, GetStickerRequest.class)) {
            return (GetStickerRequest) PatchProxy.accessDispatch(new Object[]{stickerCategoryId}, this, changeQuickRedirect, false, 241, new Class[]{int.class}, GetStickerRequest.class);
        } else {
            // Sent as "sticker_cid", the key StickerCategory uses for its id; returning this
            // allows chaining right after construction.
            addParam("sticker_cid", stickerCategoryId);
            return this;
        }
    }
}
