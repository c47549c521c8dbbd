/*
 * Data for one bottom tab: static icon or Lottie pair, title, badge.
 */
package com.obterel.yuerbao.main.widget.bottombar;

import android.graphics.drawable.Drawable;

public class TabItem {
    public Drawable icon;
    public String[] lottieFiles;
    public String title;

    public String badgeText;
}
