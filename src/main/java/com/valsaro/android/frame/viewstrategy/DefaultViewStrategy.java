/*
 * Builds a full-size FrameLayout holding the pull-to-refresh list, with the empty view stacked on
 * top, and keeps both in fields for the getters. destroy drops the views and the controller, so
 * the getters return null afterwards.
 */
package com.valsaro.android.frame.viewstrategy;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valsaro.android.frame.RequestController;
import com.valsaro.android.widget.EmptyView;
import com.valsaro.android.widget.ptr.PtrRecyclerView;

/**
 * A pull-to-refresh list under an empty view. The empty view shows the loading state until the
 * screen hides it; reload shows it again.
 */
public class DefaultViewStrategy implements ViewStrategy {
    protected RequestController controller;
    protected PtrRecyclerView recyclerView;
    protected EmptyView emptyView;

    @Override
    public void setRequestController(RequestController controller) {
        this.controller = controller;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        recyclerView = new PtrRecyclerView(inflater.getContext());
        root.addView(recyclerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView = new EmptyView(inflater.getContext());
        // Added after the list so it is drawn over the list while it is shown.
        root.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView.showLoading();
        return root;
    }

    @Override
    public void reload() {
        // Before createView or after destroy there is no empty view, and reload does nothing.
        if (emptyView != null) {
            emptyView.showLoading();
        }
    }

    @Override
    public EmptyView getEmptyView() {
        return emptyView;
    }

    @Override
    public PtrRecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public void destroy() {
        recyclerView = null;
        emptyView = null;
        controller = null;
    }
}
