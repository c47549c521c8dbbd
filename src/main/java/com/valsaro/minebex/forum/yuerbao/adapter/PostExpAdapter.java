/*
 * Lists ForumPostExpData entries on a LoadMoreRecyclerAdapter created from a Fragment with no
 * initial list. Each row shows the nested wiki title and the entry's content. A row tap passes the
 * entry to openExperienceDetail, which opens the experience detail route through HBRouter.
 */
package com.valsaro.minebex.forum.yuerbao.adapter;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minebex.android.hbrouter.HBRouter;
import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.yuerbao.model.ForumPostExpData;

public class PostExpAdapter extends LoadMoreRecyclerAdapter<ForumPostExpData> {

    public PostExpAdapter(Fragment frag) {
        super(frag, null);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new PostExpViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.forum_my_experience_item, parent, false));
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ForumPostExpData postExp = getItemAt(position);
        PostExpViewHolder postExpHolder = (PostExpViewHolder) holder;
        // Reads the title through postExp.mwiki with no null check, so both the entry and its wiki
        // must be present.
        postExpHolder.title.setText(postExp.mwiki.mTitle);
        postExpHolder.summary.setText(postExp.mContent);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openExperienceDetail(postExp);
            }
        });
    }

    @Override
    public int getViewType(int i) {
        // One view type for every row.
        return 0;
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    /**
     * Holds the title and summary views, found by id once per holder.
     */
    private class PostExpViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView summary;

        public PostExpViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_post_title);
            summary = (TextView) itemView.findViewById(R.id.tv_summary);
        }
    }

    private void openExperienceDetail(ForumPostExpData experienceData) {
        HBRouter.open(context,"yuerbao://bb/forum/experience_detail?comment_id="+experienceData.mPostId);
    }
}
