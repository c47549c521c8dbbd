/* Stand-in for the Qupai SDK's views (not served): a row of an adapter's views that scrolls sideways, reporting
 * how far it scrolled. */
package com.duanqu.quview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class HorizontalListView extends HorizontalScrollView {

    public interface OnScrollCallBack {
        void onScrollDistance(Long timestamp, int offset);
    }

    private final LinearLayout row;
    private OnScrollCallBack scrollCallBack;

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnScrollCallBack(OnScrollCallBack callBack) {
        scrollCallBack = callBack;
    }

    public void setAdapter(ListAdapter adapter) {
        row.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            row.addView(adapter.getView(i, null, row));
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollCallBack != null) {
            scrollCallBack.onScrollDistance(System.currentTimeMillis(), l - oldl);
        }
    }
}
