package com.valsaro.android.share;

/**
 * Share params of a web page.
 */
public class ShareInfo extends ShareParams {
}
