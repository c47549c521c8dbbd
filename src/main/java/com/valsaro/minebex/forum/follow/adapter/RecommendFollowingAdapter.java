/*
 * Lists recommended users as cards, in one of two styles chosen by uiType. Style 1 shows a
 * checkbox bound to each Follower's enabled flag, and tapping the avatar, nickname or description
 * toggles it. Any other style shows a follow button plus a talent badge, and tapping those same
 * views logs an analytics event and opens the user's page. The optional fragment and tab set by
 * the setters feed every analytics event. Changing the style through setUiType rebinds all rows.
 */
package com.valsaro.minebex.forum.follow.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obterel.yuerbao.follow.FollowButton;
import com.valsaro.android.analyse.AnalyseManager;
import com.valsaro.android.base.adapter.BaseRecyclerAdapter;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.follow.model.Follower;
import com.valsaro.minebex.forum.utils.ForumNavigator;
import com.valsaro.minebex.imageloader.ImageLoader;

import java.util.HashMap;

/**
 * 推荐关注的adapter
 */
public class RecommendFollowingAdapter extends BaseRecyclerAdapter<Follower> {
    /**
     * UI展示样式
     */
    private int uiType = 0;
    /**
     * Used as the page for analytics events when set; otherwise the adapter's context is used.
     */
    private Fragment fragment;
    /**
     * Added to analytics events under the "tab" key only when non-empty.
     */
    private String tab;

    /**
     * The list starts empty, and items are added later through the base adapter.
     */
    public RecommendFollowingAdapter(Context context, int uiType) {
        super(context, null);
        this.uiType = uiType;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent
                .getContext()).inflate(R.layout.forum_item_recommend_following, parent,
                false);
        return new RecommendViewHolder(itemView);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int i) {
        final RecommendViewHolder recommendHolder = (RecommendViewHolder) holder;
        final Follower follower = items.get(i);
        ImageLoader.with(context).asAvatar().load(follower.avatar).into(recommendHolder.avatar);
        recommendHolder.nick.setText(follower.nick);
        // Visibility is set in both branches because recycled rows may carry the previous row's
        // state.
        if (TextUtils.isEmpty(follower.desc)) {
            recommendHolder.desc.setVisibility(View.GONE);
        } else {
            recommendHolder.desc.setVisibility(View.VISIBLE);
            recommendHolder.desc.setText(follower.desc);
        }

        // Assigned in both switch branches and then shared by the avatar, nickname and
        // description, so those three views always act alike.
        View.OnClickListener clickListener;
        switch (uiType) {
            case 1:
                recommendHolder.checkBox.setVisibility(View.VISIBLE);
                recommendHolder.followButton.setVisibility(View.GONE);
                // The old listener is removed before setChecked, because on a recycled holder it
                // still points at the previous Follower and would write this row's state into it.
                recommendHolder.checkBox.setOnCheckedChangeListener(null);
                recommendHolder.checkBox.setChecked(follower.enabled);
                recommendHolder.checkBox
                        .setOnCheckedChangeListener(new CompoundButton
                                .OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(
                                    CompoundButton buttonView, boolean isChecked) {
                                // Writes the choice back into the model, so the selection survives
                                // scrolling and can be read from the items later.
                                follower.enabled = isChecked;
                            }
                        });
                // Tapping the text or avatar flips the checkbox, which fires the listener above
                // and updates follower.enabled.
                clickListener = checkToggleListener(recommendHolder.checkBox);
                break;
            default:
                recommendHolder.checkBox.setVisibility(View.GONE);
                recommendHolder.followButton.setVisibility(View.VISIBLE);
                recommendHolder.followButton.setFollowState(follower.followType);
                recommendHolder.followButton.setUserId(follower.uid);
                // The follow button's listener records a click event carrying the user id and,
                // when set, the tab.
                recommendHolder.followButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HashMap<String, Object> event = new HashMap<String, Object>();
                        event.put("id", follower.uid);
                        if (!TextUtils.isEmpty(tab)) {
                            event.put("tab", tab);
                        }
                        AnalyseManager.getInstance().onEventWithPage(fragment == null ?
                                context : fragment, "育儿_推荐达人关注点击", event);
                    }
                });

                /**
                 * 达人标签
                 */
                if (follower.isTalent) {
                    recommendHolder.authIcon.setVisibility(View.VISIBLE);
                } else {
                    recommendHolder.authIcon.setVisibility(View.GONE);
                }

                // In this style, tapping avatar, nickname or description logs an avatar-click
                // event and opens the user's main page.
                clickListener = avatarClickListener(follower.uid);
                break;
        }
        recommendHolder.avatar.setOnClickListener(clickListener);
        recommendHolder.nick.setOnClickListener(clickListener);
        recommendHolder.desc.setOnClickListener(clickListener);
    }

    @Override
    public int getViewType(int position) {
        return 0;
    }

    class RecommendViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        TextView nick;
        TextView desc;
        CheckBox checkBox;
        FollowButton followButton;
        ImageView authIcon;

        public RecommendViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id
                    .iv_recommend_follow_avatar);
            nick = (TextView) itemView.findViewById(R.id
                    .tv_recommend_follow_nick);
            desc = (TextView) itemView.findViewById(R.id
                    .tv_recommend_follow_desc);
            checkBox = (CheckBox) itemView.findViewById(R.id
                    .cb_recommend_followings);
            followButton = (FollowButton) itemView.findViewById(R.id.btn_follow);
            authIcon = (ImageView) itemView.findViewById(R.id.iv_auth);
        }
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    /**
     * All rows are rebound at once, because each bind picks its views by the current uiType.
     */
    public void setUiType(int uiType) {
        this.uiType = uiType;
        notifyDataSetChanged();
    }

    /**
     * Builds a listener bound to one uid; it logs first and then navigates, with the tab included
     * only when non-empty.
     */
    private View.OnClickListener avatarClickListener(final int uId) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> event = new HashMap<String, Object>();
                event.put("id", uId);
                if (!TextUtils.isEmpty(tab)) {
                    event.put("tab", tab);
                }
                AnalyseManager.getInstance().onEventWithPage(fragment == null ?
                        context : fragment, "育儿_推荐达人头像点击", event);
                ForumNavigator.openUserMain(context, Integer.toString(uId));
            }
        };
    }

    /**
     * Only flips the checked state, and the checkbox's own change listener then updates the model.
     */
    private View.OnClickListener checkToggleListener(final CheckBox checkBox) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox.setChecked(!checkBox.isChecked());
            }
        };
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * An empty or null value leaves the "tab" key out of later events.
     */
    public void setTab(String mTab) {
        this.tab = mTab;
    }
}
