/*
 * Shows a back-to-top button over a RecyclerView once the list has scrolled past a given item
 * position. attach must be called first, because it inflates the button and installs the scroll
 * listener, and the button and list fields are null until then. On each scroll the first visible
 * adapter position is compared with the threshold, and the button fades in or out. A tap
 * smooth-scrolls to position 0, notifies the optional listener and hides the button.
 */
package com.valsaro.android.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class BackToTopButton extends FrameLayout {

    private OnBackTopListener backTopListener;
    /**
     * First visible position at which the button appears. For example, with 10 the button shows
     * once item 10 or a later item is the first one visible.
     */
    private int threshold;
    private RecyclerView recyclerView;
    private LinearLayout backButton;

    /**
     * Each fade reuses these shared animation objects, and their duration is set again just before
     * each start.
     */
    private AlphaAnimation showAnimation = new AlphaAnimation(0.0F, 1.0F);
    private AlphaAnimation hideAnimation = new AlphaAnimation(1.0F, 0.0F);
    private int animationDuration = 300;

    public BackToTopButton(Context context) {
        this(context, null);
    }

    public BackToTopButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BackToTopButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Throws for a null list. The threshold is stored exactly as given.
     */
    public void attach(RecyclerView recyclerView, int threshold) {
        if (recyclerView == null) {
            throw new NullPointerException("recyclerView is null");
        }
        this.recyclerView = recyclerView;
        this.threshold = threshold;
        initView();
        attachScrollListener();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(com.valsaro.android.base.R.layout.layout_back_to_top, this);
        backButton = (LinearLayout) findViewById(com.valsaro.android.base.R.id.img_back_top);
        // Starts hidden so that the first scroll decides whether the button appears.
        backButton.setVisibility(GONE);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelection(0);
                if (backTopListener != null) {
                    backTopListener.onBackTop();
                }
                // Hides the button at once, without the fade, because the list is already heading
                // back to the top.
                backButton.setVisibility(GONE);
            }
        });
    }

    private void attachScrollListener() {
        // setOnScrollListener keeps a single listener, so this replaces any listener set on the
        // list the same way.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                // Both branches apply the same threshold test, whichever way the list moved.
                if (dx <= 0 && dy <= 0) {
                    updateBackButton();
                } else {
                    updateBackButtonOnScroll();
                }
            }
        });
    }


    private void updateBackButton() {

        if (getFirstVisiblePosition() >= threshold) {
            // isShown is false when this view or any ancestor is hidden, not only when the button
            // itself is hidden.
            if (!backButton.isShown()) {
                backButton.setVisibility(View.VISIBLE);
                showAnimation.setDuration(animationDuration);
                backButton.startAnimation(showAnimation);
            }
        } else {
            if (backButton.isShown()) {
                backButton.setVisibility(View.GONE);
                hideAnimation.setDuration(animationDuration);
                backButton.startAnimation(hideAnimation);
            }
        }
    }

    private void updateBackButtonOnScroll() {

        if (getFirstVisiblePosition() >= threshold) {
            if (!backButton.isShown()) {
                backButton.setVisibility(View.VISIBLE);
                showAnimation.setDuration(animationDuration);
                backButton.startAnimation(showAnimation);
            }
        } else {
            if (backButton.isShown()) {
                backButton.setVisibility(View.GONE);
                hideAnimation.setDuration(animationDuration);
                backButton.startAnimation(hideAnimation);
            }
        }
    }

    /**
     * Returns 0 when the layout manager is missing or of another type, and
     * findFirstVisibleItemPosition gives -1 for an empty list. With a positive threshold, both
     * values keep the button hidden.
     */
    private int getFirstVisiblePosition() {
        int position = 0;

        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            position = ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
        } else if (manager instanceof GridLayoutManager) {
            position = ((GridLayoutManager) manager).findFirstVisibleItemPosition();
        } else if (manager instanceof StaggeredGridLayoutManager){
            position = getStaggeredFirstVisiblePosition(manager);
        }

        return position;
    }

    private void setSelection(int position) {
        recyclerView.smoothScrollToPosition(position);
    }

    public void setOnBackTopListener(OnBackTopListener listener) {
        this.backTopListener = listener;
    }

    public interface OnBackTopListener {
        void onBackTop();
    }

    // 主要目的是兼容瀑布流形式的列表
    private int getStaggeredFirstVisiblePosition(RecyclerView.LayoutManager manager) {
        if (manager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
        } else if (manager instanceof StaggeredGridLayoutManager) {
            int[] firstPositions = new int[((StaggeredGridLayoutManager) manager).getSpanCount()];
            ((StaggeredGridLayoutManager) manager).findFirstVisibleItemPositions(firstPositions);
            return findMinPosition(firstPositions);
        }
        return 0;
    }

    private int findMinPosition(int[] positions) {
        // Needs at least one entry. For example, span positions [4, 2, 7] give 2.
        int minPosition = positions[0];
        for (int value : positions) {
            if (value < minPosition) {
                minPosition = value;
            }
        }
        return minPosition;
    }
}
