/*
 * Wraps a single chosen Sticker in one object, held in a public field set by the constructor.
 */
package com.valsaro.android.filter.sticker.event;

import com.valsaro.android.filter.sticker.model.Sticker;

/**
 * 贴纸选择事件
 */

public class StickerChooseEvent {
    public Sticker mChosenSticker;

    public StickerChooseEvent(Sticker sticker) {
        this.mChosenSticker = sticker;
    }

}
