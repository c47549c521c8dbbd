/*
 * Lays out event choices as tiles sized from the screen width so that three fit per row with 12dp
 * gaps, and colours each tile by its eventId: id 1 gets the yellow scheme and every other id the
 * red one. Sizes are computed once in the constructor. Tile height is applied in
 * createItemViewHolder, and icon size and margins in bindItemViewHolder. Selection comes from each
 * item's isSelected and drives both the check icon and the tile's selected state, so toggling an
 * item needs a rebind to show.
 */
package com.obterel.yuerbao.time.edit.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obterel.yuerbao.time.edit.model.MomentAddFirstEvent;
import com.obterel.yuerbao.tool.R;
import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.minebex.imageloader.ImageLoader;

/**
 *
 * 首次事件选择adapter
 */
public class FirstEventAdapter extends LoadMoreRecyclerAdapter<MomentAddFirstEvent> {

    private int itemHeight = 0;
    private int iconSize = 0;
    private int iconMargin = 0;

    public FirstEventAdapter(Context context) {
        super(context, null);
        // Screen width minus four 12dp gaps (two edges, two between columns) split over three
        // columns; e.g. 1080px with 12dp as 36px gives (1080 - 144) / 3 = 312.
        itemHeight = (AndroidUtils.getScreenWidth(context) - AndroidUtils.dp2px(12f) * 4) / 3;
        // The icon takes 120/218 of the tile height, e.g. 312 * 120 / 218 = 171 after truncation,
        // and iconMargin centres it: (312 - 171) / 2 = 70.
        iconSize = (int) (itemHeight * 120f / 218f);
        iconMargin = (itemHeight - iconSize) / 2;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.tool_layout_moment_time_event_item, parent, false);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Only the height is overridden; the width stays whatever the inflated layout declares.
        layoutParams.height = itemHeight;
        view.setLayoutParams(layoutParams);
        return new FirstEventHolder(view);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        FirstEventHolder eventHolder = (FirstEventHolder) holder;
        MomentAddFirstEvent timedText = items.get(position);
        // Every branch sets background, check drawable and text colour, so a recycled holder never
        // keeps the other scheme.
        if (timedText.eventId == 1) {
            eventHolder.itemView.setBackgroundResource(R.drawable.moment_add_event_item_yellow_selector);
            eventHolder.stateView.setImageResource(R.drawable.social_img_selected);
            eventHolder.titleView.setTextColor(Color.parseColor("#ffffbb2c"));
        } else {
            eventHolder.itemView.setBackgroundResource(R.drawable.moment_add_event_item_red_selector);
            eventHolder.stateView.setImageResource(R.drawable.social_img_first_event_red_selected);
            eventHolder.titleView.setTextColor(Color.parseColor("#b3ff4965"));
        }
        // The cast requires the icon's parent in the layout to be a RelativeLayout; any other
        // parent throws ClassCastException here.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) eventHolder.iconView.getLayoutParams();
        lp.width = iconSize;
        lp.height = iconSize;
        lp.setMargins(iconMargin, AndroidUtils.dp2px(8f), iconMargin, 0);
        eventHolder.iconView.setLayoutParams(lp);
        eventHolder.titleView.setText(timedText.eventName);
        if(timedText.isSelected()){
            eventHolder.stateView.setVisibility(View.VISIBLE);
        }else{
            eventHolder.stateView.setVisibility(View.INVISIBLE);
        }
        // Marking itemView selected lets the selector background switch to its selected drawable.
        eventHolder.itemView.setSelected(timedText.isSelected());
        ImageLoader.with(context).defaultOptions().load(timedText.icon).noAnimation().into(eventHolder.iconView);
    }

    @Override
    public int getViewType(int position) {
        return 0;
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    class FirstEventHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView stateView;
        ImageView iconView;

        public FirstEventHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_event_name);
            stateView = (ImageView) itemView.findViewById(R.id.iv_event_state);
            iconView = (ImageView) itemView.findViewById(R.id.iv_event_icon);
        }
    }
}
