/*
 * Shows question-type icons in a grid, each loaded from the tag's image URL. When attached to a
 * GridLayoutManager it installs a span lookup. Header positions take the full row, and ordinary
 * items take half the span count. There is one view type, and an item count of zero when the list
 * is null.
 */
package com.valsaro.minebex.forum.sendpost.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valsaro.android.base.adapter.BaseRecyclerAdapter;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.sendpost.model.ForumQuestionTypesResult;
import com.valsaro.minebex.imageloader.ImageLoader;

import java.util.List;

/**
 * 发问的时候的问题类型图标
 */
public class QuestionTypesAdapter extends BaseRecyclerAdapter<ForumQuestionTypesResult.TagItem> {

    public QuestionTypesAdapter(Context context, List<ForumQuestionTypesResult.TagItem> topics) {
        super(context, topics);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the adapter's context rather than the parent's; the base class supplies
        // context and items.
        return new QuestionTypeViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_yuer_questions_type_list, parent, false));
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder u, int position) {
        QuestionTypeViewHolder viewHolder = (QuestionTypeViewHolder) u;
        ForumQuestionTypesResult.TagItem tagItem = items.get(position);
        ImageLoader.with(context)
                .load(tagItem.imageUrl)
                .asIcon()
                .into(viewHolder.iconView);
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            // Replaces whatever lookup the layout manager had, so a lookup set elsewhere before
            // attaching is lost.
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // isHeader comes from the base adapter; headers span the whole row.
                    if (isHeader(position)) {
                        return layoutManager.getSpanCount();
                    } else {
                        // Integer division: with 4 spans each icon takes 2, two per row; with 3
                        // spans each takes 1, three per row.
                        return layoutManager.getSpanCount() / 2;
                    }
                }
            });
        }
    }

    @Override
    public int getViewType(int position) {
        return 0;
    }

    @Override
    public int getDataCount() {
        // Guards the null list allowed by the constructor.
        return items != null ? items.size() : 0;
    }

    private class QuestionTypeViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;

        public QuestionTypeViewHolder(View view) {
            super(view);
            iconView = (ImageView) view.findViewById(R.id.iv_question_icon);
        }
    }
}
