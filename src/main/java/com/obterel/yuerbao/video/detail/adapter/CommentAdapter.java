/*
 * Turns a list of Comment items into rows showing the author's avatar, nick, a badge for talent
 * users, the date and the text, on top of a load-more base adapter that holds the items and the
 * context. Every row uses one layout and a view holder that looks up its five views once. A tap on
 * a row is passed, with that row's Comment, to the OnCommentClickListener if one is set.
 */
package com.obterel.yuerbao.video.detail.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obterel.yuerbao.video.detail.model.Comment;
import com.obterel.yuerbao.video.home.model.VideoUserInfo;
import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.imageloader.ImageLoader;

import java.util.List;

public class CommentAdapter extends LoadMoreRecyclerAdapter<Comment> {

    private OnCommentClickListener listener;

    public CommentAdapter(Context context, List<Comment> items) {
        super(context, items);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup viewGroup, int i) {
        return new CommentViewHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.video_item_comment_list, viewGroup, false));
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int i) {
        final Comment comment = items.get(i);
        CommentViewHolder commentHolder = (CommentViewHolder) holder;
        VideoUserInfo user = comment.mUser;
        // Holders are reused, so the default avatar is set first; without it, a row whose user has
        // no avatar would keep the previous row's image.
        commentHolder.avatarView.setImageResource(R.drawable.shequ_img_avatar);
        if (user != null) {
            if (!TextUtils.isEmpty(user.avatar)) {
                ImageLoader.with(context).circleCrop().placeholder(R.drawable.shequ_img_avatar).load(user.avatar)
                        .into(commentHolder.avatarView);
            }
            commentHolder.nickView.setText(user.nick);
        } else {
            // Clears the nick left by a recycled row when the comment has no user.
            commentHolder.nickView.setText(null);
        }

        commentHolder.timeView.setText(comment.mDate);
        commentHolder.contentView.setText(comment.mContent);
        // The listener field is read at click time, so a listener set after binding still gets
        // clicks, and while it is null a tap does nothing.
        commentHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCommentClick(comment);
                }
            }
        });
        // The badge shows only for a non-null user whose isTalent is true; otherwise the view is
        // GONE and takes no space.
        commentHolder.authView.setVisibility(user != null && user.isTalent ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getViewType(int i) {
        // Every row uses the same layout, so one view type is enough.
        return 0;
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    private class CommentViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarView;
        ImageView authView;
        TextView nickView;
        TextView timeView;
        TextView contentView;

        public CommentViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
            authView = (ImageView) itemView.findViewById(R.id.iv_auth);
            nickView = (TextView) itemView.findViewById(R.id.tv_nick);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            contentView = (TextView) itemView.findViewById(R.id.tv_comment_content);
        }
    }

    public void setOnCommentClickListener(OnCommentClickListener listener) {
        this.listener = listener;
    }

    public interface OnCommentClickListener {
        void onCommentClick(Comment comment);
    }
}
