/*
 * Lays the items out as fixed-height text rows in a vertical LinearLayout inside a ScrollView,
 * padded with offset empty rows at both ends so the first and last item can reach the middle.
 * Scrolling recomputes selectedIndex from the scroll position and recolours the rows, and lifting
 * the finger snaps to the selected row after a short delay. Nothing shows until setItems runs; a
 * later setOffset rebuilds the rows.
 */
package com.valsaro.minebex.forum.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valsaro.android.utils.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A picker wheel: the items scroll vertically, offset rows are shown above and below the middle
 * row, and the row that stops in the middle is the selected one.
 */
public class WheelView extends ScrollView {

    public interface OnItemSelectedListener {
        void onItemSelected(int position, String content);
    }

    private final LinearLayout itemContainer;
    private final int itemHeight;
    private List<String> items = new ArrayList<>();
    /**
     * The default of one row above and below gives a three-row wheel.
     */
    private int offset = 1;
    private int selectedIndex;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        itemHeight = AndroidUtils.dp2px(40);
        itemContainer = new LinearLayout(context);
        itemContainer.setOrientation(LinearLayout.VERTICAL);
        addView(itemContainer);
    }

    /**
     * Rows shown above and below the selected one.
     */
    public void setOffset(int offset) {
        this.offset = offset;
        // The rows are rebuilt with the kept items only once setItems has run; before that the new
        // offset is just stored.
        if (itemContainer.getChildCount() > 0) {
            setItems(items);
        }
    }

    public void setItems(List<String> items) {
        this.items = items != null ? items : new ArrayList<String>();
        itemContainer.removeAllViews();
        for (int i = 0; i < offset; i++) {
            itemContainer.addView(createItemView(""));
        }
        for (String item : this.items) {
            itemContainer.addView(createItemView(item));
        }
        for (int i = 0; i < offset; i++) {
            itemContainer.addView(createItemView(""));
        }
        // The height is set only when layout params already exist; e.g. offset 1 with 40dp rows
        // gives 120dp.
        android.view.ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null) {
            lp.height = itemHeight * (offset * 2 + 1);
            setLayoutParams(lp);
        }
        // The selection resets to 0, but the scroll position is not moved.
        selectedIndex = 0;
        updateItemColors();
    }

    private TextView createItemView(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        return view;
    }

    public int getSeletedIndex() {
        return selectedIndex;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Scroll 0 puts item 0 in the middle because of the padding rows; e.g. with rows of 100px,
        // t = 160 gives round(1.6) = 2.
        int index = Math.round((float) t / itemHeight);
        // Clamped to the list; an empty list gives min(index, -1) = -1, then 0.
        selectedIndex = Math.max(0, Math.min(index, items.size() - 1));
        updateItemColors();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            // lets the fling settle, then centres the nearest row
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Scrolling to selectedIndex rows lines that item up exactly with the middle
                    // row.
                    smoothScrollTo(0, selectedIndex * itemHeight);
                }
            }, 200);
        }
        return handled;
    }

    private void updateItemColors() {
        for (int i = 0; i < items.size(); i++) {
            // Adding offset skips the leading padding rows.
            TextView view = (TextView) itemContainer.getChildAt(i + offset);
            view.setTextColor(i == selectedIndex ? Color.BLACK : Color.GRAY);
        }
    }
}
