/*
 * Fills the cells of the tab grid that MineAdapter builds for its tab row, one inflated cell
 * layout per entry. Each cell shows the entry's title and an icon loaded in the tab icon style,
 * applies the entry's extra JSON under a fixed key when present, and opens the target URL through
 * UrlRouter on tap. MineAdapter creates it with no list and refills it with clearItems and
 * addItems each time it binds the tab row.
 */
package com.obterel.yuerbao.main.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obterel.yuerbao.hybrid.UrlRouter;
import com.obterel.yuerbao.main.R;
import com.obterel.yuerbao.main.mine.model.MineEntry;
import com.valsaro.android.base.adapter.BaseRecyclerAdapter;
import com.valsaro.minebex.automation.ViewBindHelper;
import com.valsaro.minebex.imageloader.ImageLoader;

import java.util.List;

/**
 * Tab相关
 */
public class MineHeaderAdapter extends BaseRecyclerAdapter<MineEntry> {

    /**
     * Takes a plain Context, unlike MineAdapter, which is given a Fragment.
     */
    public MineHeaderAdapter(Context context, List<MineEntry> datas) {
        super(context, datas);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Every position uses the same cell layout, matching the single view type below.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mine_item_header_tab, parent, false);
        return new TabViewHolder(v);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder viewHolder,int i) {
        // The cast holds because createItemViewHolder only creates TabViewHolder.
        final MineEntry entry = items.get(i);
        final TabViewHolder holder = (TabViewHolder) viewHolder;
        holder.title.setText(entry.title);
        ImageLoader.with(context).load(entry.icon).tabIconStyle().into(holder.icon);
        // The JSON binding is skipped for entries that carry no extra data.
        if (entry.getNeZha() != null) {
            ViewBindHelper.bindItemData(holder.itemView, entry.getNeZha().getAsJsonObject("一行四个入口"));
        }
        // No empty check or listener here: every tap hands the entry's target URL to UrlRouter as
        // it is.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UrlRouter.openUrl(entry.target_url, context);
            }
        });
    }

    @Override
    public int getViewType(int i) {
        // One view type for all cells, so any recycled cell can be rebound to any tab.
        return 0;
    }

    @Override
    public int getDataCount() {
        return items.size();
    }


    /**
     * Looks up the icon and title views once, when the cell holder is created.
     */
    class TabViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView title;

        public TabViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_mine_header_tab_icon);
            title = (TextView) itemView.findViewById(R.id.tv_mine_header_tab_name);
        }
    }
}
