/*
 * A flow layout whose children come from a BaseAdapter. On every data change it clears itself and
 * adds one fresh view per adapter item. observerRegistered records whether the data observer is
 * currently registered, so setAdapter, attach and detach add it at most once and remove it on
 * detach.
 */
package com.obterel.yuerbao.forum.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;

import com.valsaro.android.utils.DisplayUtils;

public class LabelLayout extends FlowLayout {

    private BaseAdapter adapter;

    private boolean observerRegistered;

    private DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Only onChanged rebuilds the children. Invalidation is ignored.
            refreshLabels();
        }

        @Override
        public void onInvalidated() {

        }
    };


    public LabelLayout(Context context) {
        super(context, null);
    }

    public LabelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LabelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void refreshLabels() {
        // Spacing is reset to 12dp on every rebuild, overriding any value set earlier.
        horizontalSpacing = DisplayUtils.dp2px(context, 12);
        verticalSpacing = DisplayUtils.dp2px(context, 12);
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); ++i) {
            // Passing null as the convertView means no view is reused. Each rebuild inflates every
            // item again.
            View view = adapter.getView(i, null, this);
            addView(view);
        }
    }

    @Override
    public View createLabelView(Object label) {
        // Returns null because children come from the adapter and not from label objects.
        return null;
    }

    public void setAdapter(BaseAdapter adapter) {
        if (adapter != null) {
            if (observerRegistered) {
                this.adapter.unregisterDataSetObserver(dataObserver);
            }
            this.adapter = adapter;
            adapter.registerDataSetObserver(dataObserver);
            observerRegistered = true;

            // Triggers the observer registered just above, so the labels are built right away.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (adapter != null && !observerRegistered) {
            adapter.registerDataSetObserver(dataObserver);
            observerRegistered = true;
            refreshLabels();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (observerRegistered) {
            adapter.unregisterDataSetObserver(dataObserver);
            observerRegistered = false;
        }
    }
}
