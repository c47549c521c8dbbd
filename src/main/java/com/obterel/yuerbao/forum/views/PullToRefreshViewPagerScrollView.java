/*
 * Pull-to-refresh scroll container whose inner scrolling child is a PagerScrollView. The
 * constructors only pass their arguments through, and the library builds the wrapped child through
 * createRefreshableView.
 */
package com.obterel.yuerbao.forum.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.obterel.yuerbao.forum.ForumResource.ForumId;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

/*
 * 代替PullToRefreshScrollView创建PagerScrollView
 */
public class PullToRefreshViewPagerScrollView extends PullToRefreshScrollView {
    public PullToRefreshViewPagerScrollView(Context context) {
        super(context);
    }

    public PullToRefreshViewPagerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshViewPagerScrollView(Context context, PullToRefreshBase.Mode mode) {
        super(context, mode);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        ScrollView scrollView = new PagerScrollView(context, attrs);
        // Every instance gives its inner view this same fixed id.
        scrollView.setId(ForumId.vp_scrollview);
        return scrollView;
    }
}
