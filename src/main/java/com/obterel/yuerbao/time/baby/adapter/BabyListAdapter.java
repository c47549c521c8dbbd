/*
 * Binds the list of Baby records to rows that show an avatar, name, date, moment count and a flag
 * icon. Each row uses one of three exclusive modes, checked in order in bindItemViewHolder: a
 * delete button, a highlighted background on the selected row, or a check indicator and arrow on
 * the baby whose id matches currentBabyId. Highlighting works from selectedPosition, which
 * findSelectedPosition derives from the items' selected flags and setSelectedPosition moves when a
 * row is tapped. The delete button posts a BabySelectEvent on the EventBus with the tapped baby's
 * id.
 */
package com.obterel.yuerbao.time.baby.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obterel.yuerbao.babymanager.model.Baby;
import com.obterel.yuerbao.time.baby.event.BabySelectEvent;
import com.obterel.yuerbao.tool.R;
import com.valsaro.android.base.adapter.BaseRecyclerAdapter;
import com.valsaro.minebex.imageloader.ImageLoader;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 宝宝列表Adapter
 */
public class BabyListAdapter extends BaseRecyclerAdapter<Baby> {

    /**
     * The row index drawn with the highlight background; it stays 0 when no item is marked
     * selected, so the first row is highlighted by default.
     */
    private int selectedPosition;
    private boolean showDeleteButton = false;
    private boolean highlightSelected = true;
    private boolean showIndicator = false;
    /**
     * Compared with each baby's babyId only in indicator mode; it is 0 until setCurrentBabyId is
     * called.
     */
    private long currentBabyId;

    /**
     * Defaults to no delete button and highlighting on.
     */
    public BabyListAdapter(Context context, List<Baby> items) {
        this(context, items, false);
    }

    public BabyListAdapter(Context context, List<Baby> items, boolean showDeleteButton) {
        this(context, items, showDeleteButton, true);
    }

    public BabyListAdapter(Context context, List<Baby> items, boolean showDeleteButton, boolean highlightSelected) {
        super(context, items);
        this.showDeleteButton = showDeleteButton;
        this.highlightSelected = highlightSelected;
        // The selected index is needed only in highlight mode, so it is computed only then; later
        // list changes need findSelectedPosition to be called again.
        if (highlightSelected) {
            findSelectedPosition();
        }
    }

    /**
     * Takes effect only when showDeleteButton and highlightSelected are both false, because
     * bindItemViewHolder checks those first; rows that are already bound are not refreshed.
     */
    public void setShowIndicator(boolean showIndicator) {
        this.showIndicator = showIndicator;
    }

    public void setCurrentBabyId(long babyId) {
        this.currentBabyId = babyId;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new BabyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.tool_layout_baby_list_item, parent, false));
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        final BabyViewHolder viewHolder = (BabyViewHolder) holder;
        Baby baby = items.get(position);

        ImageLoader.with(context).load(baby.avatar).circle().placeholder(R.drawable.shequ_img_avatar).into(viewHolder.avatarView);
        viewHolder.nameView.setText(baby.name);
        viewHolder.dateView.setText(baby.dateDesc);
        viewHolder.momentCountView.setText(context.getResources().getString(R.string.baby_moment_count, baby.momentCount));

        // isNew takes priority over the love-star flag; the GONE branch clears an icon left on a
        // recycled row.
        if (baby.isNew) {
            viewHolder.flagView.setVisibility(View.VISIBLE);
            viewHolder.flagView.setImageResource(R.drawable.shequ_ic_add_new);
        } else if (baby.hasFlag("can_show_love_star")) {
            viewHolder.flagView.setVisibility(View.VISIBLE);
            viewHolder.flagView.setImageResource(R.drawable.social_ic_love_my);
        } else {
            viewHolder.flagView.setVisibility(View.GONE);
        }

        // Hidden on every bind and shown again only in indicator mode, so a recycled row never
        // keeps a stale arrow.
        viewHolder.arrowView.setVisibility(View.GONE);
        if (showDeleteButton) {
            viewHolder.deleteView.setVisibility(View.VISIBLE);
            viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time instead of using the bound position,
                    // because rows may have moved since binding; an out-of-range value such as -1
                    // for a row being removed redraws the list and posts nothing.
                    final int pos = recyclerView.getChildAdapterPosition(viewHolder.itemView);
                    if (pos < 0 || pos >= items.size()) {
                        notifyDataSetChanged();
                        return;
                    }
                    EventBus.getDefault().post(new BabySelectEvent(items.get(pos).babyId));
                }
            });
        } else if (highlightSelected) {
            // Both branches set a background, so a recycled row that was highlighted loses the
            // highlight.
            if (selectedPosition == position) {
                viewHolder.itemView.setBackgroundResource(R.drawable.social_bg_baby);
            } else {
                viewHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
            }
        } else if (showIndicator) {
            if (baby.babyId == currentBabyId) {
                viewHolder.selectIndicatorView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.selectIndicatorView.setVisibility(View.GONE);
            }
            viewHolder.arrowView.setVisibility(View.VISIBLE);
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

    class BabyViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarView;
        TextView nameView;
        TextView dateView;
        TextView momentCountView;
        ImageView flagView;
        ImageView deleteView;
        ImageView selectIndicatorView;
        View arrowView;

        public BabyViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
            nameView = (TextView) itemView.findViewById(R.id.tv_baby_name);
            dateView = (TextView) itemView.findViewById(R.id.tv_baby_date);
            momentCountView = (TextView) itemView.findViewById(R.id.tv_moment_num);
            flagView = (ImageView) itemView.findViewById(R.id.iv_baby_flag);
            deleteView = (ImageView) itemView.findViewById(R.id.iv_delete);
            selectIndicatorView = (ImageView) itemView.findViewById(R.id.iv_select_indicate);
            arrowView = itemView.findViewById(R.id.iv_arrow);
        }
    }

    /**
     * Redraws both the old and new rows so the highlight moves, for example from 2 to 5 by
     * notifying rows 2 and 5; tapping the current row just redraws it twice.
     */
    public void setSelectedPosition(int position) {
        int oldPosition = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(oldPosition);
        notifyItemChanged(selectedPosition);
    }

    /**
     * Picks the first item whose selected flag is set; with no match or an empty list the result
     * is 0.
     */
    public void findSelectedPosition() {
        selectedPosition = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).selected) {
                selectedPosition = i;
                break;
            }
        }
    }
}
