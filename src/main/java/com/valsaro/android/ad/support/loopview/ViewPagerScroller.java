package com.valsaro.android.ad.support.loopview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.Scroller;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.lang.reflect.Field;

/**
 * 自定义Scroller，用于ViewPager滚动
 */
public class ViewPagerScroller extends Scroller {
    /* 特殊说明：
     * duration 表示:通过自定义 Scroller 增加一个字段，用来增加变速时间。
     * 数字越小，速度越快，越大，速度越慢
    */
    private long duration = 1500L;

    public ViewPagerScroller(Context context) {
        super(context);
    }

    /**
     * Takes effect from the next scroll; the value is cast to int when used.
     */
    public void setDuration(long time) {
        duration = time;
    }

    /***
     * 调用 Scroller.startScroll 时，用 duration 替换系统的默认值。
     */
    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The requested duration is ignored, so every scroll, including flings and animated
        // setCurrentItem, takes this.duration.
        super.startScroll(startX, startY, dx, dy, (int) this.duration);
    }

    /***
     * 同上
     */
    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, (int) this.duration);
    }


    /**
     * Use reflection to replace viewPager's mScroller with ViewPagerScroller.
     *
     * @param viewPager viewPager to replace the original mScroller
     */
    public void replaceScroller(ViewPager viewPager) {
        try {
            // This depends on ViewPager's private field name. If the lookup fails, the exception
            // is only printed and the pager keeps its own scroller.
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            mScroller.set(viewPager, this);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
}
