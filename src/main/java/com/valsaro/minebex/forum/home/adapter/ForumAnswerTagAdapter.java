/*
 * Adapter for a list of answer tags. Each row shows the tag name and copies the item's isSelected
 * flag onto the row view's selected state. The adapter starts with no data, so the item count is
 * zero until the base class holds a list.
 */
package com.valsaro.minebex.forum.home.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.home.model.ForumAnswerTagItem;
import com.valsaro.minebex.forum.utils.ForumViewHelper;

/**
 * answer-tag adapter
 */
public class ForumAnswerTagAdapter extends LoadMoreRecyclerAdapter<ForumAnswerTagItem> {

    public ForumAnswerTagAdapter(Context context) {
        super(context, null);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.forum_layout_answer_tag_item, parent, false);
        return new AnswerTagViewHolder(itemView);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof AnswerTagViewHolder) {

            AnswerTagViewHolder answerTagViewHolder = (AnswerTagViewHolder) holder;
            ForumAnswerTagItem tagItem = items.get(position);
            ForumViewHelper.setTextIfNotEmpty(tagItem.mTagName, answerTagViewHolder.tagNameView);
            // Set on every bind, true or false, so a recycled row drops the selected state of the
            // tag it showed before.
            holder.itemView.setSelected(tagItem.isSelected);
        }
    }

    @Override
    public int getViewType(int position) {
        // There is one row layout, so there is a single view type.
        return 0;
    }

    @Override
    public int getDataCount() {
        // A null list reports zero rows rather than throwing.
        return items == null ? 0 : items.size();
    }

    private class AnswerTagViewHolder extends RecyclerView.ViewHolder {

        TextView tagNameView;

        public AnswerTagViewHolder(View itemView) {
            super(itemView);
            tagNameView = (TextView) itemView.findViewById(R.id.tv_tag_name);
        }
    }
}
