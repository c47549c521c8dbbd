package com.valsaro.android.share;

/**
 * Share params of a content item, whose image is given as img.
 */
public class ShareContent extends ShareParams {
    public String img;
}
