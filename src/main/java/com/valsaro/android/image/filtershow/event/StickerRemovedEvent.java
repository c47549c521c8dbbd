package com.valsaro.android.image.filtershow.event;

import com.valsaro.android.image.sticker.model.Sticker;

/** A sticker the user deleted from the overlay. */
public class StickerRemovedEvent {
    public final Sticker sticker;

    public StickerRemovedEvent(Sticker sticker) {
        this.sticker = sticker;
    }
}
