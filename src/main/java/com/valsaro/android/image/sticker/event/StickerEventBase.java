/*
 * Declares an empty event type with no fields or methods.
 */
package com.valsaro.android.image.sticker.event;

@SuppressWarnings("unused")
public class StickerEventBase {
}
