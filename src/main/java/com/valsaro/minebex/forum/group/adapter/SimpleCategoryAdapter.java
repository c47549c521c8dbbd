/*
 * Shows category names as single-line rows and marks one of them as selected. selectedPosition
 * starts at 0, so the first row is marked before any call. setSelectedPosition rebinds all rows to
 * move the mark, and a position outside the list marks none.
 */
package com.valsaro.minebex.forum.group.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valsaro.android.base.adapter.BaseRecyclerAdapter;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.post.model.ForumGroupCategoryData;

import java.util.List;

public class SimpleCategoryAdapter extends BaseRecyclerAdapter<ForumGroupCategoryData> {

    private int selectedPosition = 0;

    public SimpleCategoryAdapter(Activity context, List<ForumGroupCategoryData> datas) {
        super(context, datas);
    }

    /**
     * Rebinding every row clears the old mark and sets the new one in a single pass.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new SimpleCategoryViewHolder(inflater.inflate(R.layout.forum_item_group_category_simple_txt,
                parent, false));
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ForumGroupCategoryData data = getItemAt(position);
        SimpleCategoryViewHolder vh = (SimpleCategoryViewHolder) holder;
        if (!TextUtils.isEmpty(data.mCategoryName)) {
            vh.titleView.setText(data.mCategoryName);
        }
        // setSelected sets the row view's selected state, which state-list resources in the row
        // can use to style the chosen category.
        vh.itemView.setSelected(position == selectedPosition);
    }

    @Override
    public int getViewType(int position) {
        return 0;
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    class SimpleCategoryViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;

        public SimpleCategoryViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_item_group_category);
        }
    }
}
