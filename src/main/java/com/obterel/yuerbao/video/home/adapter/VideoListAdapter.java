/*
 * Binds a two-column short-video feed that mixes three kinds of item, chosen by
 * VideoItem.mContentType: activity cards (2), recommended users to follow (3), and videos (any
 * other value). Holder creation and binding both branch on that type. Binding fills the holder
 * from the item and loads images through ImageLoader tied to the fragment. Each cell is half the
 * screen wide minus a small gap. Its height is either one fixed value for every card or, for
 * videos, the width times the cover's aspect ratio. A follow click sends a FollowRequest, and only
 * that row is refreshed once the server returns the new state.
 */
package com.obterel.yuerbao.video.home.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.minebex.android.hbrouter.HBRouter;
import com.obterel.yuerbao.analy.AnalyseAdapter;
import com.obterel.yuerbao.follow.FollowResult;
import com.obterel.yuerbao.follow.FollowRequest;
import com.obterel.yuerbao.video.detail.model.ShortVideoDetail;
import com.obterel.yuerbao.video.home.model.FollowUser;
import com.obterel.yuerbao.video.home.model.VideoItem;
import com.obterel.yuerbao.video.home.widget.ThreeImageView;
import com.obterel.yuerbao.video.utils.ShortVideoHelper;
import com.valsaro.android.base.adapter.BaseRecyclerAdapter;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.valsaro.android.utils.ScreenUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoListAdapter extends AnalyseAdapter<VideoItem> {

    /**
     * Column width in pixels, (screen width - 3dp) / 2; for example, (1080 - 9) / 2 = 535 on a
     * 1080px screen at 3x density.
     */
    private int itemWidth;
    /**
     * Fixed card height, set only when adjustCoverHeight is true. At 0, activity cards keep their
     * layout height and videos take theirs from the aspect ratio.
     */
    private int coverHeight;

    public VideoListAdapter(Fragment fragment, boolean adjustCoverHeight) {
        super(fragment, null);
        itemWidth = (ScreenUtils.getScreenWidth() - AndroidUtils.dp2px(3))/2;
        if(adjustCoverHeight){
            // Keeps a 186:248 width-to-height ratio; for example, 535 * 248 / 186 = 713.33, which
            // is cast down to 713.
            coverHeight = (int) (itemWidth * 248f/186f);
        }
    }

    // viewType 2: 活动, 3: 推荐关注, 其它: 视频
    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // The holder type created here must match the cast in bindItemViewHolder, which reads the
        // same mContentType through getViewType.
        if(viewType == 2){
            return new ActivityViewHolder(inflater.inflate(R.layout.video_activity_item, parent, false));
        }else if(viewType == 3) {
            return new FollowViewHolder(inflater.inflate(R.layout.video_layout_videolist_follow_item, parent, false));
        }
        return new VideoViewHolder(inflater.inflate(R.layout.video_layout_videolist_item, parent, false));
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final VideoItem item = items.get(position);
        int contentType = getViewType(position);
        if (contentType == 2) {
            final ActivityViewHolder activityViewHolder = (ActivityViewHolder) holder;
            if (item.mActivity != null) {
                ImageLoader.with(fragment).load(item.mActivity.coverImg).centerCrop().crossFade().placeholder(
                        R.drawable.bear_normal).into(activityViewHolder.coverImage);
                activityViewHolder.activityNameView.setText(item.mActivity.activityName);
                activityViewHolder.joinCountView.setText(item.mActivity.partakeCountText);
                ImageLoader.with(fragment).load(item.mActivity.bottomImg).centerCrop().dontAnimate().into(activityViewHolder.bottomBackground);
                // Activity cards take the fixed height only when one was set; otherwise the
                // inflated layout's height stands.
                if(coverHeight > 0) {
                    activityViewHolder.itemView.getLayoutParams().height = coverHeight;
                }
            }
        } else if(contentType == 3){
            final FollowViewHolder followViewHolder = (FollowViewHolder) holder;
            if(item.mRecommendUser != null){
                final FollowUser followUser = item.mRecommendUser;
                followViewHolder.nameView.setText(followUser.nickName);
                ImageLoader.with(fragment).load(followUser.avatarUrl).fitCenter().placeholder(R.drawable.shequ_img_avatar)
                        .into(followViewHolder.avatar);
                // Listeners are set again on every bind, so a recycled holder opens the user shown
                // now and not the one it was first bound to.
                followViewHolder.nameView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openUserProfile(followUser.userId);
                    }
                });
                followViewHolder.avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openUserProfile(followUser.userId);
                    }
                });

                setFollowState(followViewHolder.followButton, followUser.followType);
                followViewHolder.followButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position captured at bind time is used both for tracking and to
                        // refresh that row after the request.
                        followRecommendUser(followUser, position);
                    }
                });

                followViewHolder.threeImageView.setThreeVideoImage(followUser.videos);
                followViewHolder.threeImageView.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int resPos) {
                        // resPos indexes followUser.videos, the same list passed to
                        // setThreeVideoImage. The adapter's context is cast to Activity here.
                        ShortVideoHelper.openDetailWithCover((Activity) context, followUser.videos.get(resPos).videoId, followUser.videos.get(resPos).coverImg);
                    }
                });
                followViewHolder.authIcon.setVisibility(followUser.isTalent?View.VISIBLE:View.GONE);
            }
        } else {
            final VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
            ShortVideoDetail video = item.mVideo;
            if(video != null){
                videoViewHolder.descView.setText(video.describe);
                // A fixed card height wins. Otherwise, for example, a 720x1280 video in a 535px
                // column gets 535 * 1.778 = 951px.
                if (coverHeight > 0) {
                    videoViewHolder.itemView.getLayoutParams().height = coverHeight;
                } else {
                    videoViewHolder.itemView.getLayoutParams().height = (int) (itemWidth * getAspectRatio(video));
                }
                // Counts below 10000 show the raw number; larger ones show the server's formatted
                // likeCountText.
                if (video.likeCount < 10000) {
                    videoViewHolder.likeCountView.setText(String.valueOf(video.likeCount));
                } else {
                    videoViewHolder.likeCountView.setText(video.likeCountText);
                }
                ImageLoader.with(fragment).load(video.coverImg).centerCrop().crossFade().placeholder(R.drawable.bear_normal).into
                        (videoViewHolder.babyAvatar);
                if (video.user != null && video.user.isTalent) {
                    videoViewHolder.authIcon.setVisibility(View.VISIBLE);
                } else {
                    videoViewHolder.authIcon.setVisibility(View.GONE);
                }

                // The tag icon appears only when an index image URL is given.
                if (TextUtils.isEmpty(video.indexImg)) {
                    videoViewHolder.videoTagIcon.setVisibility(View.GONE);
                } else {
                    ImageLoader.with(fragment).load(video.indexImg).fitCenter().dontAnimate().into(videoViewHolder.videoTagIcon);
                    videoViewHolder.videoTagIcon.setVisibility(View.VISIBLE);
                }
                if (video.user != null) {
                    videoViewHolder.nameView.setVisibility(View.VISIBLE);
                    videoViewHolder.avatar.setVisibility(View.VISIBLE);
                    videoViewHolder.nameView.setText(video.user.nick);
                    ImageLoader.with(fragment).load(video.user.avatar).fitCenter().placeholder(
                            R.drawable.shequ_img_avatar).into(videoViewHolder.avatar);
                } else {
                    // INVISIBLE rather than GONE keeps the space, so the card's layout does not
                    // shift when a video has no user.
                    videoViewHolder.nameView.setVisibility(View.INVISIBLE);
                    videoViewHolder.avatar.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Both the name and the avatar lead here. The router gets the id as a string and the tab as
     * "3".
     */
    private void openUserProfile(long userId){
        Bundle bundle = new Bundle();
        bundle.putString("user_id", String.valueOf(userId));
        bundle.putString("tab","3");
        HBRouter.open(context, "yuerbao://yb/user/main", bundle);
    }

    /**
     * Sends the follow change: a user in state 1 sends type 0, and any other state sends -1. On
     * success the server's followState is written back into the same FollowUser object held by the
     * item, and the row is rebound, which redraws the button through setFollowState. On error
     * nothing changes.
     */
    private void followRecommendUser(final FollowUser followUser, final int position){
        // The click is tracked before the request, whatever its outcome.
        super.trackEvent(position, "小视频推荐关注按钮点击");
        FollowRequest followRequest = new FollowRequest();
        followRequest.setFollowType(followUser.followType == 1 ? 0 : -1);
        followRequest.setFollowedUid((int) followUser.userId);
        followRequest.setCallback(new ResultCallback<FollowResult>() {
            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(FollowResult result) {
                followUser.followType = result.followState;
                notifyItemChanged(position);
            }

            @Override
            public void onError(Exception e) {
            }
        });
        addRequest(followRequest);
    }

    /**
     * State 1 draws the white follow button with its icon. State 3 shows the mutual-follow text,
     * and every other value shows the followed text, with no icon and the gray followed
     * background.
     */
    private void setFollowState(TextView followBtn, int followType) {
        if (followType == 1) {
            followBtn.setText(com.valsaro.android.yuerbaobase.R.string.follow);
            followBtn.setTextColor(Color.WHITE);
            followBtn.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.social_ic_funline_follow1, 0, 0, 0);
            followBtn.setBackgroundResource(R.drawable.video_shape_unfollow_btn);
        } else {
            followBtn.setText(followType == 3 ? R.string.both_followed : R.string.followed);
            followBtn.setTextColor(context.getResources().getColor(R.color.color_8f8f8f));
            followBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            followBtn.setBackgroundResource(R.drawable.video_shape_followed_btn);
        }
    }

    @Override
    public int getViewType(int position) {
        return items.get(position).mContentType;
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    // 封面高宽比，优先取视频尺寸，否则从图片名中的宽x高解析
    private float getAspectRatio(ShortVideoDetail video) {
        if (video.width > 0 && video.height > 0) {
            return video.height * 1f / video.width;
        }
        // With matches(), the whole name must fit: characters, an underscore, 1 to 5 digits, "x",
        // 1 to 5 digits, a dot, then anything. For example, "abc_720x1280.jpg" gives 1280 / 720 =
        // 1.78.
        Pattern pattern = Pattern.compile(".+?_(\\d{1,5})x(\\d{1,5})\\..+?");
        Matcher matcher = pattern.matcher(video.coverImg);
        if (matcher.matches()) {
            try {
                int width = AndroidUtils.parseInt(matcher.group(1));
                int height = AndroidUtils.parseInt(matcher.group(2));
                return height * 1f / width;
            } catch (Exception e) {
            }
        }
        // Falls back to square when neither the video size nor the file name gives a size.
        return 1f;
    }

    /**
     * The views of one video card; babyAvatar is filled with the video cover image.
     */
    class VideoViewHolder extends RecyclerView.ViewHolder {
        ImageView babyAvatar;
        TextView nameView;
        TextView likeCountView;
        ImageView avatar;
        ImageView authIcon;
        TextView descView;
        ImageView videoTagIcon;

        public VideoViewHolder(View itemView) {
            super(itemView);
            babyAvatar = (ImageView) itemView.findViewById(R.id.iv_baby_avatar);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            likeCountView = (TextView) itemView.findViewById(R.id.tv_zan);
            avatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
            authIcon = (ImageView) itemView.findViewById(R.id.iv_auth);
            descView = (TextView) itemView.findViewById(R.id.tv_desc);
            videoTagIcon = (ImageView) itemView.findViewById(R.id.iv_video_tag);
        }
    }

    class ActivityViewHolder extends RecyclerView.ViewHolder {
        ImageView coverImage;
        View bottomBar;
        ImageView bottomBackground;
        TextView activityNameView;
        TextView joinCountView;

        public ActivityViewHolder(View itemView) {
            super(itemView);
            coverImage = (ImageView) itemView.findViewById(R.id.iv_activity_cover);
            bottomBar = itemView.findViewById(R.id.fl_activity_bottom);
            bottomBackground = (ImageView) itemView.findViewById(R.id.iv_activity_bottom_bg);
            activityNameView = (TextView) itemView.findViewById(R.id.tv_activity_name);
            joinCountView = (TextView) itemView.findViewById(R.id.tv_activity_join_count);
        }
    }

    class FollowViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        ImageView authIcon;
        TextView nameView;
        TextView followButton;
        ThreeImageView threeImageView;

        public FollowViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
            authIcon = (ImageView) itemView.findViewById(R.id.iv_auth);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            followButton = (TextView) itemView.findViewById(R.id.btn_follow);
            threeImageView = (ThreeImageView) itemView.findViewById(R.id.three_img_view);
        }
    }

    /**
     * The tag the exposure tracker recorded for the feed item that holds this video (through the
     * adapter's converter), or null when no item holds it or no converter is set.
     */
    public Object getPageTrackData(ShortVideoDetail video) {
        if (video == null || items == null) {
            return null;
        }
        for (VideoItem item : items) {
            // The match is by reference, so only the exact object held in the feed is found, and
            // the first such item wins.
            if (item != null && item.mVideo == video) {
                return convertItem(item);
            }
        }
        return null;
    }
}
