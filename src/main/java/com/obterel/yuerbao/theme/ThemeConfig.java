/*
 * Root Gson model of the theme JSON, holding the per-screen themes and the time window in which
 * they apply.
 */
package com.obterel.yuerbao.theme;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ThemeConfig {
    @Expose
    @SerializedName("moment_theme")
    public MomentTheme momentTheme;

    @Expose
    @SerializedName("bottom_bar_theme")
    public BottomBarTheme bottomBarTheme;

    @Expose
    @SerializedName("forum_theme")
    public ForumTheme forumTheme;

    @Expose
    @SerializedName("mine_theme")
    public MineTheme mineTheme;

    /**
     * Both bounds are compared with System.currentTimeMillis and are inclusive.
     */
    @Expose
    @SerializedName("stat_time")
    public long statTime;

    @Expose
    @SerializedName("end_time")
    public long endTime;

    /**
     * Only the moment and bottom bar themes have drawables to fetch; the forum and mine themes
     * hold only URLs.
     */
    public void load() {
        if (momentTheme != null) {
            momentTheme.load();
        }
        if (bottomBarTheme != null) {
            bottomBarTheme.load();
        }
    }
}
