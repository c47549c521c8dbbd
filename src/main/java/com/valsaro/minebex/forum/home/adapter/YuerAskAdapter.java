/*
 * Holds the view holder for a parenting-question row, which looks up each child view once when it
 * is made, so binding code can reuse the references.
 */
package com.valsaro.minebex.forum.home.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsaro.minebex.forum.R;

/**
 * Views of a parenting-question row (layout forum_layout_home_yuer_ask_item).
 */
public class YuerAskAdapter {

    public static class PostViewHolder extends RecyclerView.ViewHolder {
        public View infoLayout;
        public ImageView avatarView;
        public TextView timeStatusView;
        public TextView nickNameView;
        public TextView babyTimeView;
        public TextView subjectView;
        public TextView summaryView;
        public View noCommentView;
        public TextView commentCountView;

        /**
         * Each lookup returns null if the id is absent from the inflated layout, and a cast fails
         * if the id names a different widget type.
         */
        public PostViewHolder(View itemView) {
            super(itemView);
            // The user container and the answer icon are kept as plain View, so no cast is made
            // for them.
            infoLayout = itemView.findViewById(R.id.ll_left_user_container);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_user_avatar);
            timeStatusView = (TextView) itemView.findViewById(R.id.tv_last_time);
            nickNameView = (TextView) itemView.findViewById(R.id.tv_user_name);
            babyTimeView = (TextView) itemView.findViewById(R.id.tv_baby_time);
            subjectView = (TextView) itemView.findViewById(R.id.tv_post_title);
            summaryView = (TextView) itemView.findViewById(R.id.tv_post_summary);
            noCommentView = itemView.findViewById(R.id.iv_answer_icon);
            commentCountView = (TextView) itemView.findViewById(R.id.tv_answer_count);
        }
    }
}
