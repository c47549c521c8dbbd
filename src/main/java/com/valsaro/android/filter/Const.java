/*
 * Holds the Filter bundle name and four route strings in the yb/ form also used by
 * VideoRecordActivity's Router path.
 */
package com.valsaro.android.filter;

public class Const {
    public static final String BUNDLE_NAME = "Filter";
    public static final String BB_BASE_EDIT_IMAGE = "yb/base/image_edit";
    public static final String BB_TIME_STICKER_HOME = "yb/time/sticker_home";
    public static final String BB_TIME_STICKER_DETAIL = "yb/time/sticker_detail";
    public static final String BB_TIME_STICKER_EDIT = "yb/time/sticker_edit";
}
