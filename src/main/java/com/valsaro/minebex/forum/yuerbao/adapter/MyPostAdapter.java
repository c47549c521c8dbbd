/*
 * Shows a user's posts, one ForumMyPostData per row, in a RecyclerView built on
 * LoadMoreRecyclerAdapter. MyPostViewHolder looks up the row's views once. bindItemViewHolder then
 * fills the group label, comment and like counts, subject, summary and an optional image, and sets
 * visibility on every bind because holders are reused across posts. A tap on the group label opens
 * that group's post list through ForumNavigator. A tap on the row opens either the post's target
 * URL or its detail page.
 */
package com.valsaro.minebex.forum.yuerbao.adapter;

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
import com.valsaro.minebex.forum.utils.ForumNavigator;
import com.valsaro.minebex.forum.utils.ForumViewHelper;
import com.valsaro.minebex.forum.widget.PollView;
import com.valsaro.minebex.forum.yuerbao.model.ForumMyPostData;
import com.valsaro.minebex.imageloader.ImageLoader;

import java.util.List;

public class MyPostAdapter extends LoadMoreRecyclerAdapter<ForumMyPostData> {

    public MyPostAdapter(Context context, List<ForumMyPostData> items) {
        super(context, items);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new MyPostViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_no_head_post_list_item_mix, parent, false));
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ForumMyPostData post = getItemAt(position);
        if (holder instanceof MyPostViewHolder) {
            MyPostViewHolder postHolder = (MyPostViewHolder) holder;

            // A null entry returns before anything is set, so the reused holder keeps the content
            // and listeners from the post it showed before.
            if (post == null) {
                return;
            }

            ForumMyPostData.PostGroup group = post.mGroup;
            if (post.mPoll != null) {
            }

            // The container is made visible on every bind before the group check, since a recycled
            // holder may have been hidden by an earlier post with no group.
            postHolder.rightGroupContainer.setVisibility(View.VISIBLE);


            if (group != null) {
                ForumViewHelper.setTextIfNotEmpty(group.name, postHolder.rightGroupName);
                    postHolder.rightGroupContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reads post.mGroup again at tap time; it was non-null when this
                            // listener was attached.
                            ForumNavigator.openPostList(context, post.mGroup.groupId);
                        }
                    });
            } else {
                postHolder.rightGroupContainer.setVisibility(View.GONE);
            }

            ForumViewHelper.setTextIfNotEmpty(post.mCommentCount, postHolder.commentCount);
            ForumViewHelper.setTextIfNotEmpty(post.mLikeCount, postHolder.goodCount);
            ForumViewHelper.setTextIfNotEmpty(post.mSubject, postHolder.title);

            // Visibility is set in both branches, so a holder reused from a post with an image
            // hides the image when this post has none. A null or empty URL counts as no image.
            if (TextUtils.isEmpty(post.mImg)) {
                postHolder.postImage.setVisibility(View.GONE);
            } else {
                postHolder.postImage.setVisibility(View.VISIBLE);
                ImageLoader.with(context).load(post.mImg).withDefaults().into(postHolder.postImage);
            }
            ForumViewHelper.setTextIfNotEmpty(post.mSummary, postHolder.summary);

            postHolder.footer.setVisibility(View.VISIBLE);


            // Reattached on each bind, so the captured final post always matches what the row
            // shows.
            postHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A non-empty target URL takes precedence over the post id. Otherwise mType
                    // picks the detail mode: mType 2 passes 2, and any other value, such as 1,
                    // passes 0, with mPostId in either case.
                    if (!TextUtils.isEmpty(post.mTargetUrl)) {
                        ForumNavigator.openHybridUrl(context, post.mTargetUrl);
                    } else {
                        if (post.mType == 2) {
                            ForumNavigator.openPostDetail(context, 2, post.mPostId);
                        } else {
                            ForumNavigator.openPostDetail(context, 0, post.mPostId);
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getViewType(int position) {
        // All rows use view type 0; createItemViewHolder ignores viewType and always builds a
        // MyPostViewHolder.
        return 0;
    }

    @Override
    public int getDataCount() {
        // A null list counts as zero rows.
        return items == null ? 0 : items.size();
    }

    private class MyPostViewHolder extends RecyclerView.ViewHolder {

        private View rightGroupContainer;
        private View picBody;
        private View footer;
        private TextView rightGroupName;
        private TextView commentCount;
        private TextView goodCount;
        private TextView title;
        private TextView summary;
        private PollView pollView;
        private ImageView postImage;

        private View picContainer;
        private ImageView bigPic;
        private ImageView firstPic;
        private ImageView midPic;
        private ImageView lastPic;

        /**
         * Each view is found by id once per holder; bindItemViewHolder only reads the cached
         * fields.
         */
        public MyPostViewHolder(View itemView) {
            super(itemView);
            rightGroupContainer = itemView.findViewById(R.id.ll_right_group_container);
            picBody = itemView.findViewById(R.id.layout_pic_body);
            rightGroupName = (TextView) itemView.findViewById(R.id.tv_right_group_name);
            footer = itemView.findViewById(R.id.v_post_list_item_foot);
            commentCount = (TextView) itemView.findViewById(R.id.tv_comment_count);
            goodCount = (TextView) itemView.findViewById(R.id.tv_good_count);
            title = (TextView) itemView.findViewById(R.id.tv_post_title);
            summary = (TextView) itemView.findViewById(R.id.tv_post_summary);
            pollView = (PollView) itemView.findViewById(R.id.poll_view);
            postImage = (ImageView) itemView.findViewById(R.id.iv_post_img);
            picContainer = itemView.findViewById(R.id.ll_pic_container);
            bigPic = (ImageView) itemView.findViewById(R.id.iv_big_pic);
            firstPic = (ImageView) itemView.findViewById(R.id.iv_fst);
            midPic = (ImageView) itemView.findViewById(R.id.iv_mid);
            lastPic = (ImageView) itemView.findViewById(R.id.iv_last);

        }
    }
}
