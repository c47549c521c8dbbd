/*
 * Fades and scrolls a list back to its start for a button placed over a pull-to-refresh view. It
 * reads the first visible position and jumps to a given position on the refreshable view inside
 * pullToRefreshView, handling ListView and RecyclerView. pullToRefreshView must be set before
 * either helper runs.
 */
package com.obterel.yuerbao.forum.views;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * 返回顶部的按钮
 */
public class BackToTopButton extends FrameLayout {
    private PullToRefreshBase pullToRefreshView;

    /**
     * Paired fades, from fully transparent to opaque for showing and the reverse for hiding.
     */
    private AlphaAnimation showAnimation = new AlphaAnimation(0f, 1.0f);
    private AlphaAnimation hideAnimation = new AlphaAnimation(1.0f, 0f);

    private int scrollDuration = 300;


    /**
     * The shorter constructors chain here with a null attribute set and style 0.
     */
    public BackToTopButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BackToTopButton(Context context) {
        this(context, null);
    }

    public BackToTopButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * 获取ListView的最上面的ItemView的position
     *
     * @return firstVisiblePosition
     */
    private int getFirstVisiblePosition() {
        // Stays 0 for any refreshable view that is neither a ListView nor a RecyclerView, for a
        // missing layout manager, and for a StaggeredGridLayoutManager, so callers see those as
        // already at the top.
        int firstVisiblePosition = 0;
        View refreshableView = pullToRefreshView.getRefreshableView();

        if (refreshableView instanceof ListView) {
            ListView listView = (ListView) refreshableView;
            firstVisiblePosition = listView.getFirstVisiblePosition();
        } else if (refreshableView instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) refreshableView;
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

            if (layoutManager instanceof LinearLayoutManager) {
                firstVisiblePosition = ((LinearLayoutManager) layoutManager).n();
            } else if (layoutManager instanceof GridLayoutManager) {
                firstVisiblePosition = ((GridLayoutManager) layoutManager).n();
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                firstVisiblePosition = 0;
            }
        }
        return firstVisiblePosition;
    }

    private void setSelection(int position) {
        View refreshableView = pullToRefreshView.getRefreshableView();
        // Any other view type is left unmoved; a ListView selection also scrolls to that row.
        if (refreshableView instanceof ListView) {
            ListView listView = (ListView) refreshableView;
            listView.setSelection(position);
        } else if (refreshableView instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) refreshableView;
            recyclerView.a(position);

        }
    }
}
