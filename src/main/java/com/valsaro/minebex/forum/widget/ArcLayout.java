/*
 * A ViewGroup that shows a radial menu. Child 0 is the main button pinned to one corner, and every
 * later child is an item placed on a quarter arc of radius arcRadius around that corner. Items
 * start hidden; clicking the main view calls animateMenu, which fans them out or pulls them back
 * with staggered translate and fade animations and then flips the shared status. Clicking an item
 * notifies the item listener, flips status and plays a scale-out on every item. Animation end
 * listeners read status to decide whether to hide an item.
 */
package com.valsaro.minebex.forum.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.valsaro.minebex.forum.R;

public class ArcLayout extends ViewGroup implements View.OnClickListener {
    /**
     * Receives the clicked item view and its child index, so the first item reports 1.
     */
    public interface OnMenuItemClickListener {
        void onMenuItemClick(View view, int position);
    }

    /**
     * Returning false stops this click from opening or closing the menu; status is the state
     * before any toggle.
     */
    public interface OnMainMenuItemClickListener {
        boolean onMainMenuItemClick(View view, Status status);
    }

    public enum Location {
        LEFT_TOP, LEFT_BOTTOM, RIGHT_TOP, RIGHT_BOTTOM
    }

    public enum Status {
        OPEN, CLOSE
    }

    /**
     * MainLayout状态，默认为RIGHT_BOTTOM
     */
    private Location location = Location.RIGHT_BOTTOM;

    /**
     * 打开动画时间
     */
    private int openDuration = 400;

    /**
     * 关闭动画时间
     */
    private int closeDuration = 400;

    /**
     * item点击后动画时间
     */
    private int scaleAnimDuration = 400;

    /**
     * Menu默认状态为关闭
     */
    private Status status = Status.CLOSE;

    /**
     * 菜单项的监听器
     */
    private OnMenuItemClickListener menuItemClickListener;

    /**
     * MainMenu的监听器
     */
    private OnMainMenuItemClickListener mainMenuItemClickListener;

    /**
     * Holds the main listener's last answer, and is true before any answer.
     */
    private boolean allowToggle = true;

    /**
     * Distance in pixels from the main view's corner position to each item; the default is 100dp.
     */
    private int arcRadius;
    /**
     * Defaults are 12dp and 24dp, converted to pixels in the constructor and added on top of the
     * view's own padding.
     */
    private int xPadding = 12;
    private int yPadding = 24;

    // MAIN
    private View mainView;

    public void setOnMenuItemClickListener(OnMenuItemClickListener menuItemClickListener) {
        this.menuItemClickListener = menuItemClickListener;
    }

    public void setOnMainMenuItemClickListener(OnMainMenuItemClickListener mainMenuItemClickListener) {
        this.mainMenuItemClickListener = mainMenuItemClickListener;
    }

    public ArcLayout(Context context) {
        this(context, null);
    }

    public ArcLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArcLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ArcLayout);

        // The location attribute is 0 to 3 in Location order. 3 (RIGHT_BOTTOM) is the default, and
        // any other number leaves the field at RIGHT_BOTTOM.
        int loca = typedArray.getInt(R.styleable.ArcLayout_location, 3);
        switch (loca) {
            case 0:
                location = Location.LEFT_TOP;
                break;
            case 1:
                location = Location.LEFT_BOTTOM;
                break;
            case 2:
                location = Location.RIGHT_TOP;
                break;
            case 3:
                location = Location.RIGHT_BOTTOM;
                break;
        }

        arcRadius = (int) typedArray.getDimension(R.styleable.ArcLayout_arc_radius,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics()));
        // Durations are passed to the animations as milliseconds, while the dimension attributes
        // come back in pixels.
        openDuration = typedArray.getInt(R.styleable.ArcLayout_anim_open_duration, openDuration);
        closeDuration = typedArray.getInt(R.styleable.ArcLayout_anim_close_duration, closeDuration);
        scaleAnimDuration = typedArray.getInt(R.styleable.ArcLayout_scale_anim_duration, scaleAnimDuration);
        xPadding = (int) typedArray.getDimension(R.styleable.ArcLayout_x_padding,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, xPadding, getResources().getDisplayMetrics()));
        yPadding = (int) typedArray.getDimension(R.styleable.ArcLayout_y_padding,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, yPadding, getResources().getDisplayMetrics()));

        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int childCount = getChildCount();

        int maxWidth = 0;
        int maxHeight = 0;
        for (int i = 0; i < childCount; i++) {
            // 计算子view的宽高
            final View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // 获得子view的宽高
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            // Width adds half of child 0 and half of child 1; height adds half of child 0 and half
            // of the last child. Both then add arcRadius and the extra padding. E.g. a 60px main
            // view, 40px items, radius 300 and xPadding 36 give 30 + 20 + 300 + 36 = 386px of
            // width before view padding.
            if (i == 0 || i == 1) {
                maxWidth += (childWidth / 2);
            }
            if (i == 0 || i == childCount - 1) {
                maxHeight += (childHeight / 2);
            }
        }

        maxWidth = maxWidth + arcRadius + xPadding;
        maxHeight = maxHeight + arcRadius + yPadding;

        // EXACTLY specs keep the parent's size. AT_MOST and UNSPECIFIED use the computed size even
        // when it exceeds an AT_MOST bound.
        setMeasuredDimension((widthMode == MeasureSpec.EXACTLY) ? widthSize : (getPaddingLeft() + maxWidth + getPaddingRight()),
                (heightMode == MeasureSpec.EXACTLY) ? heightSize : (getPaddingTop() + maxHeight + getPaddingBottom()));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Positions are computed only when bounds change. Item i (child i + 1) sits at angle i
        // times 90° / (count - 2) from the vertical; sin gives its horizontal offset and cos its
        // vertical one. E.g. three items at radius 100 put item 0 at (0, 100), item 1 at (70, 70)
        // and item 2 at (100, 0) from the corner.
        if (changed) {
            layoutMainView();

            int childcCount = getChildCount();

            for (int i = 0; i < childcCount - 1; i++) {
                View child = getChildAt(i + 1);
                // Items are laid out at their open positions but hidden; animateMenu makes them
                // visible.
                child.setVisibility(View.GONE);

                int cl = (int) (arcRadius * Math.sin(Math.PI / 2 / (childcCount - 2) * i));
                int ct = (int) (arcRadius * Math.cos(Math.PI / 2 / (childcCount - 2) * i));

                int cWidth = child.getMeasuredWidth();
                int cHeight = child.getMeasuredHeight();

                // Each corner applies the offset away from its own edges, so the arc always opens
                // toward the layout's interior.
                if (location == Location.LEFT_TOP) {
                    cl = cl + getPaddingLeft() + xPadding;
                    ct = ct + getPaddingTop() + yPadding;
                }

                if (location == Location.LEFT_BOTTOM) {
                    cl = cl + getPaddingLeft() + getPaddingRight() + xPadding;
                    ct = getMeasuredHeight() - cHeight - ct - getPaddingTop() - getPaddingBottom() - yPadding;
                }

                if (location == Location.RIGHT_TOP) {
                    cl = getMeasuredWidth() - cWidth - cl - getPaddingLeft() - getPaddingRight() - xPadding;
                    ct = ct + getPaddingTop() + getPaddingBottom() + yPadding;
                }

                if (location == Location.RIGHT_BOTTOM) {
                    cl = getMeasuredWidth() - cWidth - cl - getPaddingLeft() - getPaddingRight() - xPadding;
                    ct = getMeasuredHeight() - cHeight - ct - getPaddingTop() - getPaddingBottom() - yPadding;
                }

                child.layout(cl, ct, cl + cWidth, ct + cHeight);
            }
        }
    }

    /**
     * Pins child 0 to the configured corner, inset by view padding plus xPadding/yPadding, and
     * makes this layout its click listener.
     */
    private void layoutMainView() {
        mainView = getChildAt(0);
        mainView.setOnClickListener(this);
        int cl = getPaddingLeft() + xPadding;
        int ct = getPaddingTop() + yPadding;
        final int cWidth = mainView.getMeasuredWidth();
        final int cHeight = mainView.getMeasuredHeight();
        switch (location) {
            case LEFT_TOP:
                cl = getPaddingLeft() + xPadding;
                ct = getPaddingTop() + yPadding;
                break;
            case LEFT_BOTTOM:
                cl = getPaddingLeft() + xPadding;
                ct = getMeasuredHeight() - cHeight - getPaddingBottom() - getPaddingTop() - yPadding;
                break;
            case RIGHT_TOP:
                cl = getMeasuredWidth() - cWidth - getPaddingRight() - getPaddingLeft() - xPadding;
                ct = getPaddingTop() + yPadding;
                break;
            case RIGHT_BOTTOM:
                cl = getMeasuredWidth() - cWidth - getPaddingRight() - getPaddingLeft() - xPadding;
                ct = getMeasuredHeight() - cHeight - getPaddingBottom() - getPaddingTop() - yPadding;
                break;
        }
        mainView.layout(cl, ct, cl + cWidth, ct + cHeight);
    }

    @Override
    public void onClick(View v) {
        if (null != mainMenuItemClickListener) {
            allowToggle = mainMenuItemClickListener.onMainMenuItemClick(v, status);
        }
        if (allowToggle) {
            // The duration follows the current status: a closed menu plays openDuration and an
            // open one plays closeDuration.
            animateMenu(status == Status.CLOSE ? openDuration : closeDuration);
        }
    }

    /**
     * Items animate relative to their laid-out open positions. Opening translates each item from
     * an offset that puts it back toward the main corner to 0, and closing does the reverse, so
     * items grow out of and return to the main button.
     */
    public void animateMenu(final int dura) {
        int childcCount = getChildCount();

        Animation tempAnim = null;

        for (int i = 0; i < childcCount - 1; i++) {
            final View child = getChildAt(i + 1);
            child.setVisibility(View.VISIBLE);

            final int position = i + 1;
            // 根据按钮获得终点坐标
            int xFlag = 1;
            int yFlag = 1;

            int cl = (int) (arcRadius * Math.sin(Math.PI / 2 / (childcCount - 2) * i));
            int ct = (int) (arcRadius * Math.cos(Math.PI / 2 / (childcCount - 2) * i));

            // The signs point from an item back toward the main view: left corners need negative x
            // and top corners negative y.
            if (location == Location.LEFT_TOP || location == Location.LEFT_BOTTOM) {
                xFlag = -1;
            }
            if (location == Location.LEFT_TOP || location == Location.RIGHT_TOP) {
                yFlag = -1;
            }

            AnimationSet animSet = new AnimationSet(true);
            final Animation translateAnim;
            final Animation alphaAnim;

            if (status == Status.CLOSE) {
                translateAnim = new TranslateAnimation(xFlag * cl, 0, yFlag * ct, 0);
                alphaAnim = new AlphaAnimation(0f, 1f);
                // Clickability follows the target state, so closing or hidden items ignore taps.
                child.setClickable(true);
                child.setFocusable(true);
                // 添加回弹效果
                animSet.setInterpolator(new OvershootInterpolator());
            } else {
                translateAnim = new TranslateAnimation(0, xFlag * cl, 0, yFlag * ct);
                alphaAnim = new AlphaAnimation(1f, 0f);
                child.setClickable(false);
                child.setFocusable(false);
            }
            // FillAfter keeps each item at its end transform, so closed items stay at the main
            // corner until they are hidden.
            translateAnim.setFillAfter(true);
            translateAnim.setDuration(dura);
            // Items are staggered by (i * 100) / childCount ms; with 4 children, item 2 starts 50
            // ms late.
            translateAnim.setStartOffset((i * 100) / childcCount);

            alphaAnim.setFillAfter(true);
            alphaAnim.setDuration(dura);
            alphaAnim.setStartOffset((i * 100) / childcCount);

            tempAnim = translateAnim;
            // This runs after toggleStatus below has flipped status. Status is CLOSE here only
            // after a closing run, and the item is then hidden.
            tempAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (status == Status.CLOSE) {
                        child.setVisibility(View.GONE);
                    }
                }
            });

            animSet.addAnimation(alphaAnim);
            animSet.addAnimation(translateAnim);
            child.startAnimation(animSet);

            // position is the child index given to the item listener; fi is the item index that
            // picks which item gets the selected animation.
            final int fi = i;
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (menuItemClickListener != null) {
                        menuItemClickListener.onMenuItemClick(child, position);
                    }
                    // The menu counts as closed right after an item click, so the end listeners of
                    // the animations below hide every item.
                    toggleStatus();
                    animateSelectedItem(fi);
                }

            });
        }

        // Status flips once per call, after every animation has started but before any has ended.
        toggleStatus();
    }

    /**
     * The clicked item grows and fades via createSelectedAnimation, and every other item shrinks
     * and fades via createCloseAnimation. All items stop taking clicks.
     */
    private void animateSelectedItem(int clickIndex) {
        for (int i = 0; i < getChildCount() - 1; i++) {
            View child = getChildAt(i + 1);
            if (i == clickIndex) {
                Animation selectedAnimation = createSelectedAnimation(scaleAnimDuration, child);
                child.startAnimation(selectedAnimation);
            } else {
                Animation closeAnimation = createCloseAnimation(scaleAnimDuration, child);
                child.startAnimation(closeAnimation);
            }
            child.setClickable(false);
            child.setFocusable(false);
        }
    }

    /**
     * 为点击后的Item设置的动画
     */
    private Animation createCloseAnimation(final int dura, final View child) {
        // Shrinks the view to nothing about its centre while fading it out. It runs on the items
        // that were not clicked and hides each one when it ends with status CLOSE.
        Animation tempAnim;
        AnimationSet set = new AnimationSet(true);
        ScaleAnimation scale = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);

        AlphaAnimation alpha = new AlphaAnimation(1, 0);

        scale.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (status == Status.CLOSE) {
                    child.setVisibility(View.GONE);
                }
            }
        });

        tempAnim = scale;

        set.addAnimation(tempAnim);
        set.addAnimation(alpha);
        set.setDuration(dura);
        set.setFillAfter(true);
        return set;
    }

    /**
     * Scales the clicked item up to four times its size about its centre while fading it to
     * transparent, then hides it if status is CLOSE.
     */
    private Animation createSelectedAnimation(final int dura, final View child) {
        Animation tempAnim;
        AnimationSet set = new AnimationSet(true);
        ScaleAnimation scale = new ScaleAnimation(1.0f, 4.0f, 1.0f, 4.0f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);

        AlphaAnimation alpha = new AlphaAnimation(1, 0);

        scale.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (status == Status.CLOSE) {
                    child.setVisibility(View.GONE);
                }
            }
        });

        tempAnim = scale;

        set.addAnimation(tempAnim);
        set.addAnimation(alpha);
        set.setDuration(dura);
        set.setFillAfter(true);
        return set;
    }

    /**
     * 切换Main的状态
     */
    private void toggleStatus() {
        status = (status == Status.CLOSE) ? Status.OPEN : Status.CLOSE;
    }

    public boolean isOpen() {
        return status == Status.OPEN;
    }

    public Status getCurrentStatus() {
        return status;
    }

    /**
     * Null until the first layout pass with changed bounds.
     */
    public View getMainView() {
        return mainView;
    }

}
