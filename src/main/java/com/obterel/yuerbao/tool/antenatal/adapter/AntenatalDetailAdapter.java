/*
 * Shows the intro sections of one antenatal care detail as a paged recycler list, with one row per
 * IntroItem holding its title and text. All rows share one layout and view type, and a null item
 * list counts as empty.
 */
package com.obterel.yuerbao.tool.antenatal.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obterel.yuerbao.tool.ToolResources;
import com.obterel.yuerbao.tool.antenatal.model.AntenatalDetail;
import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;

public class AntenatalDetailAdapter extends LoadMoreRecyclerAdapter<AntenatalDetail.IntroItem> {

    public AntenatalDetailAdapter(Context context) {
        super(context, null);
    }


    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new DetailViewHolder(LayoutInflater.from(context).inflate(ToolResources.LayoutRes.antenatal_detail_content, parent, false));
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        DetailViewHolder viewHolder = (DetailViewHolder) holder;
        // The item at this position supplies both the title and the text of the cached holder's
        // two views.
        viewHolder.titleView.setText(items.get(position).title);
        viewHolder.descView.setText(items.get(position).text);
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
     * Holds the two text views, which are found once for each inflated row.
     */
    private static class DetailViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView descView;
        public DetailViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(ToolResources.IdRes.tv_name);
            descView = (TextView) itemView.findViewById(ToolResources.IdRes.tv_desc);
        }
    }
}
