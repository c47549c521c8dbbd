package com.valsaro.android.image.filtershow.views.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;

/**
 * A sticker picture. On the editing overlay it carries its shadow; drawn into the saved image
 * (setShowControls(false)) it is the bare picture.
 */
public class StickerDrawable extends BlurShadowDrawable {

    public StickerDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    public void setShowControls(boolean showControls) {
        setShadowEnabled(showControls);
    }

    public float getCurrentWidth() {
        return getWidth();
    }

    public float getCurrentHeight() {
        return getHeight();
    }
}
