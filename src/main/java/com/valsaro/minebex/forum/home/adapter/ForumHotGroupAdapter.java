/*
 * Feeds a list of hot groups. Each group becomes a row with its avatar, name, an optional new
 * badge, a new-post count and a scrolling strip of post subjects. One extra row after the groups
 * opens the all-groups screen. getDataCount adds that extra position and getViewType marks the
 * last position as that row, so bindItemViewHolder switches one shared layout between its group
 * container and its more section. Both kinds of row start an activity for result and send a
 * tracking event with the clicked position.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.group.activity.ForumAllGroupActivity;
import com.valsaro.minebex.forum.group.activity.ForumPostListActivity;
import com.valsaro.minebex.forum.home.event.BaseEvent;
import com.valsaro.minebex.forum.post.model.ForumPostData;
import com.valsaro.minebex.forum.post.model.ForumRecommendGroupItem;
import com.valsaro.minebex.forum.utils.ForumNavigator;
import com.valsaro.minebex.forum.utils.ForumViewHelper;
import com.valsaro.minebex.forum.widget.MarqueeView;
import com.valsaro.minebex.imageloader.ImageLoader;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ForumHotGroupAdapter extends LoadMoreRecyclerAdapter<ForumRecommendGroupItem> {

    public ForumHotGroupAdapter(Context context, List<ForumRecommendGroupItem> data) {
        super(context, data);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Every row, group or more, uses this same layout; bind decides which half is visible.
        View itemView = LayoutInflater.from(context).inflate(R.layout.forum_home_hot_group_item, parent, false);
        return new HotGroupViewHolder(itemView);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof HotGroupViewHolder) {

            HotGroupViewHolder hotGroupViewHolder = (HotGroupViewHolder) holder;

            // 1: 群组条目, 2: 查看更多
            switch (getViewType(position)) {
                // Group row: the container is shown and the more section hidden, because this
                // holder may last have been bound as the more row.
                case 1: {
                    final ForumRecommendGroupItem item = items.get(position);
                    hotGroupViewHolder.containerLayout.setVisibility(View.VISIBLE);
                    hotGroupViewHolder.moreLayout.setVisibility(View.GONE);

                    ImageLoader.with(context).load(item.mGroupAvatar).asRoundCorner().into(hotGroupViewHolder.avatarView);
                    ForumViewHelper.setTextIfNotEmpty(item.mGroupName, hotGroupViewHolder.groupNameView);
                    // The badge is set only for items flagged IS_NEW. The else branch clears it so
                    // a recycled holder does not keep a badge from an earlier group.
                    if (item.mIsNew == ForumRecommendGroupItem.IS_NEW) {
                        hotGroupViewHolder.groupNameView.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.shequ_img_qunzu_new), null);
                        // Gap of 5 dp between the name and the badge, converted to pixels.
                        hotGroupViewHolder.groupNameView.setCompoundDrawablePadding(AndroidUtils.dp2px(5.0F));
                    } else {
                        hotGroupViewHolder.groupNameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    }
                    ForumViewHelper.setTextIfNotEmpty(item.mNewPostCount, hotGroupViewHolder.postCountView);
                    List<ForumPostData> forumPosts = item.mPosts;
                    // A null or empty post list hides the marquee. Otherwise the subjects are
                    // collected in post order and handed to it as its notices.
                    if (forumPosts != null && !forumPosts.isEmpty()) {
                        List<String> list = new ArrayList<>();
                        for (ForumPostData postData : forumPosts) {
                            list.add(postData.mSubject);
                        }
                        hotGroupViewHolder.postSubjectView.setVisibility(View.VISIBLE);
                        hotGroupViewHolder.postSubjectView.setNotices(list);
                    } else {
                        hotGroupViewHolder.postSubjectView.setVisibility(View.GONE);
                    }
                    // The listener is replaced on each bind, so it targets the item now at this
                    // position. The item and position are captured as finals for the anonymous
                    // class.
                    hotGroupViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, ForumPostListActivity.class);
                            intent.putExtra("group_id", item.mGroupId);
                            // The cast requires the adapter's context to be an Activity. The
                            // result returns to that activity under request code 2000.
                            ForumNavigator.startActivityForResult((Activity) context, intent, 2000);
                            EventBus.getDefault().d(new BaseEvent());
                            Map params = new HashMap<>();
                            params.put("group_id", item.mGroupId);
                            // The tracking call receives the row position, the hot-group label and
                            // a map holding the group id.
                            ForumHotGroupAdapter.this.trackEventWithParams(position, "推荐群组-热门群组", params);
                        }
                    });

                    break;
                }
                // More row, always at the final position: it hides the group container and opens
                // the all-groups screen with the same request code.
                case 2: {
                    hotGroupViewHolder.containerLayout.setVisibility(View.GONE);
                    hotGroupViewHolder.moreLayout.setVisibility(View.VISIBLE);
                    hotGroupViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ForumNavigator.startActivityForResult((Activity) context, new Intent(context, ForumAllGroupActivity.class), 2000);
                            EventBus.getDefault().d(new BaseEvent());
                            ForumHotGroupAdapter.this.trackEvent(position, "推荐群组-热门群组-查看更多");
                        }
                    });
                    break;
                }
            }
        }
    }

    /**
     * With 3 groups the count is 4, so positions 0 to 2 return 1 and position 3 returns 2. With an
     * empty list the count is 1, and position 0 is the more row alone.
     */
    @Override
    public int getViewType(int position) {
        // 最后一项为“查看更多”
        return position == getDataCount() - 1 ? 2 : 1;
    }

    /**
     * A null list gives 0, so not even the more row appears; an empty list gives 1.
     */
    @Override
    public int getDataCount() {
        // 末尾追加“查看更多”项
        return items == null ? 0 : items.size() + 1;
    }

    /**
     * Holds both halves of the shared row layout: the group container with its child views, and
     * the more section.
     */
    public class HotGroupViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout containerLayout;
        public ImageView avatarView;
        public TextView groupNameView;
        public MarqueeView postSubjectView;
        public TextView postCountView;
        public LinearLayout moreLayout;

        public HotGroupViewHolder(View itemView) {
            super(itemView);
            containerLayout = (LinearLayout) itemView.findViewById(R.id.ll_item_container);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_group_avatar);
            groupNameView = (TextView) itemView.findViewById(R.id.tv_group_name);
            postSubjectView = (MarqueeView) itemView.findViewById(R.id.mv_post_subject);
            postCountView = (TextView) itemView.findViewById(R.id.tv_post_count);
            moreLayout = (LinearLayout) itemView.findViewById(R.id.ll_more);
        }
    }
}
