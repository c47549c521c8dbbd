/*
 * Both values are set once in the constructor and only read afterwards, since the class has no
 * setters.
 */
package com.obterel.yuerbao.time.emotion.model;

import android.graphics.Bitmap;

/**
 * GIF 的一帧：图片和它的显示时长（毫秒）。
 */
public class EmotionItem {
    private Bitmap bitmap;
    private int delay;

    public EmotionItem(Bitmap bitmap, int delay) {
        this.bitmap = bitmap;
        this.delay = delay;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getDelay() {
        return delay;
    }
}
