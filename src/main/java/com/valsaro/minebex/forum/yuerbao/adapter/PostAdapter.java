/*
 * Lists ForumPostData entries on top of LoadMoreRecyclerAdapter, each row showing subject, group
 * name, time status and comment count; the adapter is created from a Fragment with no initial
 * list. bindItemViewHolder fills a PostViewHolder and hooks the row's tap to openPost, which
 * starts ForumPostAndRecipeActivity for that post.
 */
package com.valsaro.minebex.forum.yuerbao.adapter;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.post.activity.ForumPostAndRecipeActivity;
import com.valsaro.minebex.forum.post.model.ForumPostData;

public class PostAdapter extends LoadMoreRecyclerAdapter<ForumPostData> {
    public PostAdapter(Fragment frag) {
        super(frag, null);
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new PostAdapter.PostViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.forum_my_post_item, parent, false));
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ForumPostData post = getItemAt(position);
        // The cast has no type check; it depends on createItemViewHolder building only
        // PostViewHolder instances.
        PostAdapter.PostViewHolder postViewHolder = (PostAdapter.PostViewHolder) holder;
        TextView title = postViewHolder.title;
        // The group name is set only when a group exists. Without one, groupName is cleared on
        // this bind, so it does not keep the text a previous post left in the view.
        if (post.mGroup != null) {
            ForumPostData.Group group = post.mGroup;
            postViewHolder.groupName.setText(group.mGroupName);
        } else {
            postViewHolder.groupName.setText("");
        }
        // Time status, comment count and subject are set on every bind, so each overwrites
        // whatever a recycled holder showed.
        postViewHolder.updateAt.setText(post.mTimeStatus);
        postViewHolder.commentCount.setText(post.mCommentCount);
        title.setText(post.mSubject);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPost(post);
            }
        });
    }

    /**
     * Starts the detail activity only when AndroidUtils.isActivityDestroyed reports false for the
     * context; otherwise the tap does nothing. The extras carry the post id and post_or_recipe 1,
     * where PostRecipeAdapter passes 4 for its recipe rows.
     */
    private void openPost(ForumPostData post) {
        if (!AndroidUtils.isActivityDestroyed(context)) {
            Intent intent = new Intent(context, ForumPostAndRecipeActivity.class);
            intent.putExtra("post_id", post.mPostId);
            intent.putExtra("post_or_recipe", 1);
            context.startActivity(intent);
        }
    }

    @Override
    public int getViewType(int position) {
        // All rows share view type 0.
        return 0;
    }

    /**
     * Caches the four text views, found by id when the holder is built.
     */
    public class PostViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView groupName;
        private TextView updateAt;
        private TextView commentCount;

        public PostViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_post_title);
            groupName = (TextView) itemView.findViewById(R.id.tv_group_name);
            updateAt = (TextView) itemView.findViewById(R.id.tv_update_at);
            commentCount = (TextView) itemView.findViewById(R.id.tv_comment_count);
        }
    }

}
