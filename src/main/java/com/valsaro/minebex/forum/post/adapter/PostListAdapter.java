/*
 * Renders forum posts in a paging list, choosing a layout and a binding path from each post's
 * mContentType: 20 pinned, 21 normal, 22 question, 23 video, per the code's own note. Binding
 * fills the author row and the pin tag, then one body variant (text with an optional poll, a
 * single image with a summary, or three images), then colors the title by read state. A row click
 * navigates by target URL or post type, sends a tracking event, records the post as read in
 * ReadPostStore and refreshes that row. readPostIds is loaded once at construction and replaced
 * after each click.
 */
package com.valsaro.minebex.forum.post.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.post.model.Pins;
import com.valsaro.minebex.forum.post.model.Poll;
import com.valsaro.minebex.forum.post.model.Post;
import com.valsaro.minebex.forum.utils.ForumNavigator;
import com.valsaro.minebex.forum.utils.ReadPostStore;
import com.valsaro.minebex.forum.utils.ForumViewHelper;
import com.valsaro.minebex.forum.widget.PollView;
import com.valsaro.minebex.imageloader.ImageLoader;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PostListAdapter extends LoadMoreRecyclerAdapter<Post> {

    /**
     * Forwarded to openPostFromSource when a post row is clicked.
     */
    private String keyword;

    /**
     * Ids of posts already opened, queried by isPostRead to pick the title color.
     */
    private LinkedList<String> readPostIds;

    public PostListAdapter(Fragment fragment, List<Post> list, String keyword) {
        super(fragment, list);
        this.keyword = keyword;
        // Falls back to an empty list, so isPostRead has a list to query when the store returns
        // null.
        this.readPostIds = ReadPostStore.getReadPostIds();
        if (this.readPostIds == null) {
            this.readPostIds = new LinkedList<>();
        }
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Every type builds the same holder class. Fields whose views are absent from the inflated
        // layout come back null from findViewById.
        RecyclerView.ViewHolder viewHolder = null;
        // 20：置顶帖，21：普通帖，22：问答帖，23：视频帖
        switch (viewType) {
            case 20:
                viewHolder = new ForumPostViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_item_post_top, parent, false));
                break;
            case 21:
                viewHolder = new ForumPostViewHolder(LayoutInflater.from(context).inflate(R.layout.forum_layout_home_post_yuer_ask_item_normal, parent, false));
                break;
            case 22:
                viewHolder = new ForumPostViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_item_post_ask, parent, false));
                break;
            case 23:
                viewHolder = new ForumPostViewHolder(LayoutInflater.from(context).inflate(R.layout.forum_layout_home_post_yuer_ask_item_normal, parent, false));
                break;
            // An unknown type falls back to the normal layout instead of failing; 21 and 23 use
            // that same layout.
            default:
                viewHolder = new ForumPostViewHolder(LayoutInflater.from(context).inflate(R.layout.forum_layout_home_post_yuer_ask_item_normal, parent, false));
                break;
        }
        return viewHolder;
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final Post post = items.get(position);
        Poll poll = post.mPoll;
        boolean hasPoll = poll != null;
        final Post.VideoInfo video = post.mVideo;
        // Re-read from the post, so the bind branches match the layout chosen in
        // createItemViewHolder.
        int viewCode = getViewType(position);
        ForumPostViewHolder viewHolder = (ForumPostViewHolder) holder;
        // Pinned rows skip the author, time and tag section entirely.
        if (viewCode != 20) {
            viewHolder.userContainer.setVisibility(View.VISIBLE);
            if (post.mUser != null) {
                ImageLoader.with(fragment).load(post.mUser.mAvatar).circleCrop().placeholder(R.drawable.shequ_img_avatar).borderColor(R.color.transparent).into(viewHolder.avatarView);
                // The nickname is truncated through ForumViewHelper with a limit of 12.
                ForumViewHelper.setTruncatedText(viewHolder.userNameView, post.mUser.mNick, 12);
                // Avatar and name share one action: open the author's page and log a tracking
                // event.
                viewHolder.avatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        trackUserClick(post, position);
                    }
                });
                viewHolder.userNameView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        trackUserClick(post, position);
                    }
                });
                ForumViewHelper.setTextIfNotEmpty(post.mUser.mBabyLifeCycle, viewHolder.babyTimeView);
            } else {
                // Without an author, the views are reset and the listeners removed, since a
                // recycled holder may still carry the previous post's avatar, name and click
                // handler.
                viewHolder.avatarView.setImageResource(R.drawable.shequ_img_avatar);
                viewHolder.userNameView.setText("");
                viewHolder.avatarView.setOnClickListener(null);
                viewHolder.userNameView.setOnClickListener(null);
            }
            ForumViewHelper.setTextIfNotEmpty(post.mUpdateAt, viewHolder.lastTimeView);
            // The tag is built from mRightPins, while click tracking reads mPins.
            bindPins(post.mRightPins, viewHolder);
        }
        switch (viewCode) {
            case 20:
                renderPinnedSubject(post, viewHolder.titleView);
                break;
            case 21:
                // The three-image layout needs at least three URLs, and only the first three are
                // shown; a post with five images shows indexes 0, 1 and 2.
                if (ForumViewHelper.isListNotEmpty(post.mImgs) && post.mImgs.size() >= 3) {
                    viewHolder.textBody.setVisibility(View.GONE);
                    viewHolder.mixBody.setVisibility(View.GONE);
                    viewHolder.picBody.setVisibility(View.VISIBLE);
                    renderPinnedSubject(post, viewHolder.picTitleView);
                    ImageLoader.with(fragment).load(post.mImgs.get(0)).crossFade().centerCrop().into(viewHolder.firstImageView);
                    ImageLoader.with(fragment).load(post.mImgs.get(1)).crossFade().centerCrop().into(viewHolder.middleImageView);
                    ImageLoader.with(fragment).load(post.mImgs.get(2)).crossFade().centerCrop().into(viewHolder.lastImageView);
                } else if (!TextUtils.isEmpty(post.mImg)) {
                    viewHolder.textBody.setVisibility(View.GONE);
                    viewHolder.mixBody.setVisibility(View.VISIBLE);
                    viewHolder.picBody.setVisibility(View.GONE);
                    ImageLoader.with(fragment).load(post.mImg).crossFade().centerCrop().into(viewHolder.postImageView);
                    renderPinnedSubject(post, viewHolder.mixTitleView);
                    ForumViewHelper.setTextIfNotEmpty(post.mSummary, viewHolder.mixSummaryView);
                } else {
                    viewHolder.textBody.setVisibility(View.VISIBLE);
                    viewHolder.mixBody.setVisibility(View.GONE);
                    viewHolder.picBody.setVisibility(View.GONE);
                    if (hasPoll) {
                        viewHolder.pollView.setVisibility(View.VISIBLE);
                        viewHolder.pollView.setPoll(poll);
                    } else {
                        viewHolder.pollView.setVisibility(View.GONE);
                    }
                    renderPinnedSubject(post, viewHolder.titleView);
                    ForumViewHelper.setTextIfNotEmpty(post.mSummary, viewHolder.summaryView);
                }
                ForumViewHelper.setTextIfNotEmpty(post.mCommentCount, viewHolder.commentCountView);
                ForumViewHelper.setTextIfNotEmpty(post.mReadCount, viewHolder.readCountView);
                break;
            case 22:
                // Question posts have no three-image variant, so picBody visibility is not set
                // here.
                if (!TextUtils.isEmpty(post.mImg)) {
                    viewHolder.textBody.setVisibility(View.GONE);
                    viewHolder.mixBody.setVisibility(View.VISIBLE);
                    ImageLoader.with(fragment).load(post.mImg).crossFade().centerCrop().into(viewHolder.postImageView);
                    renderPinnedSubject(post, viewHolder.mixTitleView);
                    ForumViewHelper.setTextIfNotEmpty(post.mSummary, viewHolder.mixSummaryView);
                } else {
                    viewHolder.textBody.setVisibility(View.VISIBLE);
                    viewHolder.mixBody.setVisibility(View.GONE);
                    if (hasPoll) {
                        viewHolder.pollView.setVisibility(View.VISIBLE);
                        viewHolder.pollView.setPoll(poll);
                    } else {
                        viewHolder.pollView.setVisibility(View.GONE);
                    }
                    renderPinnedSubject(post, viewHolder.titleView);
                    ForumViewHelper.setTextIfNotEmpty(post.mSummary, viewHolder.summaryView);
                }
                // An empty comment count is formatted as "0", so the answer label is filled in
                // both cases.
                if (!TextUtils.isEmpty(post.mCommentCount)) {
                    viewHolder.answerCountView.setText(context.getString(R.string.forum_post_answer_count, post.mCommentCount));
                } else {
                    viewHolder.answerCountView.setText(context.getString(R.string.forum_post_answer_count, "0"));
                }
                break;
            case 23:
                // Video rows always use the mixed layout. The play badge and the cover come from
                // mVideo; without it the image is cleared so a recycled bitmap does not linger.
                viewHolder.textBody.setVisibility(View.GONE);
                viewHolder.mixBody.setVisibility(View.VISIBLE);
                viewHolder.picBody.setVisibility(View.GONE);
                if (video != null) {
                    viewHolder.playView.setVisibility(View.VISIBLE);
                    ImageLoader.with(fragment).load(video.imgUrl).crossFade().centerCrop().into(viewHolder.postImageView);
                } else {
                    viewHolder.playView.setVisibility(View.GONE);
                    viewHolder.postImageView.setImageDrawable(null);
                }
                renderPinnedSubject(post, viewHolder.mixTitleView);
                ForumViewHelper.setTextIfNotEmpty(post.mSummary, viewHolder.mixSummaryView);
                ForumViewHelper.setTextIfNotEmpty(post.mReadCount, viewHolder.readCountView);

                // With a video, the comment view shows likes and both counters get play and like
                // icons. Without one, the counters get back the icons captured from the layout
                // when the holder was built, which undoes icons left by an earlier video bind on
                // this recycled holder.
                if (video != null) {
                    ForumViewHelper.setTextIfNotEmpty(post.mLikeCount, viewHolder.commentCountView);
                    viewHolder.readCountView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.social_ic_funline_playnumber),
                            null, null, null);
                    viewHolder.commentCountView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.ic_shequ_like),
                            null, null, null);
                } else {
                    viewHolder.commentCountView.setText(post.mCommentCount);
                    Drawable[] r = viewHolder.readCountIcons;
                    Drawable[] c = viewHolder.commentCountIcons;
                    viewHolder.readCountView.setCompoundDrawables(r[0], r[1], r[2], r[3]);
                    viewHolder.commentCountView.setCompoundDrawables(c[0], c[1], c[2], c[3]);
                }

                break;
            default:
                break;
        }

        //设置item点击事件。
        bindItemClick(position, post, viewHolder.itemView);

        // Read state is applied only to posts with an id; other rows keep whatever title color the
        // holder last had.
        if (!TextUtils.isEmpty(post.mPostId)) {
            applyReadState(viewHolder, isPostRead(post));
        }
    }

    /**
     * Opens the author's page by numeric id and logs that id under "userid". It is only wired up
     * when mUser is non-null.
     */
    private void trackUserClick(Post post, int position) {
        ForumNavigator.openUserMain(context, String.valueOf(post.mUser.mUId));
        Map<String, Object> eventParams = new HashMap<>();
        eventParams.put("userid", post.mUser.mUId);
        trackEventWithParams(position, "列表用户名点击", eventParams);
    }

    /**
     * 绑定item的点击事件
     */
    private void bindItemClick(final int position, final Post post, View view) {
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A target URL takes priority. Otherwise, type 3 opens a promotion unless
                // mDisplayType is 2, which shows an expired notice instead. Any other type opens
                // the post together with the keyword.
                if (!TextUtils.isEmpty(post.mTargetUrl)) {
                    ForumNavigator.openHybridUrl(context, post.mTargetUrl);
                } else {
                    // mType is a string, parsed through AndroidUtils.parseInt before it is
                    // compared with 3.
                    if (AndroidUtils.parseInt(post.mType) == 3) {
                        if (post.mDisplayType != 2) {
                            ForumNavigator.openPromotionDetail(context, post.mPostId, post.mActivityId);
                        } else {
                            ForumNavigator.showActivityExpired(context, post.mPostId, post.mActivityId);
                        }
                    } else {
                        ForumNavigator.openPostFromSource(context, AndroidUtils.parseInt(post.mType),
                                post.mPostId, keyword, 0);
                    }
                }

                Map<String, Object> eventParams = new HashMap<>();
                // Tracking depends on view type. Pinned rows log a plain event. Normal and
                // question rows add the pin text and whether a cover image exists (1 or 0). Video
                // rows log only when mVideo is set.
                switch (getViewType(position)) {
                    case 20:
                        trackEvent(position, "置顶区_帖子点击");
                        break;
                    case 21:
                    case 22:
                        eventParams.put("post_type", pinsText(post.mPins));
                        eventParams.put("img_type", !TextUtils.isEmpty(post.mImg) ? 1 : 0);
                        trackEventWithParams(position, "帖子点击", eventParams);
                        break;
                    case 23:
                        if (null != post.mVideo) { // 视频点击
                            trackEventWithParams(position, "群组列表_视频点击", eventParams);
                        }
                        break;
                    default:
                        break;
                }

                // The list returned by markPostRead replaces the cached one, so isPostRead sees
                // the new id on the next bind.
                if (!TextUtils.isEmpty(post.mPostId)) {
                    readPostIds = ReadPostStore.markPostRead(post.mPostId);
                }
                // The handler holds the data index. When the base adapter has a header, the
                // adapter position is one higher, so data index 4 is row 5.
                int pos = hasHeader() ? position + 1 : position;
                // Rebinding just this row applies the read color immediately.
                notifyItemChanged(pos);
            }

        });
    }

    /**
     * Joins pin titles with commas for tracking: titles A and B build ",A,B", and substring(1)
     * returns "A,B". A null or empty list returns the word for normal.
     */
    private Object pinsText(List<Pins> pins) {
        if (null == pins || pins.isEmpty()) {
            return "普通";
        }

        StringBuilder pinText = new StringBuilder();
        for (Pins pin : pins) {
            pinText.append(",").append(pin.mTitle);
        }

        if (!TextUtils.isEmpty(pinText.toString())) {
            return pinText.toString().substring(1);
        }

        return "普通";
    }

    /**
     * Delegates to ForumViewHelper.setPinnedSubject with the title view of whichever body variant
     * is showing.
     */
    private void renderPinnedSubject(Post post, TextView textView) {
        ForumViewHelper.setPinnedSubject(context, post, textView);
    }

    /**
     * Only the first pin drives the tag, and it needs a non-empty title to be shown. Vote pins get
     * a leading icon, while other pins have it cleared. Help pins are green and every other type
     * is red. Each branch sets both states, so recycled tags do not keep old styling.
     */
    private void bindPins(List<Pins> pins, ForumPostViewHolder viewHolder) {
        if (ForumViewHelper.isListNotEmpty(pins)) {
            Pins pin = pins.get(0);
            if (!TextUtils.isEmpty(pin.mTitle)) {
                viewHolder.tagView.setText(pin.mTitle);
                viewHolder.tagView.setVisibility(View.VISIBLE);
                if (pin.mType == Pins.TYPE_VOTE) {
                    viewHolder.tagView.setCompoundDrawablesWithIntrinsicBounds(
                            ContextCompat.getDrawable(context, R.drawable.shequ_ic_home_vote), null, null, null);
                } else {
                    viewHolder.tagView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
                if (pin.mType == Pins.TYPE_FOR_HELP) {
                    viewHolder.tagView.setBackgroundResource(R.drawable.drawable_corner_post_pin_bg_green);
                    viewHolder.tagView.setTextColor(ContextCompat.getColor(context, R.color.bg_green_70d294));
                } else {
                    viewHolder.tagView.setBackgroundResource(R.drawable.drawable_corner_post_pin_bg_red);
                    viewHolder.tagView.setTextColor(ContextCompat.getColor(context, R.color.bg_red_ff95a7));
                }
            } else {
                viewHolder.tagView.setVisibility(View.GONE);
            }
        } else {
            viewHolder.tagView.setVisibility(View.GONE);
        }
    }

    /**
     * A linear scan of the linked list.
     */
    private boolean isPostRead(Post post) {
        return readPostIds.contains(post.mPostId);
    }

    /**
     * Colors only title views that exist in this layout and are visible, so a hidden variant's
     * title is left as it was. Read titles use text_main_99 and unread titles use text_main_33.
     */
    private void applyReadState(ForumPostViewHolder holder, boolean isRead) {
        if (isRead) {
            if (holder.titleView != null && holder.titleView.getVisibility() == View.VISIBLE) {
                holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.text_main_99));
            }
            if (holder.mixTitleView != null && holder.mixTitleView.getVisibility() == View.VISIBLE) {
                holder.mixTitleView.setTextColor(ContextCompat.getColor(context, R.color.text_main_99));
            }
            if (holder.picTitleView != null && holder.picTitleView.getVisibility() == View.VISIBLE) {
                holder.picTitleView.setTextColor(ContextCompat.getColor(context, R.color.text_main_99));
            }
        } else {
            if (holder.titleView != null && holder.titleView.getVisibility() == View.VISIBLE) {
                holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.text_main_33));
            }
            if (holder.mixTitleView != null && holder.mixTitleView.getVisibility() == View.VISIBLE) {
                holder.mixTitleView.setTextColor(ContextCompat.getColor(context, R.color.text_main_33));
            }
            if (holder.picTitleView != null && holder.picTitleView.getVisibility() == View.VISIBLE) {
                holder.picTitleView.setTextColor(ContextCompat.getColor(context, R.color.text_main_33));
            }
        }
    }

    @Override
    public int getViewType(int position) {
        // The post's mContentType is the view type, feeding both layout creation and the bind
        // branches.
        return items.get(position).mContentType;
    }

    @Override
    public int getDataCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * One holder serves every layout. Fields whose ids are missing from the inflated layout stay
     * null, so the bind code relies on each type branch matching its layout.
     */
    private static class ForumPostViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatarView;
        private TextView userNameView;
        private TextView tagView;
        private TextView titleView;
        private TextView summaryView;
        private PollView pollView;
        private ImageView postImageView;
        private ImageView playView;
        private ImageView firstImageView;
        private ImageView middleImageView;
        private ImageView lastImageView;
        private TextView commentCountView;
        private TextView readCountView;
        private TextView answerCountView;
        private TextView lastTimeView;
        private TextView babyTimeView;
        private LinearLayout textBody;
        private LinearLayout mixBody;
        private LinearLayout picBody;
        private TextView mixTitleView;
        private TextView mixSummaryView;
        private TextView picTitleView;
        private LinearLayout userContainer;
        private Drawable[] readCountIcons;
        private Drawable[] commentCountIcons;

        private ForumPostViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_user_avatar);
            userNameView = (TextView) itemView.findViewById(R.id.tv_user_name);
            tagView = (TextView) itemView.findViewById(R.id.tv_tag);
            titleView = (TextView) itemView.findViewById(R.id.tv_post_title);
            summaryView = (TextView) itemView.findViewById(R.id.tv_post_summary);
            pollView = (PollView) itemView.findViewById(R.id.poll_view);
            postImageView = (ImageView) itemView.findViewById(R.id.iv_post_img);
            playView = (ImageView) itemView.findViewById(R.id.iv_play);
            firstImageView = (ImageView) itemView.findViewById(R.id.iv_fst);
            middleImageView = (ImageView) itemView.findViewById(R.id.iv_mid);
            lastImageView = (ImageView) itemView.findViewById(R.id.iv_last);
            commentCountView = (TextView) itemView.findViewById(R.id.tv_comment_count);
            readCountView = (TextView) itemView.findViewById(R.id.tv_read_count);
            answerCountView = (TextView) itemView.findViewById(R.id.tv_answer_count);
            lastTimeView = (TextView) itemView.findViewById(R.id.tv_last_time);
            babyTimeView = (TextView) itemView.findViewById(R.id.tv_baby_time);
            textBody = (LinearLayout) itemView.findViewById(R.id.layout_txt_body);
            mixBody = (LinearLayout) itemView.findViewById(R.id.layout_mix_body);
            picBody = (LinearLayout) itemView.findViewById(R.id.layout_pic_body);
            mixTitleView = (TextView) itemView.findViewById(R.id.tv_post_title_ask_normal_mix);
            mixSummaryView = (TextView) itemView.findViewById(R.id.tv_post_summary_ask_normal_mix);
            picTitleView = (TextView) itemView.findViewById(R.id.tv_post_title_ask_normal_pic);
            userContainer = (LinearLayout) itemView.findViewById(R.id.ll_left_user_container);
            // Snapshot of the layout's original compound drawables (left, top, right, bottom),
            // used to restore the counters on non-video binds.
            readCountIcons = readCountView != null ? readCountView.getCompoundDrawables() : null;
            commentCountIcons = commentCountView != null ? commentCountView.getCompoundDrawables() : null;
        }
    }
}
