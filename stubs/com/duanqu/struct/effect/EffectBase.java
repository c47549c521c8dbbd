/* Stand-in for the Qupai recorder SDK (not served): an effect (picture, sticker, filter) put over the preview: its
 * file and the id the renderer knows it by. */
package com.duanqu.struct.effect;

public class EffectBase {
    private static int lastResId;

    private final int resId = ++lastResId;
    private String path;

    public int getResId() {
        return resId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
