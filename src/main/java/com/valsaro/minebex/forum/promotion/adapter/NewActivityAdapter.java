/*
 * Shows the latest activities as cards. Each card has a cover image sized to the screen width, a
 * title, an excerpt and a status label, and running activities add a participant count with up to
 * three avatars. bindItemViewHolder fills each card and hands the chosen avatar URLs to
 * loadAvatars through the shared avatarUrls list, which is rebuilt on every bind. Tapping a card
 * opens the activity detail or the expired screen and records a tracking event that carries the
 * post id.
 */
package com.valsaro.minebex.forum.promotion.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.post.model.ForumNewActivityItem;
import com.valsaro.minebex.forum.utils.ForumNavigator;
import com.valsaro.minebex.forum.utils.ForumViewHelper;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.makeramen.roundedimageview.RoundedImageView;
import com.valsaro.android.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewActivityAdapter extends LoadMoreRecyclerAdapter<ForumNewActivityItem> {

    /**
     * Scratch list reused across binds; it is cleared and refilled before each loadAvatars call,
     * so it holds only the row being bound.
     */
    private List<String> avatarUrls = new ArrayList<>();

    public NewActivityAdapter(Fragment fragment, List<ForumNewActivityItem> items) {
        super(fragment, items);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.forum_new_activity_item, parent, false);
        return new NewActivityViewHolder(itemView);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Holders of any other type are left unbound.
        if (!(holder instanceof NewActivityViewHolder)) {
            return;
        }
        NewActivityViewHolder viewHolder = (NewActivityViewHolder) holder;
        final ForumNewActivityItem data = items.get(position);
        ViewGroup.MarginLayoutParams containerParams = (ViewGroup.MarginLayoutParams) viewHolder.container.getLayoutParams();
        ViewGroup.MarginLayoutParams imageParams = (ViewGroup.MarginLayoutParams) viewHolder.activityImage.getLayoutParams();
        // The cover width equals the screen width minus the container's margins and padding and
        // the image's own margins. Example: 1080 - (30 + 30) - (16 + 16) - (0 + 0) = 1008.
        viewHolder.activityImage.getLayoutParams().width = ScreenUtils.getScreenWidth() - containerParams.leftMargin - containerParams.rightMargin - viewHolder.container.getPaddingLeft() - viewHolder.container.getPaddingRight() - imageParams.leftMargin - imageParams.rightMargin;
        ForumViewHelper.setImageHeightFromUrl(viewHolder.activityImage, data.mImg);
        ImageLoader.with(fragment).load(data.mImg).placeholder(R.drawable.shequ_img_home_default).into(viewHolder.activityImage);
        viewHolder.titleView.setText(data.mTitle);
        viewHolder.contentView.setText(data.mExcerpt);
        viewHolder.typeView.setText(data.mStatusName);
        // Each status sets the count and avatar visibility itself, since the holder may carry
        // another row's state.
        switch (data.mActivityStatus) {
            case ForumNewActivityItem.ACTIVITY_STATUS_NOT_START:
                // Not started: no count and no avatars.
                viewHolder.numberView.setVisibility(View.GONE);
                viewHolder.avatarContainer.setVisibility(View.GONE);
                viewHolder.typeView.setBackground(ContextCompat.getDrawable(context, R.drawable.forum_activity_text_green_bg));
                break;
            case ForumNewActivityItem.ACTIVITY_STATUS_ING:
                viewHolder.typeView.setBackground(ContextCompat.getDrawable(context, R.drawable.forum_activity_text_red_bg));
                viewHolder.numberView.setVisibility(View.VISIBLE);
                viewHolder.numberView.setText(data.mPartakeCount);
                if (!CollectionUtils.isEmpty(data.mUsers)) {
                    viewHolder.avatarContainer.setVisibility(View.VISIBLE);
                    int size = data.mUsers.size();
                    // Only the first three participants at most are used.
                    int count = size > 3 ? 3 : size;
                    avatarUrls.clear();
                    for (int i = 0; i < count; i++) {
                        avatarUrls.add(data.mUsers.get(i).mAvatar);
                    }
                    // Reversing puts the third user first: users A, B, C, D yield C, B, A, so
                    // avatar1 shows C.
                    Collections.reverse(avatarUrls);
                    loadAvatars(avatarUrls, viewHolder);
                } else {
                    viewHolder.avatarContainer.setVisibility(View.GONE);
                }
                break;
            // Ended: the count stays and the avatars are hidden.
            case ForumNewActivityItem.ACTIVITY_STATUS_END:
                viewHolder.typeView.setBackground(ContextCompat.getDrawable(context, R.drawable.forum_activity_text_gray_bg));
                viewHolder.numberView.setText(data.mPartakeCount);
                viewHolder.numberView.setVisibility(View.VISIBLE);
                viewHolder.avatarContainer.setVisibility(View.GONE);
                break;
        }

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Display type 2 routes to the expired screen; any other value opens the detail
                // page.
                if (data.mDisplayType != 2) {
                    ForumNavigator.openPromotionDetail(context, data.mPostId + "", data.mActivityId + "");
                } else {
                    ForumNavigator.showActivityExpired(context, data.mPostId + "", data.mActivityId + "");
                }
                // The tracking parameters carry the post id under "id", alongside the row
                // position.
                Map<String, String> params = new HashMap<>();
                params.put("id", data.mPostId + "");
                trackEventWithParams(position, "活动广场页-最新活动-活动", params);
            }
        });
    }

    @Override
    public int getViewType(int position) {
        return 0;
    }

    @Override
    public int getDataCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Shows one avatar view per URL for 1 to 3 URLs and hides the rest; it reads the avatarUrls
     * field, which is the same list bindItemViewHolder passes in. Any other size leaves the views
     * unchanged.
     */
    private void loadAvatars(List<String> avatarUrls, NewActivityViewHolder viewHolder) {
        int size = avatarUrls.size();
        if (size == 1) {
            viewHolder.avatar1.setVisibility(View.VISIBLE);
            viewHolder.avatar2.setVisibility(View.GONE);
            viewHolder.avatar3.setVisibility(View.GONE);
            ImageLoader.with(fragment).load(NewActivityAdapter.this.avatarUrls.get(0)).asAvatar().into(viewHolder.avatar1);

        } else if (size == 2) {
            viewHolder.avatar1.setVisibility(View.VISIBLE);
            viewHolder.avatar2.setVisibility(View.VISIBLE);
            viewHolder.avatar3.setVisibility(View.GONE);
            ImageLoader.with(fragment).load(NewActivityAdapter.this.avatarUrls.get(0)).asAvatar().into(viewHolder.avatar1);
            ImageLoader.with(fragment).load(NewActivityAdapter.this.avatarUrls.get(1)).asAvatar().into(viewHolder.avatar2);
        } else if (size == 3) {
            viewHolder.avatar1.setVisibility(View.VISIBLE);
            viewHolder.avatar2.setVisibility(View.VISIBLE);
            viewHolder.avatar3.setVisibility(View.VISIBLE);
            ImageLoader.with(fragment).load(NewActivityAdapter.this.avatarUrls.get(0)).asAvatar().into(viewHolder.avatar1);
            ImageLoader.with(fragment).load(NewActivityAdapter.this.avatarUrls.get(1)).asAvatar().into(viewHolder.avatar2);
            ImageLoader.with(fragment).load(NewActivityAdapter.this.avatarUrls.get(2)).asAvatar().into(viewHolder.avatar3);
        }
    }


    private class NewActivityViewHolder extends RecyclerView.ViewHolder {

        LinearLayout container;
        ImageView activityImage;
        TextView titleView;
        TextView contentView;
        TextView typeView;
        TextView numberView;
        FrameLayout avatarContainer;
        RoundedImageView avatar1;
        RoundedImageView avatar2;
        RoundedImageView avatar3;

        public NewActivityViewHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.ll_container);
            activityImage = (ImageView) itemView.findViewById(R.id.iv_activity);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
            typeView = (TextView) itemView.findViewById(R.id.tv_type);
            numberView = (TextView) itemView.findViewById(R.id.tv_number);
            avatarContainer = (FrameLayout) itemView.findViewById(R.id.fl_avatar_container);
            avatar1 = (RoundedImageView) itemView.findViewById(R.id.iv_avatar1);
            avatar2 = (RoundedImageView) itemView.findViewById(R.id.iv_avatar2);
            avatar3 = (RoundedImageView) itemView.findViewById(R.id.iv_avatar3);
        }
    }
}
