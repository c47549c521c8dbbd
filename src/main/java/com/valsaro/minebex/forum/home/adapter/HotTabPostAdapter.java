/*
 * Shows a mixed feed in a RecyclerView: text and image posts, activity cards, short-video rows,
 * upload-progress rows, votes, and recommended people or groups. Each item's mContentType selects
 * the layout. createItemViewHolder inflates a holder for that type. bindItemViewHolder first fills
 * the shared author header for every type whose holder extends PostViewHolder, then runs a
 * per-type switch for the body. Click handlers open URLs, the drafts screen or the short-video
 * player, or send follow and group-join requests, and most of them log an analytics event that
 * carries the tab given to setTab. The constructor computes static sizes, colours and one shared
 * SpannableStringBuilder, which every bind reuses.
 */
package com.valsaro.minebex.forum.home.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obterel.yuerbao.account.AccountManager;
import com.obterel.yuerbao.analy.AnalyseAdapter;
import com.obterel.yuerbao.follow.FollowRequest;
import com.obterel.yuerbao.follow.FollowResult;
import com.obterel.yuerbao.hybrid.UrlRouter;
import com.obterel.yuerbao.utils.ViewHelper;
import com.obterel.yuerbao.video.detail.model.ShortVideoDetail;
import com.obterel.yuerbao.video.post.activity.ShortVideoPostDraftsActivity;
import com.obterel.yuerbao.video.utils.ShortVideoHelper;
import com.valsaro.android.analyse.AnalyseManager;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.widget.RoundProgressBar;
import com.valsaro.android.widget.VerticallyCenteredImageSpan;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.follow.widget.RecommendFollowingView;
import com.valsaro.minebex.forum.post.event.SourceEvent;
import com.valsaro.minebex.forum.post.model.BaseModelWithData;
import com.valsaro.minebex.forum.post.model.ForumHotTabPostData;
import com.valsaro.minebex.forum.post.model.Pins;
import com.valsaro.minebex.forum.post.request.GroupJoinRequest;
import com.valsaro.minebex.forum.utils.ForumNavigator;
import com.valsaro.minebex.forum.utils.ForumViewHelper;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.makeramen.roundedimageview.RoundedImageView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * feed流adapter
 */
public class HotTabPostAdapter extends AnalyseAdapter<ForumHotTabPostData> {

    /**
     * These sizes and colours are static, so all adapter instances share them and each constructor
     * call recomputes them. This one is the end margin, 112dp in pixels, that bindImages gives the
     * text block so a single thumbnail fits beside it.
     */
    private static int coverImageSize;
    /**
     * Corner radius, in pixels, for each RoundedImageView that the bind code creates at runtime.
     */
    private static int cornerRadius;
    /**
     * Gap in pixels placed left of every dynamically created thumbnail except the first in its
     * row.
     */
    private static int spacing;
    private static int redColor;
    private static int greyColor;
    /**
     * Width of one thumbnail when three fit across the screen, after 12dp side padding and two
     * gaps.
     */
    private static int imageWidth;
    /**
     * Portrait height used only for short-video thumbnails; multi-image posts use imageWidth for
     * both sides.
     */
    private static int imageHeight;
    /**
     * One builder reused for the answer/experience description line, the experience tag line and
     * the source line. Each use begins with clear(), so spans and text from the previous row are
     * dropped first.
     */
    private static SpannableStringBuilder spannableBuilder;
    /**
     * The same span object is applied to the source prefix every time bindSource rebuilds its
     * text.
     */
    private static ForegroundColorSpan greySpan;
    /**
     * Tab name sent with analytics events and passed to the recommend-people view. Click lambdas
     * read this field when they run, so a later setTab affects clicks on rows that are already
     * bound.
     */
    private String tab;
    /**
     * Latest group-join request. joinGroup starts a new one only when this is null or finished.
     */
    private GroupJoinRequest joinRequest;
    /**
     * Optional; called only from the cover image of an upload row whose state is 2. When null,
     * that tap does nothing.
     */
    private ChannelClickListener channelListener;

    /**
     * Passes the fragment to the base adapter with a null second argument, then derives all pixel
     * sizes from dp and the current screen width.
     */
    public HotTabPostAdapter(Fragment fragment) {
        super(fragment, null);
        coverImageSize = ScreenUtils.dpToPx(112);
        cornerRadius = ScreenUtils.dpToPx(4);
        spacing = ScreenUtils.dpToPx(6);
        redColor = Color.parseColor("#ff4965");
        greyColor = Color.parseColor("#8f8f8f");
        // Example: screen 1080px at density 3 gives spacing 18 and 12dp = 36, so (1080 - 36 - 72)
        // / 3 = 324px per thumbnail.
        imageWidth = (ScreenUtils.getScreenWidth() - spacing * 2 - ScreenUtils.dpToPx(12) * 2) / 3;
        // Keeps a 226:300 width-to-height ratio; for a 324px width, 324 * 300 / 226 = 430 after
        // integer division.
        imageHeight = imageWidth * 300 / 226;
        spannableBuilder = new SpannableStringBuilder();
        // Same grey as greyColor, but held as a span so only the source prefix is tinted.
        greySpan = new ForegroundColorSpan(Color.parseColor("#8f8f8f"));
    }


    /**
     * Sets the tab used in analytics and for recommended people. Rows bound before this call send
     * the old value to the recommend view, because that value is passed at bind time.
     */
    public void setTab(String tab) {
        this.tab = tab;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Every type that bindItemViewHolder treats as having an author header must map here to a
        // PostViewHolder subclass. Otherwise the cast in bind throws a ClassCastException.
        switch (viewType) {
            case ForumHotTabPostData.TYPE_CONTENT_ACTIVITY:
                holder = new HotActivityViewHolder(
                        LayoutInflater.from(context).inflate(R.layout.forum_home_hot_feed_hot_activity_item, parent, false));
                break;
            case ForumHotTabPostData.TYPE_CONTENT_TXT:
            case ForumHotTabPostData.TYPE_CONTENT_MIX:
            case ForumHotTabPostData.TYPE_CONTENT_PIC:
            case ForumHotTabPostData.TYPE_RECOMMEND_EXP:
            case ForumHotTabPostData.TYPE_PROFESSOR_OFFICE_POST:
            case ForumHotTabPostData.TYPE_RECIPE_POST:
            case ForumHotTabPostData.TYPE_CONTENT_ANSWER:
                holder = new TextFeedViewHolder(inflater.inflate(R.layout.forum_home_hot_feed_common_item, parent, false));
                break;
            case ForumHotTabPostData.TYPE_CONTENT_RECOMMEND_GROUP:
                holder = new RecommendGroupViewHolder(
                        inflater.inflate(R.layout.forum_home_hot_feed_item_recommend_group, parent, false));
                break;
            case ForumHotTabPostData.TYPE_CONTENT_RECOMMEND_PERSON:
                holder = new RecommendPersonViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.forum_layout_home_post_list_item_recommend_person, parent, false));
                break;
            case ForumHotTabPostData.TYPE_SHORT_VIDEO:
                holder = new ShortVideoViewHolder(
                        inflater.inflate(R.layout.forum_home_hot_feed_short_video_item, parent, false));
                break;
            case ForumHotTabPostData.TYPE_VOTE_POST:
                holder = new VoteViewHolder(LayoutInflater.from(context).inflate(R.layout.forum_home_hot_feed_vote_item, parent, false));
                break;
            case ForumHotTabPostData.TYPE_SHORT_VIDEO_UPLOAD:
                holder = new ShortVideoUploadViewHolder(
                        inflater.inflate(R.layout.forum_home_hot_feed_short_video_item_new, parent, false));
                break;

            default:
                // Unknown content types get a zero-size plain view, so they take no space. The
                // bind switch's default branch leaves it untouched.
                View empty = new View(context);
                empty.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
                holder = new RecyclerView.ViewHolder(empty) {
                };
        }
        return holder;
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ForumHotTabPostData data = getItemAt(position);
        int viewType = getViewType(position);

        // Default row click, which opens mTargetUrl when there is one. Upload rows clear it and
        // set their own listener per state.
        holder.itemView.setOnClickListener(v -> openPostTarget(data, position));

        // These are exactly the types whose holders extend PostViewHolder. Only they get the
        // shared author header, counts and source line filled here.
        if (viewType == ForumHotTabPostData.TYPE_SHORT_VIDEO
                || viewType == ForumHotTabPostData.TYPE_SHORT_VIDEO_UPLOAD
                || viewType == ForumHotTabPostData.TYPE_PROFESSOR_OFFICE_POST
                || viewType == ForumHotTabPostData.TYPE_RECOMMEND_EXP
                || viewType == ForumHotTabPostData.TYPE_VOTE_POST
                || viewType == ForumHotTabPostData.TYPE_CONTENT_TXT
                || viewType == ForumHotTabPostData.TYPE_CONTENT_MIX
                || viewType == ForumHotTabPostData.TYPE_CONTENT_PIC
                || viewType == ForumHotTabPostData.TYPE_RECIPE_POST
                || viewType == ForumHotTabPostData.TYPE_CONTENT_ANSWER) {
            PostViewHolder postHolder = (PostViewHolder) holder;
            // Holders are recycled, so every optional header view is hidden first. The code below
            // turns on only what this item needs.
            postHolder.pinHint.setVisibility(View.GONE);
            postHolder.topRightIcon.setVisibility(View.GONE);
            postHolder.readCount.setVisibility(View.GONE);
            postHolder.commentCount.setVisibility(View.GONE);
            postHolder.recommendHint.setVisibility(View.GONE);
            postHolder.identIcon.setVisibility(View.GONE);
            // mUser is dereferenced without a check, so it must be non-null for every header type.
            ImageLoader.with(fragment).load(data.mUser.avatar).asAvatar().withDefaults().avatarSize().into(postHolder.avatar);
            postHolder.nick.setText(data.mUser.nick);
            postHolder.info.setText(data.mUser.info);

            // One listener serves avatar, nick and info. It logs an event and opens the author's
            // homeUrl.
            View.OnClickListener headClick = v -> {
                AnalyseManager.getInstance().onEventWithPage(fragment, "育儿_头像区域点击", null);
                UrlRouter.openUrl(data.mUser.homeUrl, context);
            };
            postHolder.avatar.setOnClickListener(headClick);
            postHolder.nick.setOnClickListener(headClick);
            postHolder.info.setOnClickListener(headClick);

            // pin holds the first pin's title, whatever its type. shortVideoPin is true if any pin
            // has mType 2. Example: pins [(mType 1, "A"), (mType 2, "B")] give pin "A" and
            // shortVideoPin true.
            boolean shortVideoPin = false;
            String pin = null;
            if (!CollectionUtils.isEmpty(data.mPins)) {
                pin = data.mPins.get(0).mTitle;
                for (Pins p : data.mPins) {
                    if (p.mType == 2) {
                        shortVideoPin = true;
                        break;
                    }
                }
            }

            // A followState of 1 or 2 takes the top-right slot, and the pin text stays hidden even
            // when present. Any other state shows the pin text, except on vote posts.
            if (data.mUser.followState == 2 || data.mUser.followState == 1) {
                postHolder.topRightIcon.setVisibility(View.VISIBLE);
                // State 1 shows an icon that sends a follow request. State 2 shows a different
                // icon and removes the listener, so a recycled view stops sending requests.
                if (data.mUser.followState == 1) {
                    postHolder.topRightIcon.setImageResource(R.drawable.forum_home_img_focus);
                    bindFollowClick(postHolder.topRightIcon, data);
                } else {
                    postHolder.topRightIcon.setImageResource(R.drawable.forum_home_img_accomplish);
                    postHolder.topRightIcon.setOnClickListener(null);
                }
                // The recommend hint appears only together with a follow-state icon; for other
                // follow states it stays hidden from the reset above.
                if (shortVideoPin) {
                    postHolder.recommendHint.setVisibility(View.VISIBLE);
                    postHolder.recommendHint.setImageResource(R.drawable.forum_home_hot_img_xbtj);
                }
            } else if (!TextUtils.isEmpty(pin) && viewType != ForumHotTabPostData.TYPE_VOTE_POST) {
                // 关注和已达成状态在这个区域隐藏标签
                postHolder.pinHint.setVisibility(View.VISIBLE);
                postHolder.pinHint.setText(pin);
            }

            // For experience and answer posts, the readCount slot shows the description instead of
            // counts. commentCount stays hidden from the reset, and nothing shows unless both
            // title and desc are non-empty.
            if ((viewType == ForumHotTabPostData.TYPE_RECOMMEND_EXP
                     || viewType == ForumHotTabPostData.TYPE_CONTENT_ANSWER)) {
                if (data.mDescinfo != null && !TextUtils.isEmpty(data.mDescinfo.title)
                        && !TextUtils.isEmpty(data.mDescinfo.desc)) {
                    spannableBuilder.clear();
                    spannableBuilder.append(data.mDescinfo.title);
                    // The title gets an absolute 15dp size (true means dip units). Because the
                    // span end is exclusive, desc appended afterwards is not covered and keeps the
                    // 12sp size set below.
                    spannableBuilder.setSpan(new AbsoluteSizeSpan(15, true), 0, data.mDescinfo.title.length(),
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannableBuilder.append(data.mDescinfo.desc);
                    // Overrides the size, colour and icon that bindCounts applies. bindCounts sets
                    // its own values again whenever it shows a count.
                    postHolder.readCount.setTextSize(12);
                    postHolder.readCount.setTextColor(redColor);
                    postHolder.readCount.setVisibility(View.VISIBLE);
                    postHolder.readCount.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0); //无图标
                    postHolder.readCount.setText(spannableBuilder);
                }
            } else {
                bindCounts(data, postHolder.readCount, postHolder.commentCount);
            }

            // The identity badge shows only when both the identity object and its icon URL are
            // present; otherwise it stays hidden from the reset.
            if (data.mUser.identity != null && !TextUtils.isEmpty(data.mUser.identity.iconUrl)) {
                postHolder.identIcon.setVisibility(View.VISIBLE);
                ImageLoader.with(fragment).load(data.mUser.identity.iconUrl).iconSize().into(postHolder.identIcon);
            }

            bindSource(data.mGroup, postHolder.comeFrom);

        }
        // Per-type body binding. It runs after the header block, so it can override header views,
        // as the vote case does with topRightIcon.
        switch (viewType) {
            case ForumHotTabPostData.TYPE_CONTENT_ACTIVITY:
                // HotActivityViewHolder is not a PostViewHolder, so its header is filled here.
                // identIcon and pinHint are set both ways so recycled views stay correct.
                HotActivityViewHolder hotActivityHolder = (HotActivityViewHolder) holder;
                ImageLoader.with(fragment).load(data.mUser.avatar).asAvatar().withDefaults().avatarSize().into(hotActivityHolder.avatar);
                hotActivityHolder.nick.setText(data.mUser.nick);
                hotActivityHolder.info.setText(data.mUser.info);
                // Card width is the screen minus 12dp on each side. setImageHeightFromUrl then
                // sets the height from data.mImg before the image loads.
                hotActivityHolder.activityImg.getLayoutParams().width =
                        ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(12) * 2;
                ForumViewHelper.setImageHeightFromUrl(hotActivityHolder.activityImg, data.mImg);
                ImageLoader.with(fragment).load(data.mImg).withDefaults().fullWidth().into(hotActivityHolder.activityImg);
                if (data.mUser.identity != null && !TextUtils.isEmpty(data.mUser.identity.iconUrl)) {
                    hotActivityHolder.identIcon.setVisibility(View.VISIBLE);
                    ImageLoader.with(fragment).load(data.mUser.identity.iconUrl).iconSize().into(hotActivityHolder.identIcon);
                } else {
                    hotActivityHolder.identIcon.setVisibility(View.GONE);
                }

                if (CollectionUtils.isEmpty(data.mPins)) {
                    hotActivityHolder.pinHint.setVisibility(View.GONE);
                } else {
                    hotActivityHolder.pinHint.setVisibility(View.VISIBLE);
                    hotActivityHolder.pinHint.setText(data.mPins.get(0).mTitle);
                }

                String subject;
                if (TextUtils.isEmpty(data.mSubject)) {
                    subject = "";
                } else {
                    // A non-empty subject is wrapped as "# subject #". An empty one stays empty
                    // and is hidden by setTextOrHide below.
                    subject = "# " + data.mSubject + " #";
                }

                // Estimates how many characters fit in one line by treating each character as one
                // text-size wide. Example: (1080 - 72 - 60) / 48px = 19.75, cast to 19.
                int maxLenTitle = (int) ((AndroidUtils.getScreenWidth(context)
                        - AndroidUtils.dp2px(12.0F) * 2
                        - AndroidUtils.dp2px(10.0F) * 2)
                        / hotActivityHolder.subject.getTextSize());
                // The maxLenTitle > 1 guard keeps the substring end at least 1. Example: with max
                // 19 and a 25-character subject, the first 18 characters are kept plus "... #",
                // giving 23 characters that still end with the closing mark.
                if (subject.length() > maxLenTitle && maxLenTitle > 1) {
                    subject = subject.substring(0, maxLenTitle - 1) + "... #";
                }
                ViewHelper.setTextOrHide(hotActivityHolder.subject, subject);

                ViewHelper.setTextOrHide(hotActivityHolder.partCount, data.mPartakeCount);
                ViewHelper.setTextOrHide(hotActivityHolder.deadline, data.mDeadline);

                break;
            case ForumHotTabPostData.TYPE_CONTENT_TXT:
            case ForumHotTabPostData.TYPE_CONTENT_MIX:
            case ForumHotTabPostData.TYPE_CONTENT_PIC:
            case ForumHotTabPostData.TYPE_RECOMMEND_EXP:
            case ForumHotTabPostData.TYPE_PROFESSOR_OFFICE_POST:
            case ForumHotTabPostData.TYPE_RECIPE_POST:
            case ForumHotTabPostData.TYPE_CONTENT_ANSWER:
                // The subject is set unconditionally; the summary may be hidden when empty.
                TextFeedViewHolder textFeedViewHolder = (TextFeedViewHolder) holder;
                textFeedViewHolder.subject.setText(data.mSubject);
                // 标签
                if (viewType == ForumHotTabPostData.TYPE_RECOMMEND_EXP
                        && !TextUtils.isEmpty(data.mSummary)) {
                    spannableBuilder.clear();
                    spannableBuilder.append("tag");
                    spannableBuilder.setSpan(
                            new VerticallyCenteredImageSpan(context, R.drawable.forum_tag_experience),
                            0, spannableBuilder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannableBuilder.append(" ").append(data.mSummary);
                    textFeedViewHolder.content.setVisibility(View.VISIBLE);
                    textFeedViewHolder.content.setText(spannableBuilder);
                } else {
                    // Every other text type, and experience posts with an empty summary, show the
                    // plain summary or hide the view.
                    ViewHelper.setTextOrHide(textFeedViewHolder.content, data.mSummary);
                }

                // bindImages picks the text-only, single-image or multi-image layout from mImgList
                // and mImg.
                bindImages(data, textFeedViewHolder.textInfoContainer,
                        textFeedViewHolder.singleImage, textFeedViewHolder.multiImagesContainer);
                break;
            case ForumHotTabPostData.TYPE_CONTENT_RECOMMEND_PERSON: {
                RecommendPersonViewHolder recommendHolder = (RecommendPersonViewHolder) holder;
                // The fragment tag is the key RecommendFollowingView uses to remember dismissal. A
                // null fragment, an empty tag, or a dismissed key hides the row and its divider
                // and skips binding.
                String tagFragment = fragment != null ? fragment.getTag() : null;
                boolean isInitTag = !TextUtils.isEmpty(tagFragment) && !RecommendFollowingView.isDismissed(tagFragment);
                if (!isInitTag) {
                    recommendHolder.recommendView.setVisibility(View.GONE);
                    recommendHolder.divider.setVisibility(View.GONE);
                    break;
                }
                // The view gets the same tag key, the followers and the current tab. Closing it
                // hides only the divider here.
                recommendHolder.recommendView.setTag(tagFragment);
                recommendHolder.recommendView.setFollowers(data.mFollowers, fragment, tab);
                recommendHolder.recommendView.setOnCloseListener(
                        () -> recommendHolder.divider.setVisibility(View.GONE));
                break;
            }
            case ForumHotTabPostData.TYPE_CONTENT_RECOMMEND_GROUP:
                // Group children are reused by index. Example: with 4 existing children and 3
                // groups, children 0–2 are rebound and child 3 is hidden; with 5 groups, all 4 are
                // reused and one new child is inflated and added. An empty list leaves the
                // container as it was.
                if (!CollectionUtils.isEmpty(data.mRecommendGroups)) {
                    RecommendGroupViewHolder rgViewHolder = (RecommendGroupViewHolder) holder;
                    // Uses the system inflater service with the group container as parent, so the
                    // child's layout params fit a LinearLayout without attaching twice.
                    LayoutInflater inflater = (LayoutInflater)
                            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    int childCount = rgViewHolder.groupContainer.getChildCount();
                    List<ForumHotTabPostData.HotGroup> groupData = data.mRecommendGroups;
                    int groupSize = groupData.size();
                    int i = 0;
                    for (; i < groupSize; i++) {
                        final ForumHotTabPostData.HotGroup groupInfo = groupData.get(i);
                        View groupChild;
                        if (i < childCount) {
                            groupChild = rgViewHolder.groupContainer.getChildAt(i);
                            groupChild.setVisibility(View.VISIBLE);
                        } else {
                            groupChild = inflater.inflate(R.layout.forum_home_hot_feed_item_recommend_group_child,
                                    rgViewHolder.groupContainer, false);
                            rgViewHolder.groupContainer.addView(groupChild);
                        }

                        ImageView groupAvatar = (ImageView) groupChild.findViewById(R.id.iv_group_avatar);
                        TextView groupName = (TextView) groupChild.findViewById(R.id.tv_group_name);
                        TextView postCount = (TextView) groupChild.findViewById(R.id.tv_post_count);
                        TextView memCount = (TextView) groupChild.findViewById(R.id.tv_meb_count);
                        TextView tvJoinGroup = (TextView) groupChild.findViewById(R.id.tv_join_group);

                        ImageLoader.with(fragment).asAvatar().load(groupInfo.groupIcon).withDefaults().into(groupAvatar);
                        groupName.setText(groupInfo.groupName);
                        postCount.setText(context.getString(R.string.forum_post_count_blank_delimiter,
                                groupInfo.postCount));
                        memCount.setText(context.getString(R.string.forum_member_count_blank_delimiter,
                                groupInfo.memberCount));
                        // The join button reflects groupInfo.joined: 0 is joinable, 1 is already
                        // joined.
                        bindJoinState(tvJoinGroup, groupInfo.groupId, groupInfo.joined);

                        // Logs the group id and tab, then opens that group's post list.
                        groupChild.setOnClickListener(v -> {
                            HashMap<String, Object> params = new HashMap<>();
                            params.put("id", groupInfo.groupId);
                            params.put("tab", tab);
                            AnalyseManager.getInstance().onEventWithPage(fragment, "育儿_推荐群组头像点击", params);

                            ForumNavigator.openPostList(context, groupInfo.groupId);
                        });
                    }
                    // 隐藏掉多余的
                    for (; i < childCount; i++) {
                        rgViewHolder.groupContainer.getChildAt(i).setVisibility(View.GONE);
                    }
                }
                break;
            case ForumHotTabPostData.TYPE_SHORT_VIDEO:

                final ShortVideoViewHolder vHolder = (ShortVideoViewHolder) holder;
                // Thumbnails are reused by index the same way as group children. Extra views are
                // hidden and missing ones are created at imageWidth × imageHeight.
                if (!CollectionUtils.isEmpty(data.mShortVideo)) {
                    int count = vHolder.imgsContainer.getChildCount();
                    int size = data.mShortVideo.size();
                    int i = 0;
                    for (; i < size; ++i) {
                        RoundedImageView iv;
                        if (i < count) {
                            iv = (RoundedImageView) vHolder.imgsContainer.getChildAt(i);
                            iv.setVisibility(View.VISIBLE);
                        } else {
                            iv = new RoundedImageView(context);
                            iv.setCornerRadius(cornerRadius);
                            LinearLayout.LayoutParams layoutParams =
                                    new LinearLayout.LayoutParams(imageWidth, imageHeight);
                            // Only new views get margins. A reused view keeps the margin it got
                            // when created at the same index, so the spacing stays consistent.
                            layoutParams.leftMargin = i > 0 ? spacing : 0;

                            iv.setLayoutParams(layoutParams);
                            vHolder.imgsContainer.addView(iv);
                        }
                        // The target URL is stored on the view, so the listener reads whichever
                        // URL the view holds when clicked.
                        iv.setTag(R.id.view_target_url, data.mShortVideo.get(i).targetUrl);
                        // A thumbnail tap logs a feed click with this row's position, then opens
                        // that video's URL. The row's own click does not fire.
                        iv.setOnClickListener(v -> {
                            trackPostClick(data, position);
                            String tarUrl = (String) v.getTag(R.id.view_target_url);
                            UrlRouter.openUrl(tarUrl, context);
                        });

                        ImageLoader.with(fragment).load(data.mShortVideo.get(i).img).asThumbnail().withDefaults().thumbnailSize().into(iv);
                    }
                    for (; i < count; i++) {
                        vHolder.imgsContainer.getChildAt(i).setVisibility(View.GONE);
                    }
                }
                break;

            case ForumHotTabPostData.TYPE_SHORT_VIDEO_UPLOAD:
                // The upload row's body depends on mShortVideoUpload; it is dereferenced without a
                // check, so it must be non-null for this type.
                final ShortVideoUploadViewHolder uploadViewHolder = (ShortVideoUploadViewHolder) holder;
                if (!TextUtils.isEmpty(data.mSubject)) {
                    uploadViewHolder.subject.setText(data.mSubject);
                    uploadViewHolder.subject.setVisibility(View.VISIBLE);
                    TextPaint tp = uploadViewHolder.subject.getPaint();
                    // Fake bold is set on the TextView's own paint, so it stays for later binds of
                    // this holder.
                    tp.setFakeBoldText(true);
                } else {
                    uploadViewHolder.subject.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(data.mShortVideoUpload.coverImg)) {
                    // Covers that start with "http" load with the remote-cover option. Any other
                    // non-empty value loads without it.
                    if (data.mShortVideoUpload.coverImg.startsWith("http")) {
                        ImageLoader.with(fragment).load(data.mShortVideoUpload.coverImg).remoteCover().withDefaults().into(uploadViewHolder.coverImage);
                    } else {
                        ImageLoader.with(fragment).load(data.mShortVideoUpload.coverImg).withDefaults().into(uploadViewHolder.coverImage);
                    }
                } else {
                    // An empty cover clears the image so a recycled holder doesn't keep the
                    // previous cover.
                    uploadViewHolder.coverImage.setImageDrawable(null);
                }
                // Removes the row click set at the start of bind. The branches for state 4 or 5
                // and for state 1 leave it removed.
                uploadViewHolder.itemView.setOnClickListener(null);
                final ForumHotTabPostData.ShortVideoUpload shortVideoUpload = data.mShortVideoUpload;
                // Branch order matters. 4 or 5 shows progress. Any other value except 1 and 2 (for
                // example 0 or 3) shows a playable video. 1 shows the failed layout, and 2 shows
                // the share layout.
                if (shortVideoUpload.localStateTwo == 4 ||
                        shortVideoUpload.localStateTwo == 5) {
                    uploadViewHolder.uploadShareLayout.setVisibility(View.GONE);
                    uploadViewHolder.uploadFailedLayout.setVisibility(View.GONE);
                    uploadViewHolder.uploadProgressLayout.setVisibility(View.VISIBLE);
                    uploadViewHolder.playIcon.setVisibility(View.GONE);
                    uploadViewHolder.readCount.setVisibility(View.GONE);
                    uploadViewHolder.commentCount.setVisibility(View.GONE);
                    // localStateOne is read as a percentage out of 100. Example: 37 fills 37/100
                    // of the ring and the text ends in "37%".
                    uploadViewHolder.progressBar.setMax(100);
                    uploadViewHolder.progressBar.setProgress(shortVideoUpload.localStateOne);
                    uploadViewHolder.uploadProgressText.setText("视频上传中" + shortVideoUpload.localStateOne + "%");
                    // While progress shows, tapping the cover opens the drafts screen, and the row
                    // itself has no click.
                    uploadViewHolder.coverImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, ShortVideoPostDraftsActivity.class);
                            context.startActivity(intent);
                        }
                    });

                } else if (shortVideoUpload.localStateTwo != 1 && shortVideoUpload.localStateTwo != 2) {
                    uploadViewHolder.uploadShareLayout.setVisibility(View.GONE);
                    uploadViewHolder.uploadFailedLayout.setVisibility(View.GONE);
                    uploadViewHolder.uploadProgressLayout.setVisibility(View.GONE);
                    uploadViewHolder.playIcon.setVisibility(View.VISIBLE);
                    uploadViewHolder.readCount.setVisibility(View.VISIBLE);
                    uploadViewHolder.commentCount.setVisibility(View.VISIBLE);
                    // In the playable state, both cover and row log the same event and play this
                    // single video.
                    uploadViewHolder.coverImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            trackEvent(position, "育儿feed流-小视频详情");
                            playShortVideo(shortVideoUpload.videoId, shortVideoUpload.coverImg);
                        }
                    });
                    uploadViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            trackEvent(position, "育儿feed流-小视频详情");
                            playShortVideo(shortVideoUpload.videoId, shortVideoUpload.coverImg);
                        }
                    });
                } else if (shortVideoUpload.localStateTwo == 1) {
                    uploadViewHolder.uploadShareLayout.setVisibility(View.GONE);
                    uploadViewHolder.uploadFailedLayout.setVisibility(View.VISIBLE);
                    uploadViewHolder.uploadProgressLayout.setVisibility(View.GONE);
                    uploadViewHolder.playIcon.setVisibility(View.GONE);
                    uploadViewHolder.readCount.setVisibility(View.GONE);
                    uploadViewHolder.commentCount.setVisibility(View.GONE);
                    // In the failed state, the cover logs an event and opens the drafts screen,
                    // and the row has no click.
                    uploadViewHolder.coverImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            trackEvent(position, "小视频上传失败-查看详情");
                            Intent intent = new Intent(context, ShortVideoPostDraftsActivity.class);
                            context.startActivity(intent);
                        }
                    });

                } else if (shortVideoUpload.localStateTwo == 2) {
                    uploadViewHolder.uploadShareLayout.setVisibility(View.VISIBLE);
                    uploadViewHolder.uploadFailedLayout.setVisibility(View.GONE);
                    uploadViewHolder.uploadProgressLayout.setVisibility(View.GONE);
                    uploadViewHolder.playIcon.setVisibility(View.GONE);
                    uploadViewHolder.readCount.setVisibility(View.VISIBLE);
                    uploadViewHolder.commentCount.setVisibility(View.VISIBLE);
                    // In state 2, the cover notifies channelListener while the row plays the
                    // video.
                    uploadViewHolder.coverImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (channelListener != null) {
                                channelListener.onChannelClick();
                            }
                        }
                    });
                    uploadViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            trackEvent(position, "育儿feed流-小视频详情");
                            playShortVideo(shortVideoUpload.videoId, shortVideoUpload.coverImg);
                        }
                    });
                }
                break;

            case ForumHotTabPostData.TYPE_VOTE_POST:
                VoteViewHolder voteViewHolder = (VoteViewHolder) holder;
                voteViewHolder.subject.setText(data.mSubject);
                ViewHelper.setTextOrHide(voteViewHolder.content, data.mSummary);
                // Vote posts always show the vote icon here, replacing whatever follow icon the
                // header block set. The header block already keeps pin text hidden for votes.
                voteViewHolder.topRightIcon.setVisibility(View.VISIBLE);
                voteViewHolder.topRightIcon.setImageResource(R.drawable.shequ_icon_home_vote);
                break;

            default:
                break;
        }
    }

    /**
     * Builds a one-item list holding only id and cover and opens the player at index 0. context is
     * cast to Activity, so the adapter must live in an Activity. getUserInfo() is dereferenced, so
     * user info must be available.
     */
    private void playShortVideo(long videoId, String coverImg) {
        // 单个视频播放
        List<ShortVideoDetail> shortVideoDetails = new ArrayList<>();
        ShortVideoDetail detail = new ShortVideoDetail();
        detail.videoId = videoId;
        detail.coverImg = coverImg;
        shortVideoDetails.add(detail);
        ShortVideoHelper.openDetail((Activity) context, videoId,
                0, shortVideoDetails, 0, 2, AccountManager.getInstance().getUserInfo().mUId);
    }

    /**
     * A follow tap logs an event and queues a FollowRequest through the base adapter's addRequest.
     * Only a successful result changes the UI.
     */
    private void bindFollowClick(ImageView topRightIcon, final ForumHotTabPostData data) {
        topRightIcon.setOnClickListener(v -> {
            AnalyseManager.getInstance().onEventWithPage(fragment, "育儿_关注点击", null);
            FollowRequest followRequest = new FollowRequest();
            // Follow type 0, aimed at the post author's uid.
            followRequest.setFollowType(0);
            followRequest.setFollowedUid(data.mUser.uid);
            followRequest.setCallback(new ResultCallback<FollowResult>() {
                @Override
                public void onFinish() {

                }

                @Override
                public void onSuccess(FollowResult result) {
                    // Changes the model only if the server reports success and the state is still
                    // 1, so a repeated completion cannot refresh twice. Example: data at index 4
                    // with a header refreshes adapter position 5, which redraws the icon as state
                    // 2.
                    if (result.isSuccess() &&
                            data.mUser.followState == 1 &&
                            !CollectionUtils.isEmpty(items)) {
                        data.mUser.followState = 2;
                        final int indexOf = items.indexOf(data);
                        notifyItemChanged(hasHeader() ? indexOf + 1 : indexOf);
                    }
                }

                @Override
                public void onError(Exception e) {

                }
            });

            addRequest(followRequest);
        });
    }

    /**
     * Does nothing, and logs nothing, when mTargetUrl is empty.
     */
    private void openPostTarget(final ForumHotTabPostData data, final int position) {

        if (!TextUtils.isEmpty(data.mTargetUrl)) {
            trackPostClick(data, position);
            UrlRouter.openUrl(data.mTargetUrl, context);
        }
    }

    /**
     * Logs a feed click with tab, analytics id, content-type name, post type, image feature and
     * the data position as strings.
     */
    private void trackPostClick(final ForumHotTabPostData data, final int position) {
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("tab", tab);
        params.put("id", data.analyseId());
        params.put("content_type", getContentTypeName(data));
        params.put("post_type", String.valueOf(data.mPostType));
        params.put("feature_type", getFeatureType(data));
        params.put("position", Integer.toString(position));
        AnalyseManager.getInstance().onEventWithPage(fragment, "育儿_feed点击", params);
    }

    /**
     * A count's size, colour and leading icon are applied only when setTextOrHide returns true for
     * that count.
     */
    private void bindCounts(ForumHotTabPostData data, TextView readCountView, TextView commentCountView) {
        if (ViewHelper.setTextOrHide(readCountView, data.mReadCount)) {
            readCountView.setTextSize(13);
            readCountView.setTextColor(greyColor);
            readCountView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.forum_home_hot_feed_watch, 0, 0, 0);
        }
        if (ViewHelper.setTextOrHide(commentCountView, data.mCommentCount)) {
            commentCountView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.forum_home_hot_feed_comment, 0, 0, 0);
        }
    }

    /**
     * Chooses a layout. An empty image list and empty mImg give text only with no end margin. An
     * empty list with mImg gives one thumbnail with the text block's end margin set to
     * coverImageSize. A non-empty list gives the multi-image row, and mImg is ignored.
     */
    private void bindImages(
            ForumHotTabPostData data, View textInfoContainer, ImageView singleImage, LinearLayout multiImagesContainer) {
        // The text container's existing layout params are changed in place; they must be
        // MarginLayoutParams or the cast throws.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) textInfoContainer.getLayoutParams();
        if (CollectionUtils.isEmpty(data.mImgList)) {// 判断是否有图片信息
            if (TextUtils.isEmpty(data.mImg)) {//只有文字样式
                lp.setMarginEnd(0);
                singleImage.setVisibility(View.GONE);
                multiImagesContainer.setVisibility(View.GONE);
            } else { // 单图样式
                singleImage.setVisibility(View.VISIBLE);
                multiImagesContainer.setVisibility(View.GONE);
                ImageLoader.with(fragment).load(data.mImg).asThumbnail().withDefaults().thumbnailSize().into(singleImage);
                lp.setMarginEnd(coverImageSize);
            }

        } else {// 多图模式
            singleImage.setVisibility(View.GONE);
            lp.setMarginEnd(0);

            bindImageList(multiImagesContainer, data.mImgList);
        }
    }

    /**
     * A null group or empty name hides the source line. Otherwise the line shows a grey prefix
     * followed by the group name, and tapping it opens the group's targetUrl.
     */
    private void bindSource(final ForumHotTabPostData.HotGroup hotGroup, TextView textView) {
        if (hotGroup == null || TextUtils.isEmpty(hotGroup.groupName)) {
            textView.setVisibility(View.GONE);
        } else {
            spannableBuilder.clear();
            spannableBuilder.append("来自:");
            spannableBuilder.setSpan(greySpan, 0, spannableBuilder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableBuilder.append(hotGroup.groupName);
            textView.setVisibility(View.VISIBLE);
            textView.setText(spannableBuilder);
            textView.setOnClickListener(v -> {
                AnalyseManager.getInstance().onEventWithPage(fragment, "育儿_来自点击", null);
                UrlRouter.openUrl(hotGroup.targetUrl, context);
                // When the target path matches, an extra event is logged with position 0 instead
                // of the row's position.
                if (hotGroup.targetUrl != null
                        && hotGroup.targetUrl.contains("bb/forum/home")) {
                    trackEvent(0, "育儿feed流-小视频频道");
                }
            });
        }
    }

    /**
     * Shows up to any number of square thumbnails by reusing, creating and hiding children, as in
     * the short-video row. Example: 2 images in a container of 3 bind children 0 and 1 and hide
     * child 2.
     */
    private void bindImageList(LinearLayout multiImagesContainer, List<String> imgList) {
        multiImagesContainer.setVisibility(View.VISIBLE);
        int count = multiImagesContainer.getChildCount();
        int size = imgList.size();
        int i = 0;
        for (; i < size; ++i) {
            RoundedImageView iv;
            if (i < count) {
                iv = (RoundedImageView) multiImagesContainer.getChildAt(i);
                iv.setVisibility(View.VISIBLE);
            } else {
                iv = new RoundedImageView(context);
                iv.setCornerRadius(cornerRadius);
                LinearLayout.LayoutParams layoutParams =
                        new LinearLayout.LayoutParams(imageWidth, imageWidth);
                layoutParams.leftMargin = i > 0 ? spacing : 0;

                iv.setLayoutParams(layoutParams);
                multiImagesContainer.addView(iv);
            }
            ImageLoader.with(fragment).load(imgList.get(i)).asThumbnail().thumbnailSize().withDefaults().into(iv);
        }
        // 隐藏掉多余的
        for (; i < count; i++) {
            multiImagesContainer.getChildAt(i).setVisibility(View.GONE);
        }
    }

    @Override
    public HashMap<String, Object> buildExtras(int firstVisibleItem, int lastVisibleItem) {
        // Returns analytics extras for the visible range, or null when there are no items.
        if (CollectionUtils.isEmpty(items)) {
            return null;
        }

        int size = items.size();
        // firstVisibleItem must lie in [0, size) and lastVisibleItem in [0, size], because the
        // loop treats lastVisibleItem as exclusive. If first is not below last, the loop is
        // skipped and an empty map is returned rather than null.
        if (firstVisibleItem < 0 || firstVisibleItem >= size ||
                lastVisibleItem < 0 || lastVisibleItem > size) {
            return null;
        }

        HashMap<String, Object> params = new HashMap<>();
        StringBuilder typeList = new StringBuilder();
        StringBuilder featureList = new StringBuilder();
        StringBuilder postList = new StringBuilder();
        try {
            // Example: items 2–4 of a list of 10 (first 2, last 5) add three entries to each
            // builder.
            for (int i = firstVisibleItem; i < lastVisibleItem; i++) {
                ForumHotTabPostData item = items.get(i);
                typeList.append(getContentTypeName(item)).append(",");
                featureList.append(getFeatureType(item)).append(",");
                postList.append(item.mPostType).append(",");
            }
            // Each builder ends with a comma, which is dropped: "pttz,video,rmhd," becomes
            // "pttz,video,rmhd".
            int len = typeList.length();
            if (len > 0) {
                params.put("content_type", typeList.substring(0, len - 1));
            }
            len = featureList.length();
            if (len > 0) {
                params.put("feature", featureList.substring(0, len - 1));
            }
            len = postList.length();
            if (len > 0) {
                params.put("post_type", postList.substring(0, len - 1));
            }
        } catch (Exception ex) {
            return null;
        }

        return params;
    }

    /**
     * 根据数据返回feature类型
     */
    private String getFeatureType(ForumHotTabPostData data) {
        // Precedence: a non-empty mImg gives "1" even when mImgList has several entries, and "2"
        // needs more than one list entry with mImg empty. No images gives "0".
        String feature = "0";
        if ((!CollectionUtils.isEmpty(data.mImgList) && data.mImgList.size() == 1) || !TextUtils.isEmpty(data.mImg)) {
            feature = "1";
        } else if (!CollectionUtils.isEmpty(data.mImgList) && data.mImgList.size() > 1) {
            feature = "2";
        }
        return feature;
    }

    /**
     * 根据类型返回内容的类型名
     */
    private String getContentTypeName(ForumHotTabPostData data) {
        // Maps content types to the short names sent as content_type. Both short-video types share
        // "video", and unknown types fall back to the plain-post name.
        String str;
        switch (data.mContentType) {
            case ForumHotTabPostData.TYPE_CONTENT_TXT:
            case ForumHotTabPostData.TYPE_CONTENT_MIX:
            case ForumHotTabPostData.TYPE_CONTENT_PIC:
                str = "pttz";
                break;
            case ForumHotTabPostData.TYPE_CONTENT_RECOMMEND_PERSON:
                str = "drtj";
                break;
            case ForumHotTabPostData.TYPE_RECOMMEND_EXP:
                str = "rmjy";
                break;
            case ForumHotTabPostData.TYPE_PROFESSOR_OFFICE_POST:
                str = "wys";
                break;
            case ForumHotTabPostData.TYPE_CONTENT_RECOMMEND_GROUP:
                str = "qztj";
                break;
            case ForumHotTabPostData.TYPE_SHORT_VIDEO:
            case ForumHotTabPostData.TYPE_SHORT_VIDEO_UPLOAD:
                str = "video";
                break;
            case ForumHotTabPostData.TYPE_CONTENT_ACTIVITY:
                str = "rmhd";
                break;
            case ForumHotTabPostData.TYPE_CONTENT_ANSWER:
                str = "yywd";
                break;
            case ForumHotTabPostData.TYPE_VOTE_POST:
                str = "tptz";
                break;
            case ForumHotTabPostData.TYPE_RECIPE_POST:
                str = "sp";
                break;

            default:
                str = "pttz";
                break;
        }
        return str;
    }

    @Override
    public int getViewType(int position) {
        // The content type doubles as the view type that createItemViewHolder switches on.
        return items.get(position).mContentType;
    }

    @Override
    public int getDataCount() {
        // Reports zero when items is null, so the list shows nothing instead of throwing.
        return items == null ? 0 : items.size();
    }

    private void bindJoinState(TextView tvJoinGroup, final String groupId, int joinState) {
        // State 0 shows a red clickable join label. State 1 shows a grey joined label with
        // clicking turned off, so an earlier listener stays attached but taps do not reach it. Any
        // other value leaves the previous bind's label.
        switch (joinState) {
            case 0:
                tvJoinGroup.setText("加入");
                tvJoinGroup.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.forum_favor_red));
                tvJoinGroup.setCompoundDrawablesWithIntrinsicBounds(0
                        , R.drawable.shequ_ic_qz_jr, 0, 0);
                tvJoinGroup.setClickable(true);
                // Logs the group id and current tab, then asks joinGroup to send the request.
                tvJoinGroup.setOnClickListener(v -> {

                    HashMap<String, Object> params = new HashMap<>();
                    params.put("id", groupId);
                    params.put("tab", tab);
                    AnalyseManager.getInstance()
                            .onEventWithPage(fragment, "育儿_推荐群组加入点击", params);

                    joinGroup(groupId);
                });
                break;
            case 1:
                tvJoinGroup.setText("已加入");
                tvJoinGroup.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.text_main_99));
                tvJoinGroup.setCompoundDrawablesWithIntrinsicBounds(0
                        , R.drawable.shequ_ic_qz_yjr, 0, 0);
                tvJoinGroup.setClickable(false);
                break;
            default:
                break;
        }
    }

    /**
     * Only one join request runs at a time. A tap while one is unfinished is dropped, and its
     * group id is not retried later.
     */
    private void joinGroup(String gid) {
        if (joinRequest == null || joinRequest.isFinished()) {
            joinRequest = new GroupJoinRequest(gid);
            joinRequest.setCallback(joinCallback);
            addRequest(joinRequest);
        }
    }

    /**
     * One callback shared by every join request. On success it shows a fixed toast and posts
     * SourceEvent.ofLocal(result.mData) on the default EventBus. On failure it shows the server
     * message. It does not change any row; updateGroupJoinState is the method here that rewrites a
     * group's joined value.
     */
    private ResultCallback<BaseModelWithData> joinCallback = new ResultCallback<BaseModelWithData>() {
        @Override
        public void onFinish() {

        }

        @Override
        public void onSuccess(final BaseModelWithData result) {
            if (result.mSuccess) {
                ToastUtils.showShortToast("加入成功，跟姐妹们好好聊聊吧");
                EventBus.getDefault().post(SourceEvent.ofLocal(result.mData));
            } else {
                ToastUtils.showShortToast(result.mMessage);
            }

        }

        @Override
        public void onError(Exception e) {

        }
    };

    /**
     * Sets joined on the first group matching gid within each recommend-group item and refreshes
     * that item, adding one to the index when a header exists. Other items are still scanned, so
     * every card listing the group is updated.
     */
    public void updateGroupJoinState(String gid, int joinStatus) {
        if (CollectionUtils.isEmpty(items)) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            ForumHotTabPostData data = items.get(i);
            if (data.mContentType == ForumHotTabPostData.TYPE_CONTENT_RECOMMEND_GROUP &&
                    !CollectionUtils.isEmpty(data.mRecommendGroups)) {
                Iterator<ForumHotTabPostData.HotGroup> iterator = data.mRecommendGroups.iterator();
                while (iterator.hasNext()) {
                    ForumHotTabPostData.HotGroup groupData = iterator.next();
                    if (groupData.groupId.equals(gid)) {
                        groupData.joined = joinStatus;
                        notifyItemChanged(hasHeader() ? i + 1 : i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Callback for the cover tap on an upload row in state 2.
     */
    public interface ChannelClickListener {
        void onChannelClick();
    }

    public void setChannelListener(ChannelClickListener channelListener) {
        this.channelListener = channelListener;
    }

    /**
     * Holds views for the activity card, looked up once. Its header is bound in the switch, not
     * through PostViewHolder.
     */
    private static class HotActivityViewHolder extends RecyclerView.ViewHolder {

        RoundedImageView avatar;
        TextView nick;
        ImageView identIcon;
        TextView info;
        TextView pinHint;
        ImageView recommendHint;
        RoundedImageView activityImg;
        TextView subject;
        TextView partCount;
        TextView deadline;

        private HotActivityViewHolder(View itemView) {
            super(itemView);
            this.avatar = (RoundedImageView) itemView.findViewById(R.id.iv_user_avatar);
            this.nick = (TextView) itemView.findViewById(R.id.tv_user_nick);
            this.identIcon = (ImageView) itemView.findViewById(R.id.iv_user_ident_icon);
            this.info = (TextView) itemView.findViewById(R.id.tv_user_info);
            this.pinHint = (TextView) itemView.findViewById(R.id.tv_pin_hint);
            this.recommendHint = (ImageView) itemView.findViewById(R.id.iv_recommend_hint);
            this.activityImg = (RoundedImageView) itemView.findViewById(R.id.iv_activity_img);
            this.subject = (TextView) itemView.findViewById(R.id.tv_subject);
            this.partCount = (TextView) itemView.findViewById(R.id.tv_part_count);
            this.deadline = (TextView) itemView.findViewById(R.id.tv_deadline);
        }
    }

    /**
     * Body views for every type that uses the common post layout. Because it extends
     * PostViewHolder, that layout must also contain all header ids.
     */
    private static class TextFeedViewHolder extends PostViewHolder {

        LinearLayout textInfoContainer;
        TextView subject;
        TextView content;
        RoundedImageView singleImage;
        LinearLayout multiImagesContainer;

        private TextFeedViewHolder(View itemView) {
            super(itemView);
            this.textInfoContainer = (LinearLayout) itemView.findViewById(R.id.ll_text_info_container);
            this.subject = (TextView) itemView.findViewById(R.id.tv_subject);
            this.content = (TextView) itemView.findViewById(R.id.tv_content);
            this.singleImage = (RoundedImageView) itemView.findViewById(R.id.iv_singel_img);
            this.multiImagesContainer = (LinearLayout) itemView.findViewById(R.id.ll_multi_imgs_containers);
        }
    }

    /**
     * Header, count and source views shared by the post-style layouts. bind uses these fields
     * without null checks, so each layout for a header type must provide every id.
     */
    private static class PostViewHolder extends RecyclerView.ViewHolder {

        RoundedImageView avatar;
        TextView nick;
        ImageView identIcon;
        TextView info;
        TextView pinHint;
        ImageView recommendHint;
        ImageView topRightIcon;
        TextView readCount;
        TextView commentCount;
        TextView comeFrom;

        private PostViewHolder(View itemView) {
            super(itemView);
            this.avatar = (RoundedImageView) itemView.findViewById(R.id.iv_user_avatar);
            this.nick = (TextView) itemView.findViewById(R.id.tv_user_nick);
            this.identIcon = (ImageView) itemView.findViewById(R.id.iv_user_ident_icon);
            this.info = (TextView) itemView.findViewById(R.id.tv_user_info);
            this.pinHint = (TextView) itemView.findViewById(R.id.tv_pin_hint);
            this.recommendHint = (ImageView) itemView.findViewById(R.id.iv_recommend_hint);
            this.topRightIcon = (ImageView) itemView.findViewById(R.id.iv_top_right_icon);
            this.readCount = (TextView) itemView.findViewById(R.id.tv_read_count);
            this.commentCount = (TextView) itemView.findViewById(R.id.tv_comment_count);
            this.comeFrom = (TextView) itemView.findViewById(R.id.tv_come_from);
        }
    }

    /**
     * Starts with whatever children the layout declares; bind adds or hides thumbnails to match
     * the video list.
     */
    private static class ShortVideoViewHolder extends PostViewHolder {

        LinearLayout imgsContainer;

        public ShortVideoViewHolder(View itemView) {
            super(itemView);
            this.imgsContainer = (LinearLayout) itemView.findViewById(R.id.ll_imgs_containers);
        }
    }


    /**
     * Adds subject, cover, play icon and the three state layouts (progress, failed, share), of
     * which bind shows at most one.
     */
    private static class ShortVideoUploadViewHolder extends PostViewHolder {
        TextView subject;
        LinearLayout uploadFailedLayout;
        LinearLayout uploadShareLayout;
        LinearLayout uploadProgressLayout;
        TextView uploadProgressText;
        RoundProgressBar progressBar;
        ImageView coverImage;
        ImageView playIcon;

        public ShortVideoUploadViewHolder(View v) {
            super(v);
            subject = (TextView) v.findViewById(R.id.tv_subject);
            uploadFailedLayout = (LinearLayout) v.findViewById(R.id.ll_video_upload_failed);
            uploadShareLayout = (LinearLayout) v.findViewById(R.id.ll_video_upload_share);
            uploadProgressLayout = (LinearLayout) v.findViewById(R.id.ll_video_upload_progress);
            uploadProgressText = (TextView) v.findViewById(R.id.tv_upload_progress);
            progressBar = (RoundProgressBar) v.findViewById(R.id.progressbar);
            coverImage = (ImageView) v.findViewById(R.id.iv_video_cover);
            playIcon = (ImageView) v.findViewById(R.id.iv_video_play);
        }
    }

    /**
     * Container whose children bind reuses, inflates and hides to match the recommended groups.
     */
    private static class RecommendGroupViewHolder extends RecyclerView.ViewHolder {
        LinearLayout groupContainer;

        public RecommendGroupViewHolder(View itemView) {
            super(itemView);
            this.groupContainer = (LinearLayout) itemView.findViewById(R.id.ll_group_container);
        }
    }

    /**
     * Subject and summary views for vote posts; the vote icon uses the inherited topRightIcon.
     */
    private static class VoteViewHolder extends PostViewHolder {
        TextView subject;
        TextView content;

        private VoteViewHolder(View itemView) {
            super(itemView);
            this.subject = (TextView) itemView.findViewById(R.id.tv_subject);
            this.content = (TextView) itemView.findViewById(R.id.tv_content);
        }
    }

    /**
     * The recommend-people view plus a divider, which is hidden when the view is dismissed or
     * closed.
     */
    private static class RecommendPersonViewHolder extends RecyclerView.ViewHolder {
        RecommendFollowingView recommendView;
        View divider;

        public RecommendPersonViewHolder(View itemView) {
            super(itemView);
            this.recommendView = (RecommendFollowingView) itemView.findViewById(R.id.fl_recommend_container);
            this.divider = itemView.findViewById(R.id.divider_view);
        }
    }
}
