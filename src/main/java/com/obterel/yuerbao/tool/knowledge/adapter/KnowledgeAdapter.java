/*
 * Renders a knowledge detail page as RecyclerView rows: section titles, user experience posts with
 * avatar, text cut to six lines, an image strip and like or reply controls, an empty prompt, a
 * look-more counter, three kinds of guess-you-like cards, wiki recommendation cards and plain
 * spacer rows. Each item reports an integer UI type. createItemViewHolder picks the layout from
 * that type, and bindItemViewHolder casts the item at the same position to the model class paired
 * with it, so each type number and its model class must stay matched. Like and unlike callbacks
 * update the matching bean's counters and status, then refresh that row by index, adding one when
 * the base adapter has a header. Clicks open router or URL targets, start the experience detail
 * screen, or go to the registered ExpActionListener, and most of them log an analytics event.
 */
package com.obterel.yuerbao.tool.knowledge.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minebex.android.hbrouter.HBRouter;
import com.obterel.yuerbao.account.AccountManager;
import com.obterel.yuerbao.hybrid.UrlRouter;
import com.obterel.yuerbao.tool.ToolResources;
import com.obterel.yuerbao.tool.exp.ToolExpDetailActivity;
import com.obterel.yuerbao.tool.knowledge.model.CountItem;
import com.obterel.yuerbao.tool.knowledge.model.FeedAudio;
import com.obterel.yuerbao.tool.knowledge.model.PostListItem;
import com.obterel.yuerbao.tool.knowledge.model.StatItem;
import com.obterel.yuerbao.tool.knowledge.model.TitleItem;
import com.obterel.yuerbao.tool.knowledge.model.ToolCommonUser;
import com.obterel.yuerbao.tool.knowledge.model.ToolKnowledgeCommentBean;
import com.obterel.yuerbao.tool.knowledge.model.UiTyped;
import com.obterel.yuerbao.tool.knowledge.model.WikiGroupItem;
import com.obterel.yuerbao.tool.knowledge.model.WikiItem;
import com.obterel.yuerbao.tool.knowledge.widget.KnowledgeCommentView;
import com.obterel.yuerbao.tool.utils.ToolUtils;
import com.obterel.yuerbao.utils.ViewHelper;
import com.valsaro.android.analyse.AnalyseManager;
import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 知识详情adapter
 */

public class KnowledgeAdapter extends LoadMoreRecyclerAdapter<UiTyped> {
    /**
     * Gap in pixels between neighbouring thumbnails in a post's image strip.
     */
    private int padding = ScreenUtils.dpToPx(3);
    /**
     * Receives empty-row and look-more clicks. It may be null, and the click handlers check for
     * that before calling it.
     */
    private ExpActionListener listener;
    /**
     * Side of each square thumbnail: screen width minus 24dp and two gaps, split three ways so
     * that three images and two gaps fill a row. For example, on a 1080px screen where 24dp is
     * 72px and the gap is 9px, the side is (1080 - 72 - 18) / 3 = 330px.
     */
    private int imageSize = (ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(24) - padding * 2) / 3;


    /**
     * Hands a null second argument to the base adapter; the items list and context used below come
     * from that base class.
     */
    public KnowledgeAdapter(Context context) {
        super(context, null);
    }

    /**
     * Maps each UI type to a layout and holder. Types 5, 6 and 7 share one recommendation layout,
     * and the bind step shows or hides its parts for each type. Any other type gets a bare View,
     * which the default bind branch sizes and colours as a spacer.
     */
    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case 1:
                holder = new TitleHolder(LayoutInflater.from(parent.getContext())
                        .inflate(ToolResources.LayoutRes.forum_item_knowledge_title, parent, false));
                break;
            case 2:
                holder = new CommentHolder(LayoutInflater.from(parent.getContext())
                        .inflate(ToolResources.LayoutRes.tool_item_knowledge_list, parent, false));
                break;
            case 3:
                holder = new EmptyHolder(LayoutInflater.from(parent.getContext())
                        .inflate(ToolResources.LayoutRes.forum_item_knowledge_empty, parent, false));
                break;
            case 4:
                holder = new LookMoreHolder(LayoutInflater.from(parent.getContext())
                        .inflate(ToolResources.LayoutRes.forum_item_knowledge_look_more, parent, false));
                break;
            case 5:
            case 6:
            case 7:
                holder = new RecommendHolder(LayoutInflater.from(parent.getContext())
                        .inflate(ToolResources.LayoutRes.forum_item_knowledge_recommend, parent, false));
                break;
            case 11:
                holder = new WikiRecommendHolder(LayoutInflater.from(parent.getContext())
                        .inflate(ToolResources.LayoutRes.forum_item_knowledge_recommend_wiki, parent, false));
                break;

            default:
                // The empty anonymous holder only wraps a plain View; its layout params are set
                // later when the row binds.
                holder = new RecyclerView.ViewHolder(new View(context)) {
                };
        }
        return holder;
    }

    /**
     * Holders are recycled, so every branch sets visibility, text, images and listeners again each
     * time it binds, and does not rely on what an earlier bind left. The type is read from the
     * item, the same value createItemViewHolder received.
     */
    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        int viewType = getViewType(position);
        switch (viewType) {
            case 1:
                // The title item's level field is passed straight to the icon as a drawable
                // resource id.
                TitleItem titleItem = (TitleItem) items.get(position);
                TitleHolder titleHolder = (TitleHolder) holder;
                titleHolder.titleView.setText(titleItem.text);
                titleHolder.iconView.setImageResource(titleItem.level);
                break;
            case 2:
                final ToolKnowledgeCommentBean bean = (ToolKnowledgeCommentBean) items.get(position);
                CommentHolder commentHolder = (CommentHolder) holder;
                final ToolCommonUser user = bean.mUser;
                // Both branches set the avatar, name and container click listener, so a recycled
                // row keeps none of a previous user's data or click target.
                if (user != null) {
                    ImageLoader.with(context).load(user.mAvatar).dontAnimate().avatarPlaceholder().into(commentHolder.avatarView);
                    ToolUtils.showText(user.mNickName, commentHolder.userNameView);
                    commentHolder.userInfoContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the user's home page through the router, with the uid in the
                            // query string, then logs the click with that uid as a parameter.
                            HBRouter.open(context, "yuerbao://yb/user/main?user_id=" + user.mUid);
                            // 昵称与头像点击统计
                            Map<String, String> map = new HashMap<>();
                            map.put("uid", user.mUid);
                            trackEventWithParams(position, "知识详情页_经验_用户昵称与头像", map);
                        }
                    });
                } else {
                    // With no user, loads an empty path with the avatar placeholder, clears the
                    // name and removes the click listener.
                    ImageLoader.with(context).load("").dontAnimate().avatarPlaceholder().into(commentHolder.avatarView);
                    commentHolder.userNameView.setText(null);
                    commentHolder.userInfoContainer.setOnClickListener(null);
                }
                ToolUtils.showText(bean.mLifeCycleAt, commentHolder.babyTimeView);
                ViewHelper.setTextOrHide(commentHolder.createAtView, bean.mCreatedAt);
                // Lifts the line limit before setting the text so that the layout holds every
                // line; the delayed check below then decides how many lines to keep.
                commentHolder.contentView.setMaxLines(Integer.MAX_VALUE);
                commentHolder.contentView.setText(bean.mContent);
                //展示完整的文本，才好展示ellipse
                commentHolder.contentView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Layout layout = commentHolder.contentView.getLayout();
                        if (layout != null) {
                            int lineCount = layout.getLineCount();
                            if (lineCount >= 6) {
                                commentHolder.contentView.setMaxLines(6);
                                commentHolder.contentView.setEllipsize(TextUtils.TruncateAt.END);
                                commentHolder.expandCollapseView.setVisibility(View.VISIBLE);
                            } else {
                                commentHolder.contentView.setMaxLines(lineCount);
                                commentHolder.contentView.setEllipsize(null);
                                commentHolder.expandCollapseView.setVisibility(View.GONE);
                            }
                        }
                    }
                }, 100);

                // Hot posts show the optimum badge; all others hide it, so a recycled row does not
                // keep it.
                if (bean.isHot()) {
                    commentHolder.optimalIconView.setVisibility(View.VISIBLE);
                    commentHolder.optimalIconView.setImageResource(ToolResources.Drawable2.forum_knowledege_img_optimum);
                } else {
                    commentHolder.optimalIconView.setVisibility(View.GONE);
                }
                // A post with no images, or a null list, collapses the whole image strip.
                if (CollectionUtils.isEmpty(bean.mImgs)) {
                    commentHolder.imageContainer.setVisibility(View.GONE);
                } else {
                    //重置
                    commentHolder.imageContainer.removeAllViews();
                    // The cast requires the container's parent to be a LinearLayout. The strip is
                    // made one thumbnail tall.
                    ViewGroup.LayoutParams containerLayoutParams = commentHolder.imageContainer.getLayoutParams();
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) containerLayoutParams;
                    lp.height = imageSize;
                    commentHolder.imageContainer.setLayoutParams(lp);
                    commentHolder.imageContainer.setVisibility(View.VISIBLE);
                    final List<String> imgs = bean.mImgs;
                    // Thumbnails are stacked in the FrameLayout and placed by left margin (size +
                    // gap) * i. With a 330px side and a 9px gap the offsets are 0, 339 and 678,
                    // and a fourth image would start at 1017.
                    for (int i = 0, length = imgs.size(); i < length; i++) {
                        ImageView iv = new ImageView(context);
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(imageSize, imageSize);
                        layoutParams.leftMargin = (imageSize + padding) * i;
                        iv.setLayoutParams(layoutParams);
                        commentHolder.imageContainer.addView(iv);
                        ImageLoader.with(context).load(imgs.get(i)).imagePlaceholder().into(iv);
                    }
                    // With more than three images, a label showing the total count with a suffix
                    // is overlaid 4dp in from the bottom-right corner. Five images give "5图".
                    if (imgs.size() > 3) {
                        TextView morePicText = (TextView) LayoutInflater.from(context).inflate(ToolResources.LayoutRes.forum_knowledege_more_pic_hint, null);
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                        layoutParams.bottomMargin = layoutParams.rightMargin = ScreenUtils.dpToPx(4);
                        morePicText.setText(imgs.size() + "图");
                        commentHolder.imageContainer.addView(morePicText, layoutParams);
                    }
                }
                //评论点赞
                commentHolder.commentView.bind(bean.mCommentId, bean.hasPraised(), bean.mLikeCountInt, bean.mChildCountInt, bean.mLikeCount, bean.mChildCount);
                // Like and unlike events go to likeComment or unlikeComment, which find this bean
                // by id, change its counters and status, and rebind the row.
                commentHolder.commentView.setLikeListener(new KnowledgeCommentView.OnLikeListener() {
                    @Override
                    public void onLiked(String commentId) {
                        likeComment(commentId);
                    }

                    @Override
                    public void onUnliked(String commentId) {
                        unlikeComment(commentId);
                    }
                });
                //赞点击
                commentHolder.commentView.setExtraLikeListener(v ->
                        AnalyseManager.getInstance().onEventWithPage(context, "育儿宝_知识详情页_经验_点赞点击", null));
                //评论点击
                commentHolder.commentView.setReplyClickListener(v -> {
                    // Replying opens the experience detail with its comment view shown. The
                    // whole-row click below opens the same screen without it.
                    AnalyseManager.getInstance().onEventWithPage(context, "育儿宝_知识详情页_经验_评论点击", null);
                    openExperienceDetail(bean, true);
                });

                commentHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyseManager.getInstance().onEventWithPage(context, "育儿宝_知识详情页_经验点击", null);
                        openExperienceDetail(bean, false);
                    }
                });
                break;
            case 3:
                EmptyHolder emptyHolder = (EmptyHolder) holder;
                // The empty prompt shows the signed-in account's avatar. getUserInfo() is
                // dereferenced directly, so user info must be present whenever this row binds.
                ImageLoader.with(context).load(AccountManager.getInstance().getUserInfo().mAvatar)
                        .dontAnimate().centerCrop().into(emptyHolder.avatarView);
                emptyHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener field is read at click time, so a listener set after
                        // binding still receives clicks.
                        if (listener != null) {
                            listener.onEmptyClick();
                        }
                    }
                });
                break;
            case 4:
                LookMoreHolder lookMoreHolder = (LookMoreHolder) holder;
                CountItem countItem = (CountItem) items.get(position);
                // Counts below 10 use the oval background, 10 to 99 the rectangle, and 100 or more
                // show "99+" on the rectangle. For example, 7, 42 and 150 show "7", "42" and
                // "99+".
                if (countItem.count < 10) {
                    lookMoreHolder.countView.setText(String.valueOf(countItem.count));
                    lookMoreHolder.countView.setBackgroundResource(ToolResources.Drawable2.forum_knowledge_look_more_bg_oval);
                } else if (countItem.count < 100) {
                    lookMoreHolder.countView.setText(String.valueOf(countItem.count));
                    lookMoreHolder.countView.setBackgroundResource(ToolResources.Drawable2.forum_knowledge_look_more_bg_rect);
                } else {
                    lookMoreHolder.countView.setText("99+");
                    lookMoreHolder.countView.setBackgroundResource(ToolResources.Drawable2.forum_knowledge_look_more_bg_rect);
                }
                lookMoreHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyseManager.getInstance().onEventWithPage(context, "育儿宝_知识详情页_查看更多经验点击", null);
                        if (listener != null) {
                            listener.onLookMoreClick();
                        }
                    }
                });
                break;
            case 5:
                // Audio card: the user block is hidden. The subject and the hint both open the
                // content target, and the title opens a separate title target; each logs its own
                // event.
                final RecommendHolder audioHolder = (RecommendHolder) holder;
                final FeedAudio audio = (FeedAudio) items.get(position);
                audioHolder.userInfoContainer.setVisibility(View.GONE);
                View.OnClickListener audioAction = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyseManager.getInstance().onEventWithPage(context, " 育儿宝_知识详情页_猜你喜欢_一分钟听育儿内容点击", null);
                        UrlRouter.openUrl(audio.mContentTarget, context);
                    }
                };
                audioHolder.subjectView.setText(audio.mAudioContent);
                ViewHelper.setTextOrHide(audioHolder.contentView, audio.mAudioHint);
                audioHolder.subjectView.setOnClickListener(audioAction);
                audioHolder.contentView.setOnClickListener(audioAction);
                audioHolder.titleView.setText(audio.mTitle);
                audioHolder.titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyseManager.getInstance().onEventWithPage(context, "育儿宝_知识详情页_猜你喜欢_一分钟听育儿标签点击", null);
                        UrlRouter.openUrl(audio.mTitleTarget, context);
                    }
                });
                break;
            case 6:
                final RecommendHolder wikiHolder = (RecommendHolder) holder;
                // Wiki group card: only the first wiki's subject is shown, so the wikis list must
                // hold at least one entry. The user block and content line are hidden.
                final WikiGroupItem groupItem = (WikiGroupItem) items.get(position);
                wikiHolder.userInfoContainer.setVisibility(View.GONE);
                wikiHolder.contentView.setVisibility(View.GONE);
                View.OnClickListener wikiAction = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyseManager.getInstance().onEventWithPage(context, "育儿宝_知识详情页_猜你喜欢_孕育知识内容点击", null);
                        UrlRouter.openUrl(groupItem.contentTargetUrl, context);
                    }
                };
                wikiHolder.subjectView.setText(groupItem.wikis.get(0).subject);
                wikiHolder.subjectView.setOnClickListener(wikiAction);
                wikiHolder.titleView.setText(groupItem.topTitle);
                wikiHolder.titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyseManager.getInstance().onEventWithPage(context, "育儿宝_知识详情页_猜你喜欢_孕育知识标签点击", null);
                        UrlRouter.openUrl(groupItem.titleTargetUrl, context);
                    }
                });
                break;
            case 7:
                final RecommendHolder askHolder = (RecommendHolder) holder;
                // Q&A card: uses the first post only, so posts must hold at least one entry. Its
                // subject, avatar and description all open the content URL, and the title opens
                // the title URL.
                final PostListItem postListItem = (PostListItem) items.get(position);
                askHolder.userInfoContainer.setVisibility(View.VISIBLE);
                askHolder.contentView.setVisibility(View.GONE);
                final PostListItem.PostItem postItem = postListItem.posts.get(0);

                View.OnClickListener postAction = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyseManager.getInstance().onEventWithPage(context, "育儿宝_知识详情页_猜你喜欢_孕育问答内容点击", null);
                        UrlRouter.openUrl(postListItem.contentTargetUrl, context);
                    }
                };

                askHolder.subjectView.setText(postItem.subject);
                ImageLoader.with(context).load(postItem.avatar)
                        .centerCrop().avatarPlaceholder().dontAnimate().into(askHolder.avatarView);
                askHolder.askHintView.setText(postItem.desc);
                askHolder.subjectView.setOnClickListener(postAction);
                askHolder.avatarView.setOnClickListener(postAction);
                askHolder.askHintView.setOnClickListener(postAction);

                askHolder.titleView.setText(postListItem.topTitle);
                askHolder.titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyseManager.getInstance().onEventWithPage(context, "育儿宝_知识详情页_猜你喜欢_孕育问答标签点击", null);
                        UrlRouter.openUrl(postListItem.titleTargetUrl, context);
                    }
                });
                break;
            case 11:
                WikiRecommendHolder recomWiki = (WikiRecommendHolder) holder;
                final WikiItem wiki = (WikiItem) items.get(position);
                // Audio wikis get an "音频 | " prefix on the subject and a visible play icon; other
                // wikis show the bare subject with the icon hidden.
                if (wiki.audio) {
                    recomWiki.titleView.setText("音频 | " + wiki.subject);
                } else {
                    recomWiki.titleView.setText(wiki.subject);
                }
                ImageLoader.with(context).load(wiki.imageUrl).centerCrop().imagePlaceholder().into(recomWiki.iconView);
                recomWiki.readCountView.setText(wiki.readCount);
                recomWiki.commentCountView.setText(wiki.commentCount);
                recomWiki.playIconView.setVisibility(wiki.audio ? View.VISIBLE : View.GONE);
                recomWiki.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Logs the wiki id and a type of "1" for audio or "0" otherwise, then
                        // opens the wiki's target URL.
                        android.support.v4.util.ArrayMap<String, String> params = new android.support.v4.util.ArrayMap<>(2);
                        params.put("wiki_id", Integer.toString(wiki.wikiId));
                        params.put("type", wiki.audio ? "1" : "0");
                        AnalyseManager.getInstance().onEventWithPage(context, "育儿宝_知识详情_猜你喜欢点击", params);
                        UrlRouter.openUrl(wiki.targetUrl, context);
                    }
                });
                break;
            default:
                // Spacer rows reuse StatItem fields: type becomes the height in pixels, extra
                // becomes both side margins, and count becomes the background colour. For example,
                // type 20 and extra 16 give a 20px band inset 16px on each side.
                StatItem item = (StatItem) items.get(position);
                RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, item.type);

                layoutParams.leftMargin = item.extra;
                layoutParams.rightMargin = item.extra;
                holder.itemView.setBackgroundColor(item.count);
                holder.itemView.setLayoutParams(layoutParams);
                break;
        }
    }

    /**
     * The item's own getUIType drives both holder creation and binding for that position.
     */
    @Override
    public int getViewType(int position) {
        return items.get(position).getUIType();
    }

    /**
     * Counts every item in the list, including title, spacer and recommendation rows.
     */
    @Override
    public int getDataCount() {
        return items.size();
    }

    /**
     * Starts the experience detail screen with the comment id, a flag marking the wiki page as the
     * source, and whether to open with the comment view showing.
     */
    private void openExperienceDetail(ToolKnowledgeCommentBean bean, boolean needShowCommentView) {
        Intent intent = new Intent(context, ToolExpDetailActivity.class);
        intent.putExtra("comment_id", bean.mCommentId);
        intent.putExtra("key_is_come_from_wiki", true);
        intent.putExtra("need_show_comment_view", needShowCommentView);
        context.startActivity(intent);
    }


    /**
     * 赞评论
     */
    public void likeComment(String commentId) {
        // Bumps the count when the text count is non-empty and all digits, or when the numeric
        // count is 0. For example, "12"/12 becomes "13"/13, and any text with a numeric count of 0
        // becomes "1"/1. Other text with a non-zero count is left as it is. The status becomes
        // liked either way.
        ToolKnowledgeCommentBean bean = findCommentBean(commentId);
        if (bean != null) {
            boolean a = !TextUtils.isEmpty(bean.mLikeCount) && TextUtils.isDigitsOnly(bean.mLikeCount);
            boolean b = bean.mLikeCountInt == 0;
            if (a || b) {
                bean.mLikeCount = String.valueOf(++bean.mLikeCountInt);
            }
            bean.mLikeStatus = 1;
            // mPos is an index into items set by findCommentBean; one is added when the base
            // adapter has a header, so the notified position matches the row on screen.
            notifyItemChanged(bean.mPos + (hasHeader() ? 1 : 0));
        }
    }

    /**
     * 取消赞评论
     */
    public void unlikeComment(String commentId) {
        // Lowers the count only when the text count is all digits and the numeric count is above
        // 0. For example, "13"/13 becomes "12"/12, while a count of 0 stays 0. The status becomes
        // not liked either way.
        ToolKnowledgeCommentBean bean = findCommentBean(commentId);
        if (bean != null) {
            boolean a = !TextUtils.isEmpty(bean.mLikeCount) && TextUtils.isDigitsOnly(bean.mLikeCount);
            boolean b = bean.mLikeCountInt > 0;
            if (a && b) {
                bean.mLikeCount = String.valueOf(--bean.mLikeCountInt);
            }
            bean.mLikeStatus = 0;
            notifyItemChanged(bean.mPos + (hasHeader() ? 1 : 0));
        }
    }

    /**
     * Scans only type-2 rows and returns the first bean whose comment id matches. It stores that
     * bean's index in mPos so the caller can notify the right row. It returns null when items is
     * empty or null, or when no id matches.
     */
    private ToolKnowledgeCommentBean findCommentBean(String commentId) {
        if (CollectionUtils.isEmpty(items)) {
            return null;
        }
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getUIType() == 2) {
                ToolKnowledgeCommentBean bean = (ToolKnowledgeCommentBean) items.get(i);
                if (TextUtils.equals(bean.mCommentId, commentId)) {
                    bean.mPos = i;
                    return bean;
                }
            }
        }
        return null;
    }

    /**
     * Shared by UI types 5, 6 and 7. Only type 7 fills the avatar and ask hint, and each type sets
     * the user block's visibility.
     */
    private static class RecommendHolder extends RecyclerView.ViewHolder {
        private TextView subjectView;
        private TextView contentView;
        private TextView titleView;
        private View userInfoContainer;
        private RoundedImageView avatarView;
        private TextView askHintView;

        public RecommendHolder(View itemView) {
            super(itemView);
            subjectView = (TextView) itemView.findViewById(ToolResources.IdRes.tv_subject);
            contentView = (TextView) itemView.findViewById(ToolResources.IdRes.tv_content);
            titleView = (TextView) itemView.findViewById(ToolResources.IdRes.tv_title);
            userInfoContainer = itemView.findViewById(ToolResources.IdRes.ll_user_info_container);
            avatarView = (RoundedImageView) itemView.findViewById(ToolResources.IdRes.iv_user_avatar);
            askHintView = (TextView) itemView.findViewById(ToolResources.IdRes.tv_ask_hint);
        }
    }


    /**
     * Holds the views of a type-11 wiki recommendation card: title, cover image, play icon, read
     * count and comment count.
     */
    private static class WikiRecommendHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private ImageView iconView;
        private ImageView playIconView;
        private TextView readCountView;
        private TextView commentCountView;

        public WikiRecommendHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(ToolResources.IdRes.tv_recom_wiki_title);
            iconView = (ImageView) itemView.findViewById(ToolResources.IdRes.iv_recom_wiki_img);
            playIconView = (ImageView) itemView.findViewById(ToolResources.IdRes.iv_recom_wiki_play_icon);
            readCountView = (TextView) itemView.findViewById(ToolResources.IdRes.tv_recom_wiki_read_count);
            commentCountView = (TextView) itemView.findViewById(ToolResources.IdRes.tv_recom_wiki_comment_count);
        }
    }


    /**
     * Holds the avatar of the type-3 empty prompt row.
     */
    private static class EmptyHolder extends RecyclerView.ViewHolder {
        RoundedImageView avatarView;

        public EmptyHolder(View itemView) {
            super(itemView);
            avatarView = (RoundedImageView) itemView.findViewById(ToolResources.IdRes.iv_user_avatar);
        }
    }

    /**
     * Holds the count badge of the type-4 look-more row.
     */
    private static class LookMoreHolder extends RecyclerView.ViewHolder {
        private TextView countView;

        public LookMoreHolder(View itemView) {
            super(itemView);
            countView = (TextView) itemView.findViewById(ToolResources.IdRes.tv_count);
        }
    }

    /**
     * Holds the icon and text of a type-1 section title row.
     */
    private static class TitleHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView titleView;

        public TitleHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(ToolResources.IdRes.iv_icon);
            titleView = (TextView) itemView.findViewById(ToolResources.IdRes.tv_title);
        }
    }

    /**
     * Holds the views of a type-2 experience post. This adapter only toggles the visibility of
     * expandCollapseView and sets no click listener on it.
     */
    private static class CommentHolder extends RecyclerView.ViewHolder {
        private ImageView avatarView;
        private ImageView optimalIconView;
        private TextView userNameView;
        private TextView babyTimeView;
        private TextView contentView;
        private View expandCollapseView;
        private FrameLayout imageContainer;
        private KnowledgeCommentView commentView;
        private View userInfoContainer;
        private TextView createAtView;

        private CommentHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(ToolResources.IdRes.iv_avatar);
            optimalIconView = (ImageView) itemView.findViewById(ToolResources.IdRes.iv_optimal_icon);
            userNameView = (TextView) itemView.findViewById(ToolResources.IdRes.tv_user_name);
            babyTimeView = (TextView) itemView.findViewById(ToolResources.IdRes.tv_baby_time);
            userInfoContainer = itemView.findViewById(ToolResources.IdRes.ll_user_info_container);
            contentView = (TextView) itemView.findViewById(ToolResources.IdRes.tv_content);
            expandCollapseView = itemView.findViewById(ToolResources.IdRes.tv_expand_collapse);
            imageContainer = (FrameLayout) itemView.findViewById(ToolResources.IdRes.fl_iv_container);
            commentView = (KnowledgeCommentView) itemView.findViewById(ToolResources.IdRes.comment_view);
            createAtView = (TextView) itemView.findViewById(ToolResources.IdRes.tv_create_at);
        }
    }

    /**
     * Callbacks for the empty prompt row and the look-more row. A look-more click logs its
     * analytics event before this is called.
     */
    public interface ExpActionListener {
        void onEmptyClick();

        void onLookMoreClick();
    }

    /**
     * Replaces the listener at any time; rows already bound read the field when clicked, so they
     * use the new listener.
     */
    public void setListener(ExpActionListener listener) {
        this.listener = listener;
    }
}
