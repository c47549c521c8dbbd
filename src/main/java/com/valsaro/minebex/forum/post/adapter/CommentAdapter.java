/*
 * Shows a list of Comment items as single text lines built from spans: the author's nickname, an
 * optional reply target, the content and a creation time set smaller and in a secondary colour.
 * Item layout and data come through the LoadMoreRecyclerAdapter base class, which supplies the
 * context, the items list and trackEvent. Taps and long presses are passed to the hosting Context,
 * but only when it implements CommentActionListener. Every row uses one view type.
 */
package com.valsaro.minebex.forum.post.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.post.model.Comment;

import java.util.List;

public class CommentAdapter extends LoadMoreRecyclerAdapter<Comment> {

    public CommentAdapter(Context context, List<Comment> posts) {
        super(context, posts);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new CommentViewHolder(LayoutInflater.from(context).inflate(R.layout.forum_layout_item_post_child, null));
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        CommentViewHolder viewHolder = (CommentViewHolder) holder;

        // The item is read once to build the text; the listeners below look it up again at the
        // captured position when the row is tapped.
        final Comment Custom_Var = items.get(position);
        String nickname = Custom_Var.mNick;
        String parentNickName = Custom_Var.mParentNick;
        SpannableString str;

        // TextUtils.isEmpty treats null and "" alike, so a comment with no parent nickname gets
        // the plain form "nick : content time" and any other gets the reply form with the parent
        // nickname inserted.
        if (TextUtils.isEmpty(parentNickName)) {
            str = new SpannableString(nickname + " : " + Custom_Var.mOriContent + " " + Custom_Var.mCreateAt);
        } else {
            str = new SpannableString(nickname + " : 回复 " + parentNickName + " : " + Custom_Var.mOriContent + " " + Custom_Var.mCreateAt);
        }
        //评论系统：作者名显示为粉色
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#ff94a6"));
        // The nickname opens both text forms, so the span over indexes 0 to nickname.length()
        // covers exactly the author name.
        str.setSpan(colorSpan, 0, nickname.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The time is always appended last, so its span is counted back from the end: for "Ann :
        // hi 10:05" (length 14) and a time of "10:05", the span runs from 9 to 14.
        if (!TextUtils.isEmpty(Custom_Var.mCreateAt)) {
            // The second argument true makes 10 a size in density-independent pixels rather than
            // raw pixels.
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(10, true);
            str.setSpan(sizeSpan, str.length() - Custom_Var.mCreateAt.length(), str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The same start and end are reused so the grey colour and the small size cover
            // exactly the same characters.
            ForegroundColorSpan colorSpanTime = new ForegroundColorSpan(context.getResources().getColor(R.color.text_main_99));
            str.setSpan(colorSpanTime, str.length() - Custom_Var.mCreateAt.length(), str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        viewHolder.contentView.setText(str);
        // position is the value captured at bind time, so the click reports the item that was at
        // that index when the row was bound.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Comment comment = items.get(position);
                // When the host does not implement CommentActionListener, a tap is still tracked
                // but nothing else happens.
                if (context instanceof CommentActionListener) {
                    ((CommentActionListener)context).onCommentClick(comment);
                }

                trackEvent(position, "帖子详情页_楼中楼_评论内容");
            }
        });

        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Comment comment = items.get(position);
                if (context instanceof CommentActionListener) {
                    ((CommentActionListener)context).onCommentLongClick(comment);
                }
                // Returning false leaves the long press unconsumed by this listener.
                return false;
            }
        });

    }

    @Override
    public int getViewType(int pos) {
        // All comments share one layout, so a constant type is enough.
        return 1;
    }

    @Override
    public int getDataCount() {
        // A null list counts as empty instead of failing.
        return items != null ? items.size() : 0;
    }

    private static class CommentViewHolder extends RecyclerView.ViewHolder {
        private TextView contentView;

        public CommentViewHolder(View itemView) {
            super(itemView);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
        }
    }

    /**
     * Implemented by the Context given to the adapter; the adapter checks for it with instanceof
     * before each call.
     */
    public interface CommentActionListener {
        void onCommentClick(Comment comment);
        void onCommentLongClick(Comment comment);
    }

}
