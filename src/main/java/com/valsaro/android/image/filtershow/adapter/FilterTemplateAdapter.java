/*
 * Lists template names as 72 dp wide text cells and marks the one at selectedPosition as selected.
 * setSelectedPosition rebinds every row, and each bind sets the text, the selected state, the text
 * color and the background for both cases.
 */
package com.valsaro.android.image.filtershow.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valsaro.android.base.adapter.BaseRecyclerAdapter;
import com.valsaro.android.utils.AndroidUtils;

import java.util.List;

/**
 * The filter templates by name; the selected one is highlighted.
 */
public class FilterTemplateAdapter extends BaseRecyclerAdapter<String> {
    /**
     * Starts at 0, so the first template shows as selected until setSelectedPosition is called; a
     * value outside the list highlights nothing.
     */
    private int selectedPosition;

    public FilterTemplateAdapter(Context context, List<String> items) {
        super(context, items);
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // Rebinding all rows is what clears the old highlight and draws the new one.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        TextView textView = new TextView(parent.getContext());
        int size = AndroidUtils.dp2px(72);
        textView.setLayoutParams(new RecyclerView.LayoutParams(size, ViewGroup.LayoutParams.MATCH_PARENT));
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(13);
        return new RecyclerView.ViewHolder(textView) {
        };
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView textView = (TextView) holder.itemView;
        textView.setText(items.get(position));
        boolean selected = position == selectedPosition;
        // Both branches set every style, so a recycled cell never keeps a previous row's
        // highlight.
        textView.setSelected(selected);
        textView.setTextColor(selected ? Color.WHITE : Color.DKGRAY);
        textView.setBackgroundColor(selected ? Color.parseColor("#ff4965") : Color.parseColor("#f2f2f2"));
    }

    @Override
    public int getViewType(int position) {
        return 0;
    }

    @Override
    public int getDataCount() {
        return items.size();
    }
}
