/*
 * Renders a flat list of replies under one parent comment, turning each ForumPromotionChildComment
 * into a row with avatar, nickname, time and text. bindItemViewHolder fills the row and wires its
 * clicks: the avatar and nickname open the author's profile, while a tap or long press is passed
 * to the hosting context when it implements ChildCommentListener. The parentCommentId given at
 * construction decides whether a row gets a reply prefix. addComment appends to both the side list
 * and the adapter's displayed items.
 */
package com.valsaro.minebex.forum.promotion.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.promotion.model.ForumPromotionChildComment;
import com.valsaro.minebex.forum.utils.ForumNavigator;
import com.valsaro.minebex.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

//用来展示子评论的
public class ChildCommentAdapter extends LoadMoreRecyclerAdapter<ForumPromotionChildComment> {

    /**
     * Id of the comment this list hangs under; a row whose own parent id differs is shown as a
     * reply to another reply.
     */
    private int parentCommentId;
    /**
     * Side list fed by addComment and emptied by clearComments; binding reads only the base class
     * items.
     */
    private List<ForumPromotionChildComment> comments = new ArrayList<>();

    public ChildCommentAdapter(Context cxt, List<ForumPromotionChildComment> items, int parentCommentId) {
        super(cxt, items);
        this.parentCommentId = parentCommentId;
    }

    /**
     * Appends the comment to the side list and, through addItem, to the displayed items.
     */
    public void addComment(ForumPromotionChildComment mComment) {
        comments.add(mComment);
        addItem(mComment);
    }

    /**
     * Empties only the side list; rows already shown stay until the items change.
     */
    public void clearComments() {
        comments.clear();
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.forum_layout_item_promotion_child, parent, false);
        return new ChildCommentViewHolder(view);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ChildCommentViewHolder viewHolder = (ChildCommentViewHolder) holder;
        ForumPromotionChildComment comment = items.get(position);
        ImageLoader.with(context).load(comment.mUser.mAvatar).placeholder(R.drawable.shequ_img_avatar).into(viewHolder.avatarView);
        viewHolder.nickView.setText(comment.mUser.mNickName);
        viewHolder.updateTimeView.setText(comment.mCreateAt);
        String content = comment.mContent;
        // Adds the prefix only when the comment answers someone other than the parent and a
        // nickname exists. Example: an adapter built for parent 10 and a comment with parent id 25
        // and nick N give "回复 N:" followed by the text; parent id 10 or an empty nick shows the
        // text alone.
        if (parentCommentId != comment.mParentCommentId && !TextUtils.isEmpty(comment.mParentNick)) {
            content = "回复 " + comment.mParentNick + ":" + comment.mContent;
        }
        viewHolder.contentView.setText(content);

        viewHolder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context must be an Activity or this cast throws; the item is looked up by
                // the position captured at bind time.
                ForumNavigator.openUserMain(((Activity) context), items.get(position).mUser.mUid + "");
            }
        });

        viewHolder.nickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForumNavigator.openUserMain(((Activity) context), items.get(position).mUser.mUid + "");
            }
        });

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForumPromotionChildComment mChildComment = items.get(position);
                // Hosts that don't implement the listener get no reply action.
                if (context instanceof ChildCommentListener) {
                    ((ChildCommentListener) context).onReplyClick(mChildComment);
                }
            }
        });

        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ForumPromotionChildComment mChildComment = items.get(position);
                if (context instanceof ChildCommentListener) {
                    ((ChildCommentListener) context).onCommentLongClick(mChildComment);
                    return true;
                }
                // Returning false leaves the long press unconsumed when no listener handles it.
                return false;
            }
        });
    }

    public interface ChildCommentListener {
        void onReplyClick(ForumPromotionChildComment mChildComment);

        void onCommentLongClick(ForumPromotionChildComment mChildComment);
    }

    private static class ChildCommentViewHolder extends RecyclerView.ViewHolder {

        private ImageView avatarView;
        private TextView nickView;
        private TextView updateTimeView;
        private TextView contentView;

        public ChildCommentViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
            nickView = (TextView) itemView.findViewById(R.id.tv_nick);
            updateTimeView = (TextView) itemView.findViewById(R.id.tv_update);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
        }

    }

    @Override
    public int getViewType(int position) {
        // One constant view type, so every row uses the same holder.
        return 1;
    }

    @Override
    public int getDataCount() {
        return items != null ? items.size() : 0;
    }

}
