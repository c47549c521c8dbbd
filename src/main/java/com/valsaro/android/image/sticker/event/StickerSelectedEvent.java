/*
 * Carries the sticker a user tapped in StickerAdapter to EventBus subscribers such as
 * StickerListFragment.
 */
package com.valsaro.android.image.sticker.event;

import com.valsaro.android.image.sticker.model.Sticker;

@SuppressWarnings("unused")
public class StickerSelectedEvent {
    public Sticker sticker;

    public StickerSelectedEvent(Sticker sticker) {
        this.sticker = sticker;
    }
}
