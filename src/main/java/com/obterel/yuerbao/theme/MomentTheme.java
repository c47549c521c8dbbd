/*
 * Gson model of five moment-screen icon URLs. load turns each one into a drawable on the calling
 * thread through ThemeDrawableUtils.
 */
package com.obterel.yuerbao.theme;

import android.graphics.drawable.Drawable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MomentTheme {
    @Expose
    @SerializedName("invite_icon_url_new")
    public String inviteIconUrl;

    @Expose
    @SerializedName("publish_moment_icon_url_new")
    public String publishMomentIconUrl;

    @Expose
    @SerializedName("yingji_new_icon_url_new")
    public String yingjiIconUrl;

    @Expose
    @SerializedName("switch_baby_icon_url_new")
    public String switchBabyIconUrl;

    @Expose
    @SerializedName("huodong_icon_url_static_new")
    public String huodongIconUrl;

    /**
     * Transient, so Gson skips them; each stays null until load runs, and stays null afterwards if
     * its URL is empty or does not yield a bitmap.
     */
    public transient Drawable switchBabyIcon;
    public transient Drawable huodongIcon;
    public transient Drawable inviteIcon;
    public transient Drawable publishMomentIcon;
    public transient Drawable yingjiIcon;


    /**
     * Unlike BottomBarTheme, a missing icon does not fail the whole load; each field is simply
     * null and callers must check it.
     */
    public void load() {
        switchBabyIcon = ThemeDrawableUtils.loadDrawable(switchBabyIconUrl);
        huodongIcon = ThemeDrawableUtils.loadDrawable(huodongIconUrl);
        inviteIcon = ThemeDrawableUtils.loadDrawable(inviteIconUrl);
        publishMomentIcon = ThemeDrawableUtils.loadDrawable(publishMomentIconUrl);
        yingjiIcon = ThemeDrawableUtils.loadDrawable(yingjiIconUrl);
    }
}
