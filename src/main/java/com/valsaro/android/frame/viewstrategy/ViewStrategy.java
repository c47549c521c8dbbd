package com.valsaro.android.frame.viewstrategy;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valsaro.android.frame.RequestController;
import com.valsaro.android.widget.EmptyView;
import com.valsaro.android.widget.ptr.PtrRecyclerView;

/**
 * Builds and runs the views of a FrameFragment: the content, the empty/retry view and the list.
 */
public interface ViewStrategy {

    void setRequestController(RequestController controller);

    View createView(LayoutInflater inflater, ViewGroup container);

    /** Loads the screen again (the retry of the empty view). */
    void reload();

    EmptyView getEmptyView();

    PtrRecyclerView getRecyclerView();

    void destroy();
}
