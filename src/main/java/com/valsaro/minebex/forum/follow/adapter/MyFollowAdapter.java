/*
 * Shows the list of users someone follows, one row per Follower with avatar, nickname, a "baby age
 * | description" line and a follow button. The constructor compares the viewed uid with the
 * logged-in account once, and each bind uses that flag together with the page type to decide
 * whether the follow button appears. Tapping a row opens that user's main page. There is a single
 * view type, and the item count is the size of the inherited items list.
 */
package com.valsaro.minebex.forum.follow.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obterel.yuerbao.account.AccountManager;
import com.obterel.yuerbao.follow.FollowButton;
import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.follow.model.Follower;
import com.valsaro.minebex.forum.utils.ForumNavigator;
import com.valsaro.minebex.imageloader.ImageLoader;

/**
 * 我的关注adapter
 */
public class MyFollowAdapter extends LoadMoreRecyclerAdapter<Follower> {
    /**
     * 是否为自己关注页
     */
    private boolean isSelf;
    /**
     * 页面类型
     */
    private int type;

    /**
     * The context goes to the base adapter with no initial items, and rows are added later through
     * the inherited items list. isSelf is fixed here, so a later account switch is not reflected.
     */
    public MyFollowAdapter(Context context, int uid, int type) {
        super(context, null);
        isSelf = (AccountManager.getInstance().getUserInfo().mUId == uid);
        this.type = type;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent
                .getContext()).inflate(R.layout.forum_item_my_follow, parent, false);
        return new MyFollowViewHolder(itemView);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int i) {
        // Row data comes straight from items by adapter position, so i must be within
        // items.size(), which getDataCount reports.
        final Follower follower = items.get(i);
        MyFollowViewHolder followHolder = (MyFollowViewHolder) holder;
        // 类型0下查看自己的关注时不显示关注按钮
        if (type != 0 || !isSelf) {
            followHolder.followButton.setVisibility(View.VISIBLE);
            followHolder.followButton.setUserId(follower.uid);
            followHolder.followButton.setFollowState(follower.followType);
        } else {
            followHolder.followButton.setVisibility(View.GONE);
        }
        ImageLoader.with(context).asAvatar().load(follower.avatar).into(followHolder.avatar);
        followHolder.nick.setText(follower.nick);
        // Both parts are joined by " | ", so babyAge "a" and desc "b" show as "a | b".
        followHolder.userInfo.setText(String.format("%s | %s", follower.babyAge,
                follower.desc));
        // The listener is set on every bind because holders are recycled, and it captures this
        // position's Follower so a reused row opens the right user.
        followHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForumNavigator.openUserMain(context, Integer.toString(follower
                        .uid));
            }
        });
    }

    @Override
    public int getViewType(int position) {
        // Every row uses the same layout, so one view type is enough.
        return 0;
    }

    class MyFollowViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        TextView nick;
        TextView userInfo;
        FollowButton followButton;

        public MyFollowViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.iv_my_follow_avatar);
            nick = (TextView) itemView.findViewById(R.id.tv_my_follow_nick);
            userInfo = (TextView) itemView.findViewById(R.id.tv_my_follow_user_info);
            followButton = (FollowButton) itemView.findViewById(R.id.btn_follow);
        }
    }

    /**
     * Reports only the loaded rows; any load-more footer handling belongs to the base adapter.
     */
    @Override
    public int getDataCount() {
        return items.size();
    }
}
