/*
 * Binds ForumMyExperienceData entries into a RecyclerView through the hooks of
 * LoadMoreRecyclerAdapter. createItemViewHolder inflates one row layout and caches its five text
 * views in ExperienceViewHolder. bindItemViewHolder copies an entry's life-cycle time, content,
 * like and comment counts, and the nested wiki subject into those views. Tapping a row opens the
 * experience detail route through HBRouter, keyed by the entry's wiki comment id. Every position
 * reports the same view type, so all rows share one holder kind.
 */
package com.valsaro.minebex.forum.yuerbao.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minebex.android.hbrouter.HBRouter;
import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.utils.ForumViewHelper;
import com.valsaro.minebex.forum.yuerbao.model.ForumMyExperienceData;

import java.util.List;

public class ExperienceAdapter extends LoadMoreRecyclerAdapter<ForumMyExperienceData> {

    public ExperienceAdapter(Context context, List<ForumMyExperienceData> items) {
        super(context, items);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new ExperienceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_home_experiences_list_item, parent, false));
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Held final so the click listener below can read it. The listener is replaced on every
        // bind, so a recycled row opens the entry it now shows.
        final ForumMyExperienceData experience = getItemAt(position);
        if (holder instanceof ExperienceViewHolder) {
            ExperienceViewHolder experienceViewHolder = (ExperienceViewHolder) holder;
            // A null entry keeps the text from the holder's last bind and still gets a listener
            // that ignores taps.
            if (experience != null) {
                ForumViewHelper.setTextIfNotEmpty(experience.mLife_cycle_at, experienceViewHolder.lifeCycleAt);
                ForumViewHelper.setTextIfNotEmpty(experience.mExprienceContent, experienceViewHolder.content);
                ForumViewHelper.setTextIfNotEmpty(experience.mLike_count, experienceViewHolder.likeCount);
                ForumViewHelper.setTextIfNotEmpty(experience.mComment_count, experienceViewHolder.commentCount);

                // The title comes from the nested wiki object, which may be absent. Without it,
                // the title view is left empty on this bind.
                experienceViewHolder.title.setText("");
                ForumMyExperienceData.ExperienceWiki experienceWiki = experience.mWiki;
                if (experienceWiki != null) {
                    ForumViewHelper.setTextIfNotEmpty(experienceWiki.subject, experienceViewHolder.title);
                }
            }
            experienceViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (experience != null) {
                        HBRouter.open(context,"yuerbao://bb/forum/experience_detail?comment_id="+experience.mWiki_comment_id);
                    }
                }
            });
        }
    }

    @Override
    public int getViewType(int position) {
        // Every row is type 1; createItemViewHolder ignores viewType and always builds an
        // ExperienceViewHolder.
        return 1;
    }

    @Override
    public int getDataCount() {
        // A null list counts as zero rows.
        return items == null ? 0 : items.size();
    }

    private class ExperienceViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView content;
        private TextView likeCount;
        private TextView commentCount;
        private TextView lifeCycleAt;

        public ExperienceViewHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.tv_experience_title);
            content = (TextView) itemView.findViewById(R.id.tv_experience_content);
            likeCount = (TextView) itemView.findViewById(R.id.tv_like_count);
            commentCount = (TextView) itemView.findViewById(R.id.tv_comment_count);
            lifeCycleAt = (TextView) itemView.findViewById(R.id.tv_life_cycle_at);
        }
    }
}
