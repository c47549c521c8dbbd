/*
 * Holder for a background image id and a hint text, both set by the constructor.
 */
package com.obterel.yuerbao.tool.time.home.model;

public class MomentEmpty {
    public int mBgImgSrcId;
    public String mHint;

    public MomentEmpty(int bgImagSrcId, String hint) {
        mBgImgSrcId = bgImagSrcId;
        mHint = hint;
    }
}
