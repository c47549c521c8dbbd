/*
 * ViewPager that logs, at error level, each start and end of a fake drag before delegating to the
 * stock behaviour; drag listener registration passes straight through unchanged.
 */
package com.obterel.yuerbao.tool.home.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * Desc: 成长相册ViewPager
 */
public class GrowthGalleryViewPager extends ViewPager {
    public GrowthGalleryViewPager(Context context) {
        super(context);
    }

    public GrowthGalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean beginFakeDrag() {
        Log.e("alexdoe", "fffff beginFakeDrag");
        return super.beginFakeDrag();
    }

    @Override
    public void endFakeDrag() {
        Log.e("alexdoe", "fffff endFakeDrag");
        super.endFakeDrag();
    }

    @Override
    public void setOnDragListener(View.OnDragListener l) {
        super.setOnDragListener(l);
    }
}
