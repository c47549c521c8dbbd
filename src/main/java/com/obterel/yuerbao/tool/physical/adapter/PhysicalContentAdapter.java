/*
 * Adapts a list of `PhysicalContent` entries into load-more recycler rows. Each row shows the
 * entry's title and text in a two-text-view layout. Every row uses the same view type.
 */
package com.obterel.yuerbao.tool.physical.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obterel.yuerbao.tool.ToolResources;
import com.obterel.yuerbao.tool.physical.model.PhysicalContent;
import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;

import java.util.List;

public class PhysicalContentAdapter extends LoadMoreRecyclerAdapter<PhysicalContent> {

    public PhysicalContentAdapter(Context context, List<PhysicalContent> items) {
        super(context, items);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(ToolResources.LayoutRes.tool_item_tools_list, parent, false);
        return new ContentViewHolder(view);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ContentViewHolder viewHolder = (ContentViewHolder) holder;
        viewHolder.title.setText(items.get(position).mTitle);
        viewHolder.desc.setText(items.get(position).mText);
    }

    @Override
    public int getViewType(int position) {
        return 0;
    }

    @Override
    public int getDataCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Caches the two text views found by id once per inflated row, so binding does not search the
     * view tree again.
     */
    private static class ContentViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView desc;

        public ContentViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(ToolResources.IdRes.tv_name);
            desc = (TextView) itemView.findViewById(ToolResources.IdRes.tv_desc);
        }
    }
}
