/*
 * Binds a forum home feed in a RecyclerView. Each ForumPostData item's mContentType picks a layout
 * in createItemViewHolder, and bindItemViewHolder fills one shared ForumPostViewHolder class whose
 * fields are whatever views that layout contains. Binding runs in two passes: a common
 * header/footer pass for the text, mixed, picture, activity and video types, then a per-type pass
 * that may override it, with bindPinTag, bindExtraInfo, bindUserInfo and applyReadState doing
 * shared sub-steps. A row click sends an analytics event, may navigate, records the post or wiki
 * id through ReadPostStore and rebinds the row so its read colouring updates. Group-join buttons
 * issue at most one GroupJoinRequest at a time, and updateGroupJoinState lets callers push join
 * states back into recommended-group rows.
 */
package com.valsaro.minebex.forum.home.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obterel.yuerbao.analy.AnalyseAdapter;
import com.valsaro.android.analyse.AnalyseManager;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.widget.VerticallyCenteredImageSpan;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.follow.widget.RecommendFollowingView;
import com.valsaro.minebex.forum.post.event.SourceEvent;
import com.valsaro.minebex.forum.post.model.BaseModelWithData;
import com.valsaro.minebex.forum.post.model.ForumPostData;
import com.valsaro.minebex.forum.post.model.Pins;
import com.valsaro.minebex.forum.post.model.Poll;
import com.valsaro.minebex.forum.post.request.GroupJoinRequest;
import com.valsaro.minebex.forum.utils.ForumNavigator;
import com.valsaro.minebex.forum.utils.ForumViewHelper;
import com.valsaro.minebex.forum.utils.ReadPostStore;
import com.valsaro.minebex.forum.widget.PollView;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.valsaro.android.utils.ScreenUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Uses members inherited from AnalyseAdapter without declaring them: fragment, context, items,
 * getItemAt, trackEventWithParams, addRequest and hasHeader. Analytics calls for clicks go through
 * trackEventWithParams with the row position.
 */
public class PostListAdapter extends AnalyseAdapter<ForumPostData> {

    /**
     * Holds the most recent join request. joinGroup replaces it only when it is null or finished,
     * so a second join tap while one request is pending is dropped.
     */
    private GroupJoinRequest joinRequest;

    /**
     * One callback instance is shared by every join request this adapter creates. Only onSuccess
     * acts; onFinish and onError have empty bodies.
     */
    private ResultCallback<BaseModelWithData> joinCallback = new ResultCallback<BaseModelWithData>() {
        @Override
        public void onFinish() {
        }

        @Override
        public void onSuccess(BaseModelWithData result) {
            // A successful transport can still carry a server-side refusal, so mSuccess decides
            // between the success toast and showing the server's mMessage.
            if (result.mSuccess) {
                ToastUtils.showShortToast("加入成功，跟姐妹们好好聊聊吧");
                // The adapter does not change its own rows here; it wraps the returned data as a
                // local SourceEvent on the default EventBus so subscribers elsewhere can react,
                // for example by calling updateGroupJoinState.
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
     * Used only inside analytics event names, and read when a click happens rather than when the
     * listener is created. If it is never set, string concatenation puts the literal text null
     * into those names.
     */
    private String tabName;
    /**
     * In-memory copy of the ids already opened, used by isRead. It is non-null after the
     * constructor and is replaced by the list returned from ReadPostStore.markPostRead after each
     * row click.
     */
    private LinkedList<String> readPostIds;

    /**
     * Passes the fragment to AnalyseAdapter and loads the stored read ids once, so later bindings
     * check membership without reading the store again.
     */
    public PostListAdapter(Fragment fragment) {
        super(fragment, null);
        readPostIds = ReadPostStore.getReadPostIds();
        // A missing store result becomes an empty list so isRead can call contains without a null
        // check.
        if (readPostIds == null) {
            readPostIds = new LinkedList<>();
        }
    }

    /**
     * Because click listeners read this field when they fire, calling this after rows are bound
     * still changes the event names of those rows.
     */
    public void setTabName(String tabName) {
        this.tabName = tabName;
    }

    /**
     * Maps the view type, which is the item's mContentType, to a layout and wraps every layout in
     * the same ForumPostViewHolder. Any view type not listed falls back to the text-only layout;
     * bindItemViewHolder has no branch for such types, so those rows only get the click listener
     * and read colouring.
     */
    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        ForumPostViewHolder itemHolder;
        switch (viewType) {
            case 1: // 只有文本
                itemHolder = new ForumPostViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.forum_layout_home_post_list_item_txt, parent, false));
                break;
            case 2: // 图文
                itemHolder = new ForumPostViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.forum_layout_home_post_list_item_mix, parent, false));
                break;
            // Types 3 and 4 inflate the same picture layout. bindItemViewHolder tells them apart
            // by showing picContainer with three thumbnails for type 3, or bigPic alone for type
            // 4.
            case 3:
            case 4:
                itemHolder = new ForumPostViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.forum_layout_home_post_list_item_pic, parent, false));
                break;
            // Type 5 holds a list of recommended groups whose child views are inflated during
            // binding, not here.
            case 5:
                itemHolder = new ForumPostViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.forum_home_item_recommend_group, parent, false));
                break;
            case 6:
                itemHolder = new ForumPostViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.forum_layout_home_post_list_activity_item, parent, false));
                break;
            // Type 11 carries a RecommendFollowingView, and the row has no row click handler.
            case 7:
                itemHolder = new ForumPostViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.forum_layout_home_post_yuer_ask_item_txt, parent, false));
                break;
            case 8:
                itemHolder = new ForumPostViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.forum_layout_home_post_yuer_ask_item_mix, parent, false));
                break;
            case 9:
                itemHolder = new ForumPostViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.forum_layout_home_post_yuer_ask_item_normal, parent, false));
                break;
            case 10:
                itemHolder = new ForumPostViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.forum_layout_home_post_list_item_video, parent, false));
                break;
            case 11:
                itemHolder = new ForumPostViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.forum_layout_home_post_list_item_recommend_person, parent, false));
                break;
            case 12:
                itemHolder = new ForumPostViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.forum_layout_home_yuer_ask_item, parent, false));
                break;
            case 13:
                itemHolder = new ForumPostViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.forum_layout_home_trial_item, parent, false));
                break;
            // Unlisted types reuse the text-only layout so the holder still has valid views to
            // bind against.
            default:
                itemHolder = new ForumPostViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.forum_layout_home_post_list_item_txt, parent, false));
                break;
        }
        return itemHolder;
    }

    /**
     * Works in two passes over the same holder. The first switch binds the common group and user
     * header, the pin tag and the counters footer for types 1, 2, 3, 4, 6 and 10. The second
     * switch binds the body for each type and can override the visibility set in the first.
     * Finally, for every type except 11, it installs the row click handler and applies the read
     * colouring. Holders of other classes and null items are left untouched.
     */
    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ForumPostData item = getItemAt(position);
        if (holder instanceof ForumPostViewHolder) {
            ForumPostViewHolder itemHolder = (ForumPostViewHolder) holder;
            if (item != null) {
                // Captured as finals so the click lambdas below can use them; they reflect the
                // item at bind time.
                final ForumPostData.Group group = item.mGroup;
                final ForumPostData.User user = item.mUser;
                final Poll poll = item.mPoll;
                final boolean hasPoll = poll != null;
                final List<Pins> pins = item.mPins;
                final ForumPostData.ExtraInfo extraInfo = item.mExtraInfo;
                final ForumPostData.Video video = item.mVideo;
                switch (getViewType(position)) {
                    case 1: // 只有文本
                    case 2: // 图文
                    case 3:
                    case 4:
                    case 6:
                    case 10: {
                        // Recommended-group posts lead with the group block on the left; all other
                        // posts lead with the author block.
                        if (item.isRecommendGroup()) {
                            itemHolder.leftGroupContainer.setVisibility(View.VISIBLE);
                            itemHolder.leftUserContainer.setVisibility(View.GONE);
                        } else {
                            itemHolder.leftGroupContainer.setVisibility(View.GONE);
                            itemHolder.leftUserContainer.setVisibility(View.VISIBLE);
                        }
                        // The group name goes into both the left and right blocks. Whether the
                        // right block is shown is decided later by bindPinTag, which may hide it
                        // in favour of a pin tag.
                        if (group != null) {
                            ForumViewHelper.setTextIfNotEmpty(group.mGroupName, itemHolder.leftGroupName);
                            ForumViewHelper.setTextIfNotEmpty(group.mGroupName, itemHolder.rightGroupName);
                            ForumViewHelper.setTextIfNotEmpty(group.mGroupMCD, itemHolder.leftGroupDesc);
                            ImageLoader.with(fragment).load(group.mGroupIcon).centerCrop().into(itemHolder.leftGroupAvatar);
                            // Opens the group's post list, then tracks the click with the group id
                            // and name. The id is read from item.mGroup when the click happens.
                            itemHolder.leftGroupContainer.setOnClickListener(v -> {
                                ForumNavigator.openPostList(context, item.mGroup.mGroupId);
                                Map<String, Object> eventMap = new HashMap<>();
                                eventMap.put("group_id", group.mGroupId);
                                eventMap.put("group_name", group.mGroupName);
                                trackEventWithParams(position, "社区首页-" + tabName + "-feed流点击", eventMap);
                            });
                            // Same navigation as the left block, but the event also carries a
                            // post_type marking a group click from a normal post.
                            itemHolder.rightGroupContainer.setOnClickListener(v -> {
                                ForumNavigator.openPostList(context, item.mGroup.mGroupId);
                                Map<String, Object> eventMap = new HashMap<>();
                                eventMap.put("group_id", group.mGroupId);
                                eventMap.put("group_name", group.mGroupName);
                                eventMap.put("post_type", "普通-群组");
                                trackEventWithParams(position, "社区首页-" + tabName + "-feed流点击", eventMap);
                            });
                        } else {
                            // With no group both group blocks are hidden, even when the item is a
                            // recommended-group post, which was shown above.
                            itemHolder.leftGroupContainer.setVisibility(View.GONE);
                            itemHolder.rightGroupContainer.setVisibility(View.GONE);
                        }
                        // A null user hides the author block and overrides the visibility chosen
                        // from isRecommendGroup.
                        if (user != null) {
                            // The nickname goes through setTruncatedText with a limit of 12, the
                            // same limit used in every other place names are bound here.
                            ForumViewHelper.setTruncatedText(itemHolder.userName, user.mNickName, 12);
                            // Knowledge recommendations show the fixed knowledgeAvatar view
                            // instead of loading a user avatar. Both visibilities are set every
                            // time because holders are reused across items.
                            if (item.mType == ForumPostData.TYPE_RECOMMEND_KNOWLEDGE) {
                                itemHolder.userAvatar.setVisibility(View.GONE);
                                itemHolder.knowledgeAvatar.setVisibility(View.VISIBLE);
                            } else {
                                itemHolder.userAvatar.setVisibility(View.VISIBLE);
                                itemHolder.knowledgeAvatar.setVisibility(View.GONE);
                                ImageLoader.with(fragment)
                                        .load(user.mAvatar)
                                        .placeholder(R.drawable.shequ_img_avatar)
                                        .circle()
                                        .backgroundColor(R.color.transparent)
                                        .into(itemHolder.userAvatar);
                            }
                        } else {
                            itemHolder.leftUserContainer.setVisibility(View.GONE);
                        }
                        // Decides between showing the first pin tag and showing the right-hand
                        // group block.
                        bindPinTag(position, item, itemHolder, group, pins);
                        // The activity layout (type 6) has no counters, title or foot here; its
                        // subject, participant count and deadline are bound in the second pass.
                        if (getViewType(position) != 6) {
                            ForumViewHelper.setTextIfNotEmpty(item.mReadCount, itemHolder.readCount);
                            // The two counters are repurposed for videos: readCount shows the read
                            // count with a play icon, and commentCount shows the like count with a
                            // like icon. Non-video posts show the comment count with the comment
                            // icon. Icons are reset on every bind so a reused holder never keeps
                            // the other kind's icons.
                            if (video != null) {
                                ForumViewHelper.setTextIfNotEmpty(item.mLikeCount, itemHolder.commentCount);
                                itemHolder.readCount.setCompoundDrawablesWithIntrinsicBounds(
                                        ContextCompat.getDrawable(context, R.drawable.social_ic_funline_playnumber),
                                        null,
                                        null,
                                        null);
                                itemHolder.commentCount.setCompoundDrawablesWithIntrinsicBounds(
                                        ContextCompat.getDrawable(context, R.drawable.ic_shequ_like),
                                        null,
                                        null,
                                        null);
                            } else {
                                ForumViewHelper.setTextIfNotEmpty(item.mCommentCount, itemHolder.commentCount);
                                itemHolder.readCount.setCompoundDrawablesWithIntrinsicBounds(
                                        ContextCompat.getDrawable(context, R.drawable.shequ_ic_attention),
                                        null,
                                        null,
                                        null);
                                itemHolder.commentCount.setCompoundDrawablesWithIntrinsicBounds(
                                        ContextCompat.getDrawable(context, R.drawable.ic_shequ_pinglun),
                                        null,
                                        null,
                                        null);
                            }
                            // Knowledge recommendations hide the read counter.
                            if (item.mType == ForumPostData.TYPE_RECOMMEND_KNOWLEDGE) {
                                itemHolder.readCount.setVisibility(View.GONE);
                            } else {
                                itemHolder.readCount.setVisibility(View.VISIBLE);
                            }
                            ForumViewHelper.setTextIfNotEmpty(item.mSubject, itemHolder.postTitle);
                            // For type 4 this is undone in the second pass, which hides the foot,
                            // so only types 1, 2, 3 and 10 end with a visible foot.
                            itemHolder.postFoot.setVisibility(View.VISIBLE);
                        }
                        break;
                    }
                }
                // Runs after the common pass, so type-specific visibility set here takes
                // precedence.
                switch (getViewType(position)) {
                    case 11: {
                        // The follow recommendation is shown only when the fragment has a
                        // non-empty tag and the view has not been dismissed for that tag. The view
                        // is tagged with the same string, so dismissal is tracked per fragment
                        // tag; closing it also hides the divider.
                        String followFragmentTag = fragment != null ? fragment.getTag() : null;
                        if (!TextUtils.isEmpty(followFragmentTag) && !RecommendFollowingView.isDismissed(followFragmentTag)) {
                            RecommendFollowingView recommendFollowingView = itemHolder.recommendView;
                            recommendFollowingView.setTag(followFragmentTag);
                            recommendFollowingView.setFollowers(item.mFollowers, fragment, tabName);
                            recommendFollowingView.setOnCloseListener(() -> itemHolder.dividerView.setVisibility(View.GONE));
                        } else {
                            // Without a usable tag, or after dismissal, both the recommendation
                            // and its divider are hidden, leaving an empty row.
                            itemHolder.recommendView.setVisibility(View.GONE);
                            itemHolder.dividerView.setVisibility(View.GONE);
                        }
                        break;
                    }
                    case 1: {
                        ForumViewHelper.setTextIfNotEmpty(item.mSummary, itemHolder.postSummary);
                        // Poll visibility is set in both directions because the holder may
                        // previously have shown another post's poll.
                        if (hasPoll) {
                            itemHolder.pollView.setVisibility(View.VISIBLE);
                            itemHolder.pollView.setPoll(poll);
                        } else {
                            itemHolder.pollView.setVisibility(View.GONE);
                        }
                        bindExtraInfo(itemHolder, extraInfo);
                        ForumViewHelper.setTextIfNotEmpty(item.mTimeStatus, itemHolder.lastTime);
                        break;
                    }
                    case 2: {
                        ForumViewHelper.setTextIfNotEmpty(item.mSummary, itemHolder.postSummary);
                        // The mixed layout shows one thumbnail from mImg beside the summary.
                        ImageLoader.with(fragment).load(item.mImg).asThumbnail().centerCrop().into(itemHolder.postImg);
                        bindExtraInfo(itemHolder, extraInfo);
                        ForumViewHelper.setTextIfNotEmpty(item.mTimeStatus, itemHolder.lastTime);
                        break;
                    }
                    case 3: {
                        // Type 3 shows the three-thumbnail strip and hides the banner image that
                        // type 4 uses in the same layout.
                        itemHolder.picContainer.setVisibility(View.VISIBLE);
                        itemHolder.bigPic.setVisibility(View.GONE);
                        // All three slots need at least three images; with fewer, no load is
                        // issued for any of the three slots.
                        if (ForumViewHelper.isListNotEmpty(item.mImgList) && item.mImgList.size() >= 3) {
                            ImageLoader.with(fragment).load(item.mImgList.get(0)).asThumbnail().centerCrop().into(itemHolder.fstPic);
                            ImageLoader.with(fragment).load(item.mImgList.get(1)).asThumbnail().centerCrop().into(itemHolder.midPic);
                            ImageLoader.with(fragment).load(item.mImgList.get(2)).asThumbnail().centerCrop().into(itemHolder.lastPic);
                        }
                        bindExtraInfo(itemHolder, extraInfo);
                        ForumViewHelper.setTextIfNotEmpty(item.mTimeStatus, itemHolder.lastTime);
                        break;
                    }
                    case 4: {
                        // 大小图片的填充字段，如果目录布局有修改留意!
                        float padding = itemHolder.picBody.getPaddingRight() * 2;// 填充字段和
                        int imgWidth = (int) (ScreenUtils.getScreenWidth() - padding);
                        itemHolder.bigPic.getLayoutParams().height = imgWidth * 220 / 680;
                        ImageLoader.with(fragment)
                                .load(item.mImg)
                                .placeholder(R.drawable.shequ_img_home_default)
                                .into(itemHolder.bigPic);
                        itemHolder.picContainer.setVisibility(View.GONE);
                        itemHolder.bigPic.setVisibility(View.VISIBLE);
                        // Banner rows have no counters foot, so the foot made visible by the
                        // common pass is hidden again.
                        itemHolder.postFoot.setVisibility(View.GONE);
                        break;
                    }
                    case 5: {
                        // Child views are rebuilt on every bind; removeAllViews comes first so
                        // rebinding a reused holder does not append a second set of groups.
                        if (ForumViewHelper.isCollectionNotEmpty(item.mRecommendGroups)) {
                            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            itemHolder.groupContainer.removeAllViews();
                            for (ForumPostData.Group group2 : item.mRecommendGroups) {
                                // Each recommended group inflates its own child view without a
                                // parent, and it is then added to groupContainer at the end of the
                                // loop.
                                View childView = inflater.inflate(R.layout.forum_home_item_recommend_group_child, null);
                                ImageView groupAvatar = (ImageView) childView.findViewById(R.id.iv_group_avatar);
                                TextView groupName = (TextView) childView.findViewById(R.id.tv_group_name);
                                TextView postCount = (TextView) childView.findViewById(R.id.tv_post_count);
                                TextView memCount = (TextView) childView.findViewById(R.id.tv_meb_count);
                                TextView joinGroup = (TextView) childView.findViewById(R.id.tv_joinGroup);
                                ImageView ivNew = (ImageView) childView.findViewById(R.id.iv_new);
                                ImageLoader.with(fragment).circle().load(group2.mGroupIcon).into(groupAvatar);
                                // The new badge is updated only inside this check, so a group with
                                // an empty name leaves the badge as it was in the freshly inflated
                                // child.
                                if (!TextUtils.isEmpty(group2.mGroupName)) {
                                    groupName.setText(group2.mGroupName);
                                    if (group2.isNew == 1) {
                                        ivNew.setVisibility(View.VISIBLE);
                                    } else {
                                        ivNew.setVisibility(View.GONE);
                                    }
                                }
                                if (!TextUtils.isEmpty(group2.mPostCount)) {
                                    postCount.setText(context.getString(R.string.forum_post_count_blank_delimiter, group2.mPostCount));
                                }
                                if (!TextUtils.isEmpty(group2.mMemberCount)) {
                                    memCount.setText(
                                            context.getString(R.string.forum_member_count_blank_delimiter, group2.mMemberCount));
                                }
                                // Sets the join button's text, icon, colour and click behaviour
                                // from mJoined; see bindJoinState.
                                bindJoinState(joinGroup, group2.mGroupId, group2.mJoined);
                                // Tracks the group click first and then opens that group's post
                                // list.
                                childView.setOnClickListener(v -> {
                                    Map<String, Object> eventMap = new HashMap<>();
                                    eventMap.put("group_id", group2.mGroupId);
                                    eventMap.put("post_type", "妈妈还喜欢逛-群组推荐");
                                    trackEventWithParams(position, "社区首页-" + tabName + "-feed流点击", eventMap);
                                    ForumNavigator.openPostList(context, group2.mGroupId);
                                });
                                itemHolder.groupContainer.addView(childView);
                            }
                        }
                        break;
                    }
                    case 6: {
                        // 大小图片的填充字段，如果目录布局有修改留意!
                        float padding = itemHolder.picFrame.getPaddingRight() * 2;// 填充字段和
                        int imgWidth = (int) (ScreenUtils.getScreenWidth() - padding);
                        itemHolder.bigPic.getLayoutParams().width = imgWidth;
                        ForumViewHelper.setImageHeightFromUrl(itemHolder.bigPic, item.mImg);
                        ImageLoader.with(fragment)
                                .load(item.mImg)
                                .placeholder(R.drawable.shequ_img_home_default)
                                .into(itemHolder.bigPic);

                        // The subject is wrapped as "# subject #"; an empty subject becomes an
                        // empty string so a reused holder does not show stale text.
                        String text = TextUtils.isEmpty(item.mSubject) ? ""
                                : "# " + item.mSubject + " #";
                        float textSize = itemHolder.subjectView.getTextSize();
                        // Estimates how many characters fit on one line by treating each character
                        // as textSize pixels wide across the screen, minus 12 dp and 10 dp margins
                        // on each side. For example, at 3x density a 1080 px screen gives 1080 -
                        // 72 - 60 = 948 px; with a 42 px text size that is a limit of 22.
                        int textLengthLimit = (int) ((ScreenUtils.getScreenWidth()
                                - AndroidUtils.dp2px(12.0F) * 2 - AndroidUtils.dp2px(10.0F) * 2) / textSize);
                        // Longer text keeps its first limit-1 characters followed by "... #". With
                        // a limit of 22 that is 21 characters plus the suffix. Requiring a limit
                        // above 1 keeps the substring end index at 1 or more.
                        if (text.length() > textLengthLimit && textLengthLimit > 1) {
                            text = text.substring(0, textLengthLimit - 1) + "... #";
                        }
                        itemHolder.subjectView.setText(text);

                        // Empty strings are set explicitly so a reused holder does not keep the
                        // previous activity's values.
                        itemHolder.partakeCount.setText(
                                TextUtils.isEmpty(item.mPartakeCount) ? "" : item.mPartakeCount);
                        itemHolder.deadlineView.setText(
                                TextUtils.isEmpty(item.mDeadline) ? "" : item.mDeadline);
                        break;
                    }
                    case 8: // 育儿宝典 - 图文
                    case 7: {
                        // 育儿宝典 - 仅文本
                        itemHolder.leftUserContainer.setVisibility(View.VISIBLE);
                        itemHolder.userAvatar.setVisibility(View.VISIBLE);
                        // Both types share this branch, and only the mixed variant has a post
                        // image to load.
                        if (getViewType(position) == 8) {
                            ImageLoader.with(fragment).load(item.mImg).asThumbnail().centerCrop().into(itemHolder.postImg);
                        }
                        bindUserInfo(item, itemHolder, user);
                        ForumViewHelper.setTextIfNotEmpty(item.mSubject, itemHolder.postTitle);
                        ForumViewHelper.setTextIfNotEmpty(item.mSummary, itemHolder.postSummary);
                        // The answer count is formatted through the forum_answer_count string
                        // resource; when it is empty the text is cleared rather than left from a
                        // previous item.
                        if (!TextUtils.isEmpty(item.mAnswerCount)) {
                            itemHolder.answerCount.setText(
                                    context.getString(R.string.forum_answer_count, item.mAnswerCount));
                        } else {
                            itemHolder.answerCount.setText(null);
                        }
                        bindPinTag(position, item, itemHolder, group, pins);
                        break;
                    }
                    // Chooses one of three bodies in priority order: at least three images gives
                    // the picture body with its own title view; otherwise a single mImg gives the
                    // mixed body with its own title and summary views; otherwise the text body
                    // with an optional poll. Exactly one body is visible after each bind.
                    case 9: {
                        // 育儿宝典 - 普通贴/图文贴
                        itemHolder.leftUserContainer.setVisibility(View.VISIBLE);
                        itemHolder.userAvatar.setVisibility(View.VISIBLE);
                        if (ForumViewHelper.isListNotEmpty(item.mImgList) && item.mImgList.size() >= 3) {
                            itemHolder.txtBody.setVisibility(View.GONE);
                            itemHolder.mixBody.setVisibility(View.GONE);
                            itemHolder.picBody.setVisibility(View.VISIBLE);
                            ForumViewHelper.setTextIfNotEmpty(item.mSubject, itemHolder.askPicTitle);
                            ImageLoader.with(fragment).load(item.mImgList.get(0)).asThumbnail().centerCrop().into(itemHolder.fstPic);
                            ImageLoader.with(fragment).load(item.mImgList.get(1)).asThumbnail().centerCrop().into(itemHolder.midPic);
                            ImageLoader.with(fragment).load(item.mImgList.get(2)).asThumbnail().centerCrop().into(itemHolder.lastPic);
                        } else if (!TextUtils.isEmpty(item.mImg)) {
                            itemHolder.txtBody.setVisibility(View.GONE);
                            itemHolder.mixBody.setVisibility(View.VISIBLE);
                            itemHolder.picBody.setVisibility(View.GONE);
                            ImageLoader.with(fragment).load(item.mImg).asThumbnail().centerCrop().into(itemHolder.postImg);
                            ForumViewHelper.setTextIfNotEmpty(item.mSubject, itemHolder.askMixTitle);
                            ForumViewHelper.setTextIfNotEmpty(item.mSummary, itemHolder.askMixSummary);
                        } else {
                            itemHolder.txtBody.setVisibility(View.VISIBLE);
                            itemHolder.mixBody.setVisibility(View.GONE);
                            itemHolder.picBody.setVisibility(View.GONE);
                            if (hasPoll) {
                                itemHolder.pollView.setVisibility(View.VISIBLE);
                                itemHolder.pollView.setPoll(poll);
                            } else {
                                itemHolder.pollView.setVisibility(View.GONE);
                            }
                            ForumViewHelper.setTextIfNotEmpty(item.mSubject, itemHolder.postTitle);
                            ForumViewHelper.setTextIfNotEmpty(item.mSummary, itemHolder.postSummary);
                        }
                        // User info, counters and the pin tag are bound the same way whichever
                        // body was chosen.
                        bindUserInfo(item, itemHolder, user);
                        ForumViewHelper.setTextIfNotEmpty(item.mCommentCount, itemHolder.commentCount);
                        ForumViewHelper.setTextIfNotEmpty(item.mReadCount, itemHolder.readCount);
                        bindPinTag(position, item, itemHolder, group, pins);
                        break;
                    }
                    case 10: {
                        // With no video object the whole video section is skipped, so duration,
                        // cover and time keep whatever the holder last showed.
                        if (video != null) {
                            if (!TextUtils.isEmpty(video.duration)) {
                                itemHolder.videoDuration.setText(video.duration);
                                itemHolder.videoDuration.setVisibility(View.VISIBLE);
                            } else {
                                itemHolder.videoDuration.setVisibility(View.GONE);
                            }
                            // 大小图片的填充字段，如果目录布局有修改留意!
                            int padding = itemHolder.videoBody.getPaddingRight() * 2;// 填充字段和
                            int imgWidth = ScreenUtils.getScreenWidth() - padding;
                            itemHolder.videoPic.getLayoutParams().height = imgWidth * 9 / 16;
                            ImageLoader.with(fragment)
                                    .load(video.imgUrl)
                                    .placeholder(R.drawable.shequ_img_home_default)
                                    .into(itemHolder.videoPic);
                            ForumViewHelper.setTextIfNotEmpty(item.mTimeStatus, itemHolder.lastTime);
                        }
                        break;
                    }
                    case 12:
                        // Same author binding as bindUserInfo, written inline here, with both the
                        // author block and the avatar forced visible.
                        itemHolder.leftUserContainer.setVisibility(View.VISIBLE);
                        itemHolder.userAvatar.setVisibility(View.VISIBLE);
                        ForumViewHelper.setTextIfNotEmpty(item.mTimeStatus, itemHolder.lastTime);
                        if (user != null) {
                            ForumViewHelper.setTruncatedText(itemHolder.userName, user.mNickName, 12);
                            if (!TextUtils.isEmpty(user.mBabyTime)) {
                                itemHolder.babyTime.setText(user.mBabyTime);
                                itemHolder.babyTime.setVisibility(View.VISIBLE);
                            } else {
                                itemHolder.babyTime.setVisibility(View.GONE);
                            }
                            ImageLoader.with(fragment)
                                    .load(user.mAvatar)
                                    .placeholder(R.drawable.shequ_img_avatar)
                                    .circle()
                                    .into(itemHolder.userAvatar);
                        }
                        // An empty subject makes the title INVISIBLE rather than GONE, so the
                        // title still takes up its space in the layout.
                        if (TextUtils.isEmpty(item.mSubject)) {
                            itemHolder.postTitle.setVisibility(View.INVISIBLE);
                        } else {
                            itemHolder.postTitle.setVisibility(View.VISIBLE);
                            // The five characters "[pin]" are a placeholder covered by an image
                            // span across indices 0 to 5, so the icon replaces them and the
                            // following space separates it from the subject.
                            String tempText = "[pin] " + item.mSubject; // 插入标签
                            SpannableStringBuilder ssb = new SpannableStringBuilder(tempText);
                            VerticallyCenteredImageSpan span =
                                    new VerticallyCenteredImageSpan(context.getApplicationContext(), R.drawable.social_img_ask);
                            ssb.setSpan(span, 0, 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            itemHolder.postTitle.setText(ssb);
                        }
                        ForumViewHelper.setTextIfNotEmpty(item.mSummary, itemHolder.postSummary);
                        // The answer count comes from mCommentCountInt. Zero shows only an icon,
                        // values of 1000 or more show the forum_999_plus_count resource, and
                        // anything else shows the number.
                        if (item.mCommentCountInt == 0) {
                            itemHolder.answerIcon.setVisibility(View.VISIBLE);
                            itemHolder.answerCount.setVisibility(View.GONE);
                        } else {
                            itemHolder.answerIcon.setVisibility(View.GONE);
                            itemHolder.answerCount.setVisibility(View.VISIBLE);
                            if (item.mCommentCountInt >= 1000) {
                                itemHolder.answerCount.setText(R.string.forum_999_plus_count);
                            } else {
                                itemHolder.answerCount.setText(String.valueOf(item.mCommentCountInt));
                            }
                        }
                        break;
                    case 13:
                        // Colours the first three characters with text_main_99 and the rest with
                        // color_ff95a7.
                        SpannableStringBuilder sb = new SpannableStringBuilder("来自：免费试用");
                        sb.setSpan(new ForegroundColorSpan(
                                context.getResources().getColor(R.color.text_main_99)), 0, 3, 0);
                        sb.setSpan(new ForegroundColorSpan(
                                context.getResources().getColor(R.color.color_ff95a7)), 3, sb.length(), 0);
                        itemHolder.trialFromSource.setText(sb);

                        // Colours everything before the last three characters (the count) with
                        // color_ff95a7 and the last three with text_main_99. For this
                        // five-character string the split is 2 and 3.
                        sb = new SpannableStringBuilder("0人已申请");
                        sb.setSpan(new ForegroundColorSpan(
                                context.getResources().getColor(R.color.color_ff95a7)), 0, sb.length() - 3, 0);
                        sb.setSpan(new ForegroundColorSpan(
                                context.getResources().getColor(R.color.text_main_99)), sb.length() - 3, sb.length(), 0);
                        itemHolder.trialApplyCount.setText(sb);

                        itemHolder.trialName.setText("");
                        itemHolder.trialTotalCount.setText(String.format("限量%d份", 0));
                        ImageLoader.with(fragment).load("").centerCrop().into(itemHolder.trialProduct);
                        break;
                }
                if (getViewType(position) != 11) { // 如果是推荐关注消息,那么不提供任何跳转
                    // Builds the analytics payload by category. Knowledge items send the wiki id,
                    // hot activities send the post id, and any other non-video item sends post,
                    // group, counter and image details plus a post_type.
                    itemHolder.itemView.setOnClickListener(v -> {
                        String page = "社区首页-" + tabName + "-feed流";
                        Map<String, Object> eventMap = new HashMap<>();
                        if (item.mType == ForumPostData.TYPE_RECOMMEND_KNOWLEDGE) {
                            eventMap.put("wiki_id", item.mWikiId);
                            eventMap.put("post_type", "知识推荐");
                        } else if (item.mType == ForumPostData.TYPE_HOT_ACTIVITY) {
                            eventMap.put("post_id", item.mPostId);
                            eventMap.put("post_type", "热门活动");
                        } else if (video == null) {
                            eventMap.put("post_id", item.mPostId);
                            eventMap.put("subject", item.mSubject);
                            eventMap.put("post_img", item.mImg);
                            if (group != null) {
                                eventMap.put("group_id", group.mGroupId);
                                eventMap.put("group_name", group.mGroupName);
                            }
                            eventMap.put("post_like", item.mLikeCount);
                            eventMap.put("post_comment", item.mCommentCount);
                            if (!TextUtils.isEmpty(item.mImg)) {
                                eventMap.put("img_type", "有图");
                            } else {
                                eventMap.put("img_type", "没图");
                            }
                            // An mRecommendPosition of -1 marks an item with no editor position.
                            // Any other value is sent as No_id together with the editor-pick
                            // post_type, and this check wins over the recommended-group check.
                            if (item.mRecommendPosition != -1) {
                                eventMap.put("post_type", "小编推荐");
                                eventMap.put("No_id", item.mRecommendPosition);
                            } else if (item.isRecommendGroup()) {
                                eventMap.put("post_type", "群组推荐");
                            } else {
                                eventMap.put("post_type", "普通");
                            }
                        }
                        // The video check is separate from the chain above, so video items always
                        // send their post id under their own event name instead of the tab page
                        // name.
                        if (video != null) {
                            eventMap.put("post_id", item.mPostId);
                            trackEventWithParams(position, "热门-视频点击", eventMap);
                        } else {
                            trackEventWithParams(position, page, eventMap);
                        }

                        // A target URL takes precedence for navigation. Without one, only hot
                        // activities navigate, to the activity square, and other rows open
                        // nothing.
                        if (!TextUtils.isEmpty(item.mTargetUrl)) {
                            ForumNavigator.openHybridUrl(context, item.mTargetUrl);
                        } else if (item.mType == ForumPostData.TYPE_HOT_ACTIVITY) {
                            ForumNavigator.openActivitySquare(context);
                        }

                        // The post id is preferred over the wiki id for knowledge posts. The store
                        // returns the updated list, which replaces the cached copy used by isRead.
                        if (!TextUtils.isEmpty(item.mPostId)) {
                            readPostIds = ReadPostStore.markPostRead(item.mPostId);
                        } else if (!TextUtils.isEmpty(item.mWikiId)) { // 知识贴
                            readPostIds = ReadPostStore.markPostRead(item.mWikiId);
                        }

                        // position is an index into the data list, so with a header the adapter
                        // position of this row is one higher. Rebinding the row runs
                        // applyReadState with the new read state.
                        notifyItemChanged(hasHeader() ? position + 1 : position);
                    });
                    // Read colouring is applied only to items that have a post id or a wiki id;
                    // isRead itself chooses which id to check.
                    if (!TextUtils.isEmpty(item.mPostId)) {
                        applyReadState(itemHolder, isRead(item));
                    } else if (!TextUtils.isEmpty(item.mWikiId)) { // 知识贴
                        applyReadState(itemHolder, isRead(item));
                    }
                }
            }
        }
    }

    /**
     * Only the first pin is used. When pins exist the tag replaces the right-hand group block.
     * Otherwise the group block is shown only when the group has both an id and a name.
     * rightGroupContainer is null-checked because not every layout passed here has it.
     */
    private void bindPinTag(int position, ForumPostData item, ForumPostViewHolder itemHolder,
                            ForumPostData.Group group, List<Pins> pins) {
        if (pins != null && !pins.isEmpty()) { // 有标签走标签
            if (itemHolder.rightGroupContainer != null) {
                itemHolder.rightGroupContainer.setVisibility(View.GONE);
            }
            itemHolder.tagView.setVisibility(View.VISIBLE);
            final Pins pinItem = pins.get(0);
            ForumViewHelper.setTextIfNotEmpty(pinItem.mTitle, itemHolder.tagView);
            // The icon depends only on the pin type: vote, video, or none. It is cleared
            // explicitly for other types because holders are reused.
            if (pinItem.mType == Pins.TYPE_VOTE) {
                itemHolder.tagView.setCompoundDrawablesWithIntrinsicBounds(
                        ContextCompat.getDrawable(context, R.drawable.shequ_ic_home_vote), null, null, null);
            } else if (pinItem.mType == Pins.TYPE_VIDEO) {
                itemHolder.tagView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context,
                        R.drawable.social_ic_funline_video), null, null, null);
            } else {
                itemHolder.tagView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            // Colours are chosen in priority order. Knowledge items are always blue whatever the
            // pin type, then recommend is orange, for-help green, video pink, and any other pin
            // type red.
            if (item.mType == ForumPostData.TYPE_RECOMMEND_KNOWLEDGE) { // 知识库
                itemHolder.tagView.setBackgroundResource(R.drawable.drawable_corner_post_pin_bg_blue);
                itemHolder.tagView.setTextColor(ContextCompat.getColor(context, R.color.bg_blue_4facfc));
            } else if (pinItem.mType == Pins.TYPE_RECOMMEND) {
                itemHolder.tagView.setBackgroundResource(R.drawable.drawable_corner_post_pin_bg_orange);
                itemHolder.tagView.setTextColor(ContextCompat.getColor(context, R.color.bg_orange_fea249));
            } else if (pinItem.mType == Pins.TYPE_FOR_HELP) {
                itemHolder.tagView.setBackgroundResource(R.drawable.drawable_corner_post_pin_bg_green);
                itemHolder.tagView.setTextColor(ContextCompat.getColor(context, R.color.bg_green_70d294));
            } else if (pinItem.mType == Pins.TYPE_VIDEO) {
                itemHolder.tagView.setBackgroundResource(R.drawable.drawable_corner_post_pin_bg_pink);
                itemHolder.tagView.setTextColor(ContextCompat.getColor(context, R.color.bg_pink_fe87b4));
            } else {
                itemHolder.tagView.setBackgroundResource(R.drawable.drawable_corner_post_pin_bg_red);
                itemHolder.tagView.setTextColor(ContextCompat.getColor(context, R.color.bg_red_ff95a7));
            }
            // The tag is clickable only with a target URL, and only knowledge items track the tag
            // click. Otherwise the listener is removed so a reused holder cannot open the previous
            // item's URL.
            if (!TextUtils.isEmpty(pinItem.mTargetUrl)) {
                itemHolder.tagView.setOnClickListener(v -> {
                    ForumNavigator.openHybridUrl(context, pinItem.mTargetUrl);
                    if (item.mType == ForumPostData.TYPE_RECOMMEND_KNOWLEDGE) {
                        Map<String, Object> eventMap = new HashMap<>();
                        eventMap.put("post_type", "知识推荐-知识库");
                        trackEventWithParams(position, "社区首页-" + tabName + "-feed流点击", eventMap);
                    }
                });
            } else {
                itemHolder.tagView.setOnClickListener(null);
            }
        } else { // 没标签走群
            if (group != null && !TextUtils.isEmpty(group.mGroupId) && !TextUtils.isEmpty(group.mGroupName)) {
                if (itemHolder.rightGroupContainer != null) {
                    itemHolder.rightGroupContainer.setVisibility(View.VISIBLE);
                }
            } else if (itemHolder.rightGroupContainer != null) {
                itemHolder.rightGroupContainer.setVisibility(View.GONE);
            }
            itemHolder.tagView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows extraInfo's title when it exists and hides the view when it does not. The listener is
     * installed in both cases and checks for null when clicked, so a hidden view does nothing if
     * it is somehow clicked.
     */
    private void bindExtraInfo(ForumPostViewHolder itemHolder,
                               ForumPostData.ExtraInfo extraInfo) {
        if (extraInfo != null) {
            itemHolder.extraInfo.setVisibility(View.VISIBLE);
            itemHolder.extraInfo.setText(extraInfo.title);
        } else {
            itemHolder.extraInfo.setVisibility(View.GONE);
        }
        itemHolder.extraInfo.setOnClickListener(v -> {
            if (extraInfo != null) {
                ForumNavigator.openHybridUrl(context, extraInfo.targetUrl);
            }
        });
    }

    /**
     * Binds the time, nickname, baby-time label and circular avatar. When user is null, only the
     * time is bound.
     */
    private void bindUserInfo(ForumPostData item, ForumPostViewHolder itemHolder, ForumPostData.User user) {
        ForumViewHelper.setTextIfNotEmpty(item.mTimeStatus, itemHolder.lastTime);
        if (user != null) {
            ForumViewHelper.setTruncatedText(itemHolder.userName, user.mNickName, 12);
            if (!TextUtils.isEmpty(user.mBabyTime)) {
                itemHolder.babyTime.setText(user.mBabyTime);
                itemHolder.babyTime.setVisibility(View.VISIBLE);
            } else {
                itemHolder.babyTime.setVisibility(View.GONE);
            }
            ImageLoader.with(fragment)
                    .load(user.mAvatar)
                    .placeholder(R.drawable.shequ_img_avatar)
                    .circle()
                    .into(itemHolder.userAvatar);
        }
    }

    /**
     * A post id takes precedence. Recommended-group posts never count as read even when their id
     * is stored. Items with only a wiki id are checked by that id, and items with neither are
     * unread.
     */
    private boolean isRead(ForumPostData item) {
        boolean isRead = false;
        if (!TextUtils.isEmpty(item.mPostId)) {
            isRead = readPostIds.contains(item.mPostId) && !item.isRecommendGroup();
        } else if (!TextUtils.isEmpty(item.mWikiId)) {
            isRead = readPostIds.contains(item.mWikiId);
        }
        return isRead;
    }

    /**
     * Only views that exist in this layout and are currently visible are recoloured: text_main_99
     * when read, text_main_33 when unread. Both branches set a colour, so a reused holder always
     * loses the previous item's state.
     */
    private void applyReadState(ForumPostViewHolder itemHolder, boolean isPostRead) {
        if (isPostRead) {
            if (itemHolder.leftGroupName != null && itemHolder.leftGroupName.getVisibility() == View.VISIBLE) {
                itemHolder.leftGroupName.setTextColor(ContextCompat.getColor(context, R.color.text_main_99));
            }
            if (itemHolder.postTitle != null && itemHolder.postTitle.getVisibility() == View.VISIBLE) {
                itemHolder.postTitle.setTextColor(ContextCompat.getColor(context, R.color.text_main_99));
            }
            if (itemHolder.askMixTitle != null && itemHolder.askMixTitle.getVisibility() == View.VISIBLE) {
                itemHolder.askMixTitle.setTextColor(ContextCompat.getColor(context, R.color.text_main_99));
            }
            if (itemHolder.askPicTitle != null && itemHolder.askPicTitle.getVisibility() == View.VISIBLE) {
                itemHolder.askPicTitle.setTextColor(ContextCompat.getColor(context, R.color.text_main_99));
            }
        } else {
            if (itemHolder.leftGroupName != null && itemHolder.leftGroupName.getVisibility() == View.VISIBLE) {
                itemHolder.leftGroupName.setTextColor(ContextCompat.getColor(context, R.color.text_main_33));
            }
            if (itemHolder.postTitle != null && itemHolder.postTitle.getVisibility() == View.VISIBLE) {
                itemHolder.postTitle.setTextColor(ContextCompat.getColor(context, R.color.text_main_33));
            }
            if (itemHolder.askMixTitle != null && itemHolder.askMixTitle.getVisibility() == View.VISIBLE) {
                itemHolder.askMixTitle.setTextColor(ContextCompat.getColor(context, R.color.text_main_33));
            }
            if (itemHolder.askPicTitle != null && itemHolder.askPicTitle.getVisibility() == View.VISIBLE) {
                itemHolder.askPicTitle.setTextColor(ContextCompat.getColor(context, R.color.text_main_33));
            }
        }
    }

    /**
     * Reads mContentType straight from the data list at the given data index, which
     * createItemViewHolder and bindItemViewHolder then switch on.
     */
    @Override
    public int getViewType(int position) {
        return items.get(position).mContentType;
    }

    /**
     * A null list counts as zero items.
     */
    @Override
    public int getDataCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * A value of 0 shows a clickable join button, and 1 shows a non-clickable joined state. Any
     * other value leaves the text view as it was inflated.
     */
    private void bindJoinState(final TextView tvJoinState, final String groupId, int joined) {
        switch (joined) {
            case 0:
                tvJoinState.setText("加入");
                tvJoinState.setTextColor(ContextCompat.getColor(context, R.color.forum_favor_red));
                tvJoinState.setCompoundDrawablesWithIntrinsicBounds(null,
                        ContextCompat.getDrawable(context, R.drawable.shequ_ic_qz_jr), null, null);
                tvJoinState.setClickable(true);
                // The join request is sent only after checkLogin passes, but the join analytics
                // event is sent on every tap, logged in or not.
                tvJoinState.setOnClickListener(v -> {
                    if (ForumNavigator.checkLogin(context)) {
                        joinGroup(groupId);
                    }
                    // 统计加入群组
                    Map<String, Object> eventMap = new HashMap<>();
                    eventMap.put("next_flag", 1);
                    eventMap.put("group_id", groupId);
                    eventMap.put("post_type", "社区首页-妈妈们还喜欢逛-加入群组");
                    // Uses AnalyseManager directly with a fixed page name, so this event does not
                    // include tabName and does not go through trackEventWithParams.
                    AnalyseManager.getInstance().onEventWithPage(context, "社区首页-热门-feed流", eventMap);
                });
                break;
            case 1:
                tvJoinState.setText("已加入");
                tvJoinState.setTextColor(ContextCompat.getColor(context, R.color.text_main_99));
                tvJoinState.setCompoundDrawablesWithIntrinsicBounds(null,
                        ContextCompat.getDrawable(context, R.drawable.shequ_ic_qz_yjr), null, null);
                tvJoinState.setClickable(false);
                break;
        }
    }

    /**
     * Ignores the call while a previous join request is still running. A new request shares
     * joinCallback and is handed to the inherited addRequest.
     */
    private void joinGroup(String group_id) {
        if (joinRequest == null || joinRequest.isFinished()) {
            joinRequest = new GroupJoinRequest(group_id);
            joinRequest.setRequestListener(joinCallback);
            addRequest(joinRequest);
        }
    }

    /**
     * Scans every type-5 row and sets mJoined on the first group in each row whose id matches,
     * then refreshes the whole list. A group recommended in several rows is updated in each of
     * them. Nothing is refreshed when the list is empty.
     */
    public void updateGroupJoinState(String groupId, int joined) {
        if (ForumViewHelper.isListNotEmpty(items)) {
            for (int i = 0; i < items.size(); i++) {
                ForumPostData postData = items.get(i);
                if (postData.mContentType == 5
                        && ForumViewHelper.isListNotEmpty(postData.mRecommendGroups)) {
                    for (ForumPostData.Group group : postData.mRecommendGroups) {
                        if (group.mGroupId.equals(groupId)) {
                            group.mJoined = joined;
                            break;
                        }
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * One holder class serves every layout. The constructor looks up every known id, and views
     * missing from the inflated layout stay null. Bind code must touch only fields that exist for
     * the row's type, or null-check them as bindPinTag and applyReadState do.
     */
    public static class ForumPostViewHolder extends RecyclerView.ViewHolder {

        public View leftGroupContainer;
        public View leftUserContainer;
        public View rightGroupContainer;

        public TextView userName;
        public TextView leftGroupName;
        public TextView leftGroupDesc;
        public TextView rightGroupName;
        public TextView tagView;
        public ImageView userAvatar;
        public ImageView leftGroupAvatar;
        public ImageView knowledgeAvatar;

        private View postFoot;
        private TextView commentCount;
        private TextView readCount;

        // 活动专用
        private TextView subjectView;
        private TextView partakeCount;
        private TextView deadlineView;

        // 文本和混贴
        public TextView postTitle;
        public TextView postSummary;
        private PollView pollView; // hold投票view所有场景，不必每次都创建

        // 额外信息
        public TextView extraInfo;

        // Mix专用
        private ImageView postImg;

        private View picContainer;
        private ImageView bigPic;

        // 图片贴专用
        private ImageView fstPic;
        private ImageView midPic;
        private ImageView lastPic;

        // 视频专用
        private ImageView videoPic;
        private TextView videoDuration;
        private LinearLayout videoBody;

        private LinearLayout groupContainer;

        // 我要问用户信息
        public TextView babyTime;
        public TextView answerCount;
        public TextView lastTime;
        private LinearLayout txtBody;
        private LinearLayout mixBody;
        private LinearLayout picBody;

        private FrameLayout picFrame;

        private TextView askMixTitle;
        private TextView askMixSummary;

        private TextView askPicTitle;

        public ImageView answerIcon;

        //推荐关注
        private RecommendFollowingView recommendView;
        private View dividerView;

        //试用
        private TextView trialName;
        private TextView trialFromSource;
        private TextView trialTotalCount;
        private TextView trialApplyCount;
        private ImageView trialProduct;

        /**
         * Resolves all view references once per holder so binding never calls findViewById on the
         * row, except for the child views inflated for type 5.
         */
        public ForumPostViewHolder(View itemView) {
            super(itemView);

            leftGroupContainer = itemView.findViewById(R.id.ll_left_group_container);
            leftUserContainer = itemView.findViewById(R.id.ll_left_user_container);
            rightGroupContainer = itemView.findViewById(R.id.ll_right_group_container);

            userName = (TextView) itemView.findViewById(R.id.tv_user_name);
            leftGroupName = (TextView) itemView.findViewById(R.id.tv_left_group_name);
            leftGroupDesc = (TextView) itemView.findViewById(R.id.tv_left_group_desc);
            rightGroupName = (TextView) itemView.findViewById(R.id.tv_right_group_name);
            tagView = (TextView) itemView.findViewById(R.id.tv_tag);
            userAvatar = (ImageView) itemView.findViewById(R.id.iv_user_avatar);
            leftGroupAvatar = (ImageView) itemView.findViewById(R.id.iv_left_group_avatar);
            knowledgeAvatar = (ImageView) itemView.findViewById(R.id.iv_knowledge_avatar);

            postFoot = itemView.findViewById(R.id.v_post_list_item_foot);
            commentCount = (TextView) itemView.findViewById(R.id.tv_comment_count);
            readCount = (TextView) itemView.findViewById(R.id.tv_read_count);

            subjectView = (TextView) itemView.findViewById(R.id.tv_subject);
            partakeCount = (TextView) itemView.findViewById(R.id.tv_partake_count);
            deadlineView = (TextView) itemView.findViewById(R.id.tv_deadline);

            postTitle = (TextView) itemView.findViewById(R.id.tv_post_title);
            postSummary = (TextView) itemView.findViewById(R.id.tv_post_summary);
            pollView = (PollView) itemView.findViewById(R.id.poll_view);

            extraInfo = (TextView) itemView.findViewById(R.id.tv_extra_info);

            postImg = (ImageView) itemView.findViewById(R.id.iv_post_img);

            picContainer = itemView.findViewById(R.id.ll_pic_container);

            bigPic = (ImageView) itemView.findViewById(R.id.iv_big_pic);

            fstPic = (ImageView) itemView.findViewById(R.id.iv_fst);
            midPic = (ImageView) itemView.findViewById(R.id.iv_mid);
            lastPic = (ImageView) itemView.findViewById(R.id.iv_last);

            videoPic = (ImageView) itemView.findViewById(R.id.iv_video_pic);
            videoDuration = (TextView) itemView.findViewById(R.id.tv_video_duration);
            videoBody = (LinearLayout) itemView.findViewById(R.id.layout_video_body);

            groupContainer = (LinearLayout) itemView.findViewById(R.id.ll_group_container);

            babyTime = (TextView) itemView.findViewById(R.id.tv_baby_time);
            answerCount = (TextView) itemView.findViewById(R.id.tv_answer_count);
            lastTime = (TextView) itemView.findViewById(R.id.tv_last_time);
            txtBody = (LinearLayout) itemView.findViewById(R.id.layout_txt_body);
            mixBody = (LinearLayout) itemView.findViewById(R.id.layout_mix_body);
            picBody = (LinearLayout) itemView.findViewById(R.id.layout_pic_body);

            picFrame = (FrameLayout) itemView.findViewById(R.id.fl_pic_container);
            askMixTitle = (TextView) itemView.findViewById(R.id.tv_post_title_ask_normal_mix);
            askMixSummary = (TextView) itemView.findViewById(R.id.tv_post_summary_ask_normal_mix);
            askPicTitle = (TextView) itemView.findViewById(R.id.tv_post_title_ask_normal_pic);

            answerIcon = (ImageView) itemView.findViewById(R.id.iv_answer_icon);

            recommendView = (RecommendFollowingView) itemView.findViewById(R.id.fl_recommend_container);
            dividerView = itemView.findViewById(R.id.divider_view);

            trialName = (TextView) itemView.findViewById(R.id.tv_forum_trial_name);
            trialFromSource = (TextView) itemView.findViewById(R.id.tv_forum_trial_from_source);
            trialTotalCount = (TextView) itemView.findViewById(R.id.tv_forum_trial_total_count);
            trialApplyCount = (TextView) itemView.findViewById(R.id.tv_forum_trial_apply_count);
            trialProduct = (ImageView) itemView.findViewById(R.id.iv_forum_trial_product);
        }
    }
}
