/*
 * Shows a list of groups as cells with a circular avatar and a name, shortening long names before
 * display. Each cell opens its group's post list for result, posts a BaseEvent on the default
 * EventBus and sends a tracking event with the position and group id.
 */
package com.valsaro.minebex.forum.home.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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

public class ForumJoinedGroupAdapter extends BaseRecyclerAdapter<ForumRecommendGroupItem> {

    public ForumJoinedGroupAdapter(Context context, List<ForumRecommendGroupItem> data) {
        super(context, data);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.forum_home_joined_group_item, parent, false);
        return new JoinedGroupViewHolder(itemView);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof JoinedGroupViewHolder) {
            final ForumRecommendGroupItem item = items.get(position);
            JoinedGroupViewHolder joinedGroupViewHolder = (JoinedGroupViewHolder) holder;

            // asCircle crops the avatar round, unlike the rounded corners used in the hot-group
            // rows.
            ImageLoader.with(context).load(item.mGroupAvatar).asCircle().into(joinedGroupViewHolder.avatarView);
            // Names longer than six characters become their first four characters plus "...": an
            // eight-character name becomes four characters followed by "...", while names of five
            // or six characters stay whole. The result is written back into the item. Because the
            // shortened name is seven characters long, a rebind shortens it to the same text
            // again.
            if (!TextUtils.isEmpty(item.mGroupName) && item.mGroupName.length() > 6) {
                item.mGroupName = item.mGroupName.substring(0, 4) + "...";
            }
            ForumViewHelper.setTextIfNotEmpty(item.mGroupName, joinedGroupViewHolder.groupNameView);
            // The listener is replaced on every bind, and the captured item and position are those
            // of this bind.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ForumPostListActivity.class);
                    intent.putExtra("group_id", item.mGroupId);
                    // Needs an Activity context for the cast, and uses request code 2000 like the
                    // other group adapters.
                    ForumNavigator.startActivityForResult((Activity) context, intent, 2000);
                    EventBus.getDefault().post(new BaseEvent());
                    Map params = new HashMap<>();
                    params.put("group_id", item.mGroupId);
                    ForumJoinedGroupAdapter.this.trackEventWithParams(position, "推荐群组-我加入的", params);
                }
            });
        }
    }

    @Override
    public int getViewType(int position) {
        return 0;
    }

    @Override
    public int getDataCount() {
        // A null list yields zero cells instead of an exception.
        return items == null ? 0 : items.size();
    }

    private class JoinedGroupViewHolder extends RecyclerView.ViewHolder {

        ImageView avatarView;
        TextView groupNameView;

        public JoinedGroupViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_group_avatar);
            groupNameView = (TextView) itemView.findViewById(R.id.tv_group_name);
        }
    }
}
