package com.valsaro.android.widget.ptr;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class PtrRecyclerView extends PtrDefaultFrameLayout {
    public static ChangeQuickRedirect recyclerRedirect;
    private RecyclerView recyclerView;

    public PtrRecyclerView(Context context) {
        this(context, null);
        // Built in code (DefaultViewStrategy), so no inflater calls onFinishInflate, where
        // PtrFrameLayout takes its two children as header and content; without it the list is
        // never measured or laid out.
        onFinishInflate();
    }

    public PtrRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setUpHeader();
    }

    /**
     * This is private, so it does not override the parent's setUpHeader. Both run, the parent's
     * first, so the RecyclerView is added after the header.
     */
    private void setUpHeader() {
        if (recyclerRedirect != null && PatchProxy.isSupport(new Object[0], this, recyclerRedirect, false, 1883)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, recyclerRedirect, false, 1883);
            return;
        }
        recyclerView = new RecyclerView(getContext());
        addView(recyclerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public RecyclerView getRefreshableView() {
        // This is null if a patch redirect skipped setUpHeader.
        return recyclerView;
    }
}
