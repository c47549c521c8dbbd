/*
 * Shows groups as at most six cells, each with a circular avatar and a name. getDataCount caps the
 * count at six and pads an odd count under six with one empty position. bindItemViewHolder hides
 * the views and removes the click listener at any position past the end of the list. Real cells
 * open the group's post list for result, post a BaseEvent and send a tracking event.
 */
package com.valsaro.minebex.forum.home.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsaro.android.base.adapter.BaseRecyclerAdapter;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.group.activity.ForumPostListActivity;
import com.valsaro.minebex.forum.home.event.BaseEvent;
import com.valsaro.minebex.forum.post.model.ForumRecommendGroupItem;
import com.valsaro.minebex.forum.utils.ForumNavigator;
import com.valsaro.minebex.forum.utils.ForumViewHelper;
import com.valsaro.minebex.imageloader.ImageLoader;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ForumRecentGroupAdapter extends BaseRecyclerAdapter<ForumRecommendGroupItem> {

    public ForumRecentGroupAdapter(Context context, List<ForumRecommendGroupItem> data) {
        super(context, data);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.forum_home_recent_group_item, parent, false);
        return new RecentGroupViewHolder(itemView);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof RecentGroupViewHolder) {

            RecentGroupViewHolder recentGroupViewHolder = (RecentGroupViewHolder) holder;

            // Padding position: with 3 items the count is 4, so position 3 lands here. The child
            // views are hidden while the item view stays, so the cell keeps its slot. The listener
            // is cleared so a recycled holder no longer opens its previous group.
            if (position >= items.size()) {
                recentGroupViewHolder.avatarView.setVisibility(View.GONE);
                recentGroupViewHolder.groupNameView.setVisibility(View.GONE);
                holder.itemView.setOnClickListener(null);
            } else {
                final ForumRecommendGroupItem recommendGroupItem = items.get(position);
                // Visibility is restored here because the holder may have been used as a padding
                // cell before.
                recentGroupViewHolder.avatarView.setVisibility(View.VISIBLE);
                recentGroupViewHolder.groupNameView.setVisibility(View.VISIBLE);
                ImageLoader.with(context).load(recommendGroupItem.mGroupAvatar).asCircle().into(recentGroupViewHolder.avatarView);
                ForumViewHelper.setTextIfNotEmpty(recommendGroupItem.mGroupName, recentGroupViewHolder.groupNameView);

                // Captures the item and position of this bind, and uses an Activity context and
                // request code 2000 like the other group adapters.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ForumPostListActivity.class);
                        intent.putExtra("group_id", recommendGroupItem.mGroupId);
                        ForumNavigator.startActivityForResult((Activity) context, intent, 2000);
                        EventBus.getDefault().post(new BaseEvent());
                        Map params = new HashMap<>();
                        params.put("group_id", recommendGroupItem.mGroupId);
                        ForumRecentGroupAdapter.this.trackEventWithParams(position, "推荐群组-最近访问", params);
                    }
                });
            }
        }
    }

    @Override
    public int getViewType(int position) {
        return 0;
    }

    /**
     * Worked values: null gives 0, 0 gives 0, 3 gives 4, 4 gives 4, 5 gives 6, and 6 or more gives
     * 6. Items beyond the sixth are never bound.
     */
    @Override
    public int getDataCount() {
        // 大于6个数据，显示6个。小于6个，根据数据显示. 奇数个数据位置显示占位item根据数据显示.
        return items == null ? 0 : items.size() < 6 ? items.size() % 2 == 1 ? items.size() + 1 : items.size() : 6;
    }

    private class RecentGroupViewHolder extends RecyclerView.ViewHolder {

        ImageView avatarView;
        TextView groupNameView;

        public RecentGroupViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_group_avatar);
            groupNameView = (TextView) itemView.findViewById(R.id.tv_group_name);
        }
    }
}
