package com.obterel.yuerbao.keyboard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The panel that takes the keyboard's place (emoji, pictures, more actions). It opens at the
 * keyboard's height unless told to ignore it.
 */
public class SwitchPanelFrameLayout extends FrameLayout {

    private boolean ignoreRecommendHeight;

    public SwitchPanelFrameLayout(Context context) {
        super(context);
    }

    public SwitchPanelFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIgnoreRecommendHeight(boolean ignoreRecommendHeight) {
        this.ignoreRecommendHeight = ignoreRecommendHeight;
    }

    public boolean isIgnoreRecommendHeight() {
        return ignoreRecommendHeight;
    }
}
