/*
 * Shows a list of TimedText rows, each with its text, its timestamp formatted as a year-month-day
 * date, and a state icon shown only on the row whose index equals the id given to setSelectedId.
 * setSelectedId only stores the id and triggers no refresh, so the caller must ask the adapter to
 * redraw afterwards. All rows share one layout and one view type.
 */
package com.obterel.yuerbao.time.edit.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obterel.yuerbao.time.edit.model.TimedText;
import com.obterel.yuerbao.tool.R;
import com.valsaro.android.base.adapter.BaseRecyclerAdapter;

import java.text.SimpleDateFormat;

/**
 *
 * 日期选择adapter
 */
public class DateAdapter extends BaseRecyclerAdapter<TimedText> {

    private int selectedId;

    /**
     * The pattern yields text such as 2016年03月05日; within this class the formatter is used only
     * while binding rows.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");

    public void setSelectedId(int id) {
        selectedId = id;
    }

    public DateAdapter(Context context) {
        super(context, null);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tool_layout_moment_date_item, parent, false);
        return new DateHolder(view);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        TimedText timedText = items.get(position);
        DateHolder dateHolder = (DateHolder) holder;
        dateHolder.titleView.setText(timedText.text);
        if (timedText.timestamp > 0) {
            // The timestamp is multiplied by 1000 because format expects milliseconds, e.g.
            // 1457136000 becomes 1457136000000; a zero or negative timestamp clears the date text
            // instead.
            dateHolder.dateView.setText(dateFormat.format(timedText.timestamp * 1000));
        } else {
            dateHolder.dateView.setText(null);
        }
        // Both branches set visibility because a recycled holder keeps the previous row's state;
        // INVISIBLE keeps the icon's space so row layout does not shift.
        if (selectedId == timedText.index) {
            dateHolder.stateView.setVisibility(View.VISIBLE);
        } else {
            dateHolder.stateView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getViewType(int position) {
        return 0;
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    class DateHolder extends RecyclerView.ViewHolder {

        TextView titleView;

        TextView dateView;

        ImageView stateView;

        public DateHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_date_title);
            dateView = (TextView) itemView.findViewById(R.id.tv_date_value);
            stateView = (ImageView) itemView.findViewById(R.id.iv_date_state);
        }
    }
}
