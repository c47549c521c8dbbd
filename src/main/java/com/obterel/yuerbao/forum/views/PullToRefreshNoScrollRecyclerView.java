/*
 * A pull-to-refresh wrapper whose inner refreshable view is a NoScrollRecyclerView instead of a
 * plain RecyclerView. The constructors only forward to the base class.
 */
package com.obterel.yuerbao.forum.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.obterel.yuerbao.forum.ForumResources;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;

/**
 * 功能描述：刷新控件
 */
public class PullToRefreshNoScrollRecyclerView extends PullToRefreshRecyclerView {

    public PullToRefreshNoScrollRecyclerView(Context context) {
        super(context);
    }

    public PullToRefreshNoScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshNoScrollRecyclerView(Context context, PullToRefreshBase.Mode mode) {
        super(context, mode);
    }

    @Override
    protected RecyclerView createRefreshableView(Context context, AttributeSet attrs) {
        // Built with the wrapper's own attrs, so XML attributes set on the wrapper also reach the
        // inner view. It then gets the same fixed id in every instance.
        RecyclerView recyclerView = new NoScrollRecyclerView(context,attrs);
        recyclerView.setId(ForumResources.id.recyclerview);
        return recyclerView;
    }
}
