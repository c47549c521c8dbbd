/*
 * Builds an ad carousel on top of LoopView. initView places either an inflated custom layout or a
 * built default layout into this view, and stores its pager and dot container in the inherited
 * viewPager and dotsLayout fields. createAdapter feeds the inherited items list to an
 * ImagePagerAdapter bound to that pager. updateDots fills the dot container by mode: one ImageView
 * per item in mode 1, or one inflated indicator in mode 2. The page listener maps each raw pager
 * position back to an item index to move the selected dot, notify the indicator listener, refresh
 * the title and fire first- and last-page callbacks.
 */
package com.valsaro.android.ad.support.loopview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valsaro.android.adloader.R;

/**
 * 可自定义布局的广告LoopView
 */
public class AdsLoopView extends LoopView {

    public AdsLoopView(Context context) {
        this(context, null);
    }

    public AdsLoopView(Context context, AttributeSet attrs) {
        // Delegates with -1 as the loop_indicator argument, which the three-argument constructor
        // passes straight to LoopView.
        this(context, attrs, -1);
    }

    public AdsLoopView(Context context, AttributeSet attrs, int loop_indicator) {
        super(context, attrs, loop_indicator);
    }

    /**
     * 自定义布局模式，设置自定义布局
     * 必须加在 initView 之前
     */
    public void setLoopLayout(int loopLayout) {
        this.loopLayout = loopLayout;
    }

    /**
     * Inflate layout,find views and add to parent view
     *
     * 如果设置了自定义布局，必须在初始化之前调用 {@link #setLoopLayout} 设置loopLayout,否则会造成设置自定义布局无效
     */
    @Override
    protected void initView() {
        View inflatViews = null;

        // 自定义布局
        if (loopLayout != 0) {
            // Inflating with a null root means the layout's root LayoutParams are not applied, so
            // addView below gives it default parameters from this view.
            inflatViews = LayoutInflater.from(getContext()).inflate(loopLayout, null);
            // The custom layout must contain a ViewPager with id loop_view_pager, or viewPager
            // ends up null. A missing loop_view_dots only leaves dotsLayout null, and updateDots
            // and the page listener both check for that.
            viewPager = (ViewPager) inflatViews.findViewById(R.id.loop_view_pager);
            dotsLayout = (LinearLayout) inflatViews.findViewById(R.id.loop_view_dots);
        }

        //init default layout
        addView(inflatViews == null ? createDefaultLayout() : inflatViews);
    }

    /**
     * loopView默认布局
     * ViewPager 及其底部的指示器容器直接加入当前 View，返回一个空的 RelativeLayout
     */
    private View createDefaultLayout() {
        RelativeLayout loopView = new RelativeLayout(getContext());
        loopView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        //初始化轮播图
        viewPager = new ViewPager(getContext());
        // The id is needed so the indicator strip below can refer to the pager in its ALIGN_BOTTOM
        // rule.
        viewPager.setId(R.id.loop_view_pager);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(viewPager, lp);

        //初始化指示器所在布局
        RelativeLayout beadParent = new RelativeLayout(getContext());
        lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Aligning the bottoms lays the strip over the lower edge of the pager instead of below
        // it.
        lp.addRule(RelativeLayout.ALIGN_BOTTOM, viewPager.getId());
        Drawable bg = new ColorDrawable(Color.DKGRAY);
        // Alpha runs from 0 to 255, so 76 gives a dark gray strip about 30 percent opaque.
        bg.setAlpha(76);
        beadParent.setBackgroundDrawable(bg);
        beadParent.setGravity(Gravity.CENTER_VERTICAL);
        addView(beadParent, lp);

        //init dots layout
        dotsLayout = new LinearLayout(getContext());
        dotsLayout.setId(R.id.loop_view_dots);
        lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dotsLayout.setOrientation(LinearLayout.HORIZONTAL);
        lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        // The dots sit at the right end of the strip, vertically centered.
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        beadParent.addView(dotsLayout, lp);

        return loopView;
    }

    @Override
    protected LoopPagerAdapter createAdapter() {
        // The adapter gets the viewPager stored by initView and the same items list object, not a
        // copy.
        return new ImagePagerAdapter(getContext(), items, viewPager);
    }

    @Override
    protected void updateDots(int count) {
        if (dotsLayout != null) {
            // Modes other than 1 and 2 leave the dot container untouched.
            switch (mode) {
                case 1:
                    dotsLayout.removeAllViews();
                    // A single item gets no indicator, because the container was just cleared and
                    // stays empty.
                    if (count == 1) {
                        return;
                    }
                    for (int i = 0; i < count; i++) {
                        // dot layout components,control the dots list
                        ImageView dotImageView = new ImageView(getContext());
                        dotImageView.setBackgroundResource(dotBackgroundRes);
                        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // Each dot gets no left margin and dotMargin, cast to int, on its top,
                        // right and bottom.
                        lp2.setMargins(0, (int) dotMargin, (int) dotMargin, (int) dotMargin);

                        // select the first one
                        if (i == 0) {
                            // The enabled state marks the selected dot, and onPageSelected later
                            // disables the old dot and enables the new one.
                            dotImageView.setEnabled(true);
                        } else {
                            dotImageView.setEnabled(false);
                        }
                        dotsLayout.addView(dotImageView, lp2);
                    }

                    break;
                case 2:
                    dotsLayout.removeAllViews();
                    if (count == 1) {
                        return;
                    }
                    // A zero indicatorLayoutRes leaves the container empty. Otherwise the single
                    // inflated view becomes child 0, which onPageSelected hands to
                    // indicatorListener.
                    if (indicatorLayoutRes != 0) {
                        View indicatorView = LayoutInflater.from(getContext()).inflate(indicatorLayoutRes,null);
                        dotsLayout.addView(indicatorView);
                    }
                    break;
            }
        }
    }

    @Override
    protected void addPageChangeListener() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int pos) {
                // When looping, the pager reports raw positions up to Integer.MAX_VALUE, so the
                // modulo maps them back to an item; with 3 items, raw position 7 gives index 1.
                int currentPos = pos % items.size();
                switch (mode) {
                    case 1:
                        // The bounds checks cover a dot count that differs from the item count.
                        // With one item no dots exist, so getChildCount is 0 and both branches are
                        // skipped.
                        if (dotsLayout != null && currentDot != -1 && currentDot < dotsLayout.getChildCount()) {
                            dotsLayout.getChildAt(currentDot).setEnabled(false);
                        }

                        if (dotsLayout != null && currentPos < dotsLayout.getChildCount()) {
                            dotsLayout.getChildAt(currentPos).setEnabled(true);
                        }
                        break;
                    case 2:
                        if (indicatorListener != null && dotsLayout != null) {
                            // getChildAt(0) is the inflated indicator, or null when none was
                            // added.
                            indicatorListener.onIndicatorSelected(currentPos, items.size(), dotsLayout.getChildAt(0));
                        }
                        break;
                }

                // Remembered so that the next selection can disable this dot.
                currentDot = currentPos;

                if (titleView != null) {
                    // An empty or null desc hides the title, while a non-empty one shows it and
                    // sets the text.
                    if (!TextUtils.isEmpty(items.get(currentPos).desc)) {
                        if (titleView.getVisibility() != View.VISIBLE) {
                            titleView.setVisibility(View.VISIBLE);
                        }
                        final String title = items.get(currentPos).desc;
                        titleView.setText(title);
                    } else {
                        if (titleView.getVisibility() == View.VISIBLE)
                            titleView.setVisibility(View.GONE);
                    }
                }
                // callback
                if (pageListener != null) {
                    // The callbacks get the raw position. With 3 items, raw position 5 maps to
                    // index 2 and calls onLastPage(5). With one item the index is always 0, so
                    // only onFirstPage fires.
                    if (currentPos == 0) {
                        pageListener.onFirstPage(pos);
                    } else if (currentPos == items.size() - 1) {
                        pageListener.onLastPage(pos);
                    }
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                //do nothing
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
                //do nothing
            }
        });
    }
}
