/*
 * Shows Comment items as plain rows with only the comment text and its date, inflated through the
 * inflater inherited from the load-more base adapter. All rows share one layout and one view type,
 * and rows have no click handling.
 */
package com.obterel.yuerbao.video.detail.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obterel.yuerbao.video.detail.model.Comment;
import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.minebex.forum.R;

import java.util.List;

public class CommentDetailAdapter extends LoadMoreRecyclerAdapter<Comment> {


    public CommentDetailAdapter(Context context, List<Comment> items) {
        super(context, items);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup viewGroup, int i) {
        return new CommentDetailViewHolder(inflater.inflate(R.layout
                .video_layout_comment_detail_list_item, viewGroup, false));
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int i) {
        // Both text views are set on every bind, so a recycled row never keeps the previous
        // comment's text.
        Comment comment = items.get(i);
        CommentDetailViewHolder viewHolder = (CommentDetailViewHolder) holder;
        viewHolder.contentView.setText(comment.mContent);
        viewHolder.dateView.setText(comment.mDate);
    }

    @Override
    public int getViewType(int i) {
        return 0;
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    /**
     * Looks up the two text views once per inflated row.
     */
    class CommentDetailViewHolder extends RecyclerView.ViewHolder{

        TextView contentView;
        TextView dateView;

        public CommentDetailViewHolder(View itemView) {
            super(itemView);
            contentView = (TextView) itemView.findViewById(R.id.tv_comment_content);
            dateView = (TextView) itemView.findViewById(R.id.comment_date);
        }
    }
}
