/*
 * An empty marker type with no fields; only its type carries meaning.
 */
package com.valsaro.android.filter.sticker.event;

/**
 * 关闭贴纸主页面
 * */
public class CloseStickerHomeActivityEvent {

    public CloseStickerHomeActivityEvent() {
    }
}
