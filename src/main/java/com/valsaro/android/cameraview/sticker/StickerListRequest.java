/*
 * Paged request for the sticker list, decoded into StickerListResult; StickerDialog sets a cache
 * time on it before enqueueing.
 */
package com.valsaro.android.cameraview.sticker;

import com.valsaro.android.loader.PageRequest;

public class StickerListRequest extends PageRequest<StickerListResult> {

    public StickerListRequest() {
        setRequestType(2147483646);
        setMethod("yuerbao.time.stick.dynamic.list");
    }
}
