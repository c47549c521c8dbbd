/*
 * RecyclerView adapter for drop-menu rows. It inflates one row layout per holder and tints its
 * text with the style's color. On bind it sets the title, badge and optional left icon, and routes
 * taps to the listener with the row's position and item.
 */
package com.obterel.yuerbao.dialog.menudrop;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.yuerbaobase.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists DropMenuItem rows. style supplies the text color and must be non-null.
 */
class DropMenuAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<DropMenuItem> items;
    private DropMenu.MenuStyle style;
    private DropMenu.OnItemClickListener listener;


    /**
     * The cast holds because onCreateViewHolder only ever returns ItemViewHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }


    /**
     * A null list is replaced by an empty one, so getItemCount returns 0 instead of throwing.
     */
    public DropMenuAdapter(Context context, List<DropMenuItem> items, DropMenu.MenuStyle style,
            DropMenu.OnItemClickListener listener) {
        this.context = context;
        this.items = items;
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        this.style = style;
        this.listener = listener;
    }

    /**
     * Text color is set once at creation, since the style stays fixed for the adapter's lifetime.
     */
    public ItemViewHolder buildViewHolder(final ViewGroup group, int viewType) {
        ItemViewHolder viewHolder = new ItemViewHolder(
                LayoutInflater.from(group.getContext()).inflate(R.layout.dropmenu_layout_item,
                        group, false));
        viewHolder.title.setTextColor(style.getTextColor());
        return viewHolder;
    }

    public void bindItem(ItemViewHolder holder, final int position) {
        DropMenuItem item = items.get(position);
        holder.title.setText(item.title);
        //大于99显示99+,1-99显示数字,否则隐藏
        if (item.badgeCount > 99) {
            holder.count.setVisibility(View.VISIBLE);
            holder.count.setText(R.string.count_99_plus);
        } else if (item.badgeCount > 0 && item.badgeCount < 100) {
            holder.count.setVisibility(View.VISIBLE);
            holder.count.setText(String.format("%d", item.badgeCount));
        } else {
            // Holders are recycled, so the badge must be hidden explicitly, or a reused row would
            // keep its previous count.
            holder.count.setVisibility(View.GONE);
        }

        //给item设置图标,为0时清除
        if (item.iconRes != 0) {
            holder.title.setCompoundDrawablesWithIntrinsicBounds(item.iconRes, 0, 0, 0);
            holder.title.setCompoundDrawablePadding(AndroidUtils.dp2px(context, 10.0f));
        } else {
            // Clearing both the drawable and its padding stops a recycled row from keeping the
            // icon of the item it showed before.
            holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            holder.title.setCompoundDrawablePadding(0);
        }

        // The listener receives the position captured at bind time, along with the item looked up
        // at that position when clicked.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position, items.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Caches the title and badge views so binding skips repeated lookups.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView count;

        public ItemViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            count = (TextView) itemView.findViewById(R.id.tv_num);
        }
    }
}
