/*
 * Renders the comment list of a forum post detail screen in a RecyclerView, using three row kinds:
 * comment rows, divider rows (TextInfo) for question posts, and one placeholder row when the list
 * is empty. The items list holds Comment and TextInfo objects. addComment, removeComment and
 * refreshComments edit that list and notify the base adapter. bindItemViewHolder reads flags set
 * through the setters (isQuestion, canAdopt, viewerOwnsQuestion, ownerBadgeInverted) to decide
 * which controls a comment row shows, so a flag changed later only takes effect when rows are
 * bound again. Like and adopt taps send at most one request of each kind at a time through
 * addRequest, and their callbacks find the matching comment in items, update it and refresh its
 * row.
 */
package com.valsaro.minebex.forum.post.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obterel.yuerbao.analy.AnalyseAdapter;
import com.obterel.yuerbao.dialog.YBDialog;
import com.obterel.yuerbao.utils.ViewHelper;
import com.obterel.yuerbao.widget.ninegridview.NineGridImageView;
import com.obterel.yuerbao.widget.ninegridview.NineGridImageViewAdapter;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.valsaro.android.analyse.AnalyseManager;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.net.model.ApiError;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.PreferenceUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.emojifaces.EmojiHelper;
import com.valsaro.minebex.forum.post.activity.CommentActivity;
import com.valsaro.minebex.forum.post.activity.ForumLabelResultActivity;
import com.valsaro.minebex.forum.post.model.Comment;
import com.valsaro.minebex.forum.post.model.ForumCommentListData;
import com.valsaro.minebex.forum.post.model.ForumQuestionAdoptResult;
import com.valsaro.minebex.forum.post.model.TextInfo;
import com.valsaro.minebex.forum.post.request.CommentAdoptRequest;
import com.valsaro.minebex.forum.post.request.CommentLikeRequest;
import com.valsaro.minebex.forum.utils.ForumNavigator;
import com.valsaro.minebex.forum.utils.ForumViewHelper;
import com.valsaro.minebex.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 帖子详情页评论列表 adapter
 */
public class PostDetailAdapter extends AnalyseAdapter<Object> {

    /**
     * Server list data used only by the empty placeholder row, to decide whether the post owner
     * sees clickable tag suggestions or plain empty text. While it is null, the plain text is
     * shown.
     */
    private ForumCommentListData commentListData;

    /**
     * Comments appended through addComment, kept apart from items so refreshComments can find them
     * again and drop them once a server list returns the same ids.
     */
    private List<Comment> commentCache = new ArrayList<>();
    /**
     * Id of the comment whose like request is in flight. likeCallback matches rows against this
     * field, not against anything in the response. One field is enough because requestLikeComment
     * never starts a second like request while one is active.
     */
    private int pendingCommentId;

    /**
     * Kept so ViewHelper.isRequestActive can block a new like request while this one is still
     * running.
     */
    private CommentLikeRequest likeRequest;
    /**
     * Kept so a second adopt tap is ignored while the first adopt request is still running.
     */
    private CommentAdoptRequest adoptRequest;
    /**
     * Together with viewerOwnsQuestion, decides whether unadopted answers show the adopt button
     * and whether divider rows show their summary.
     */
    private boolean canAdopt;
    /**
     * Switches comment rows between the question layout (helpful button, adopt controls) and the
     * ordinary post layout (like icon, floor label). It also makes the callbacks and removeComment
     * keep scanning after the first matching id.
     */
    private boolean isQuestion;
    private CommentActionListener commentActionListener;
    /**
     * Set by the constructor or setViewerOwnsQuestion. Only when it is true can the adopt button
     * and the divider summary appear.
     */
    private boolean viewerOwnsQuestion;
    private OwnerClickListener ownerClickListener;
    private boolean ownerBadgeInverted; // white font in red background, instead of red font in white background
    /**
     * Sent to CommentActivity when "more comments" is tapped. Only setPostId assigns it, so it is
     * 0 until that is called.
     */
    private int postId;

    /**
     * On success, the local state is flipped rather than read from the response. For example, a
     * liked comment with count 5 becomes unliked with count 4.
     */
    private ResultCallback<ApiError> likeCallback = new ResultCallback<ApiError>() {
        @Override
        public void onSuccess(ApiError result) {
            if (result.isSuccess()) {
                //点赞成功更新UI
                int index = 0;
                // index counts every item, including dividers, so it equals the list index. Adding
                // one when there is a header gives the adapter position: with a header and items
                // [divider, A, B], B is refreshed at position 3.
                for (Object item : items) {
                    if (item instanceof Comment) {
                        Comment comment = (Comment) item;
                        if (comment.mCommentId == pendingCommentId) {
                            comment.setLike(!comment.isLike());
                            if (comment.isLike()) {
                                comment.onAddLikeCount();
                            } else {
                                comment.onReduceLikeCount();
                            }
                            int itemIndex = index + (hasHeader()? 1 : 0);
                            notifyItemChanged(itemIndex);
                            // For question posts the loop keeps going, so every item carrying that
                            // id is toggled and refreshed, not only the first.
                            if (!isQuestion) {
                                break;
                            }
                        }
                    }
                    index++;
                }
            } else {
                // On failure the server message is shown and the comment keeps its old like state.
                ToastUtils.showShortToast(result.mMessage);
            }
        }

        // Network errors are dropped silently, so the row simply keeps its previous like state.
        @Override
        public void onError(Exception error) {

        }

        @Override
        public void onFinish() {

        }
    };

    /**
     * Unlike likeCallback, this matches rows by the comment id carried in the result. A null
     * result is ignored without any message.
     */
    private ResultCallback<ForumQuestionAdoptResult> adoptCallback = new ResultCallback<ForumQuestionAdoptResult>() {
        @Override
        public void onSuccess(ForumQuestionAdoptResult result) {
            if (result != null) {
                if (result.isSuccess()) {
                    ToastUtils.showShortToast("己采纳");
                    int index = 0;
                    for (Object item : items) {
                        if (item instanceof Comment) {
                            Comment comment = (Comment) item;
                            if (comment.mCommentId == result.mCommentId) {
                                // Once marked adopted, the next bind of this row shows
                                // acceptedIcon in place of the adopt button.
                                comment.setAdopted();
                                int itemIndex = index + (hasHeader()? 1 : 0);
                                notifyItemChanged(itemIndex);
                                if (!isQuestion) {
                                    break;
                                }
                            }
                        }
                        index++;
                    }

                    // Checked only after a successful adopt. shouldShowAdoptHint sets its
                    // preference in the same call, so the dialog appears on the first success
                    // only.
                    if (shouldShowAdoptHint()) {
                        showAdoptHintDialog();
                    }
                } else {
                    ToastUtils.showShortToast(result.mMessage);
                }
            }
        }

        // Failed adopt requests leave every row as it was and show nothing.
        @Override
        public void onError(Exception error) {

        }

        @Override
        public void onFinish() {

        }
    };

    /**
     * Defaults viewerOwnsQuestion to false, so the adopt button and divider summaries stay hidden
     * until setViewerOwnsQuestion(true) is called.
     */
    public PostDetailAdapter(Activity activity) {
        this(activity, false);
    }

    public PostDetailAdapter(Activity activity, boolean viewerOwnsQuestion) {
        super(activity, null);
        this.viewerOwnsQuestion = viewerOwnsQuestion;
    }

    // viewType: 1 评论, 2 分割线, 其他为空视图
    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // View types come from getViewType: 1 for a Comment, 2 for any other item, 0 for the empty
        // placeholder.
        if (viewType == 1) {
            return new CommentViewHolder(LayoutInflater.from(context).inflate(R.layout.forum_item_post_comment_list, parent, false));
        } else if (viewType == 2) {
            return new AnswerDivideViewHolder(LayoutInflater.from(context).inflate(R.layout.forum_question_post_answer_divide_line, parent, false));
        } else {
            return new EmptyViewHolder(LayoutInflater.from(context).inflate(R.layout.forum_layout_post_detail_empty, parent, false));
        }
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        int viewType = viewHolder.getItemViewType();
        if (viewType == 1) {
            CommentViewHolder holder = (CommentViewHolder) viewHolder;
            // position indexes the items through getItemAt. The click lambdas below capture this
            // value for their tracking events.
            final Comment comment = (Comment) getItemAt(position);

            // Shows the placeholder avatar until the image loads or when it fails.
            ImageLoader.with(context).load(comment.mAvatar).placeholder(R.drawable.shequ_img_avatar).centerCrop().into(holder.avatarView);//设置头像

            if (comment.isTalent) {
                holder.authView.setVisibility(View.VISIBLE);
            } else {
                holder.authView.setVisibility(View.GONE);
            }

            //生命周期
            holder.lifeCycleView.setText(comment.mLifeCycle);
            //设置tag
            final List<ForumViewHelper.TagItem> tagItemList = new ArrayList<>();
            // The owner badge's fill and text colours swap with ownerBadgeInverted, while its
            // stroke stays red either way.
            if (comment.isPostOwner()) {
                ForumViewHelper.TagItem tagItem = new ForumViewHelper.TagItem();
                tagItem.text = "楼主";
                int color = context.getResources().getColor(R.color.bg_red);
                if (ownerBadgeInverted) {
                    tagItem.fillColor = color;
                    tagItem.textColor = Color.WHITE;
                } else {
                    tagItem.fillColor = Color.WHITE;
                    tagItem.textColor = color;
                }
                tagItem.strokeColor = color;
                // Badge taps go to ownerClickListener. With no listener set, the tap does nothing.
                tagItem.clickListener = view -> {
                    if (ownerClickListener != null) {
                        ownerClickListener.onOwnerClick();
                    }
                };
                tagItemList.add(tagItem);
            }
            //热心妈妈标签
            if (comment.isTopUser()) {
                ForumViewHelper.TagItem tagItem = new ForumViewHelper.TagItem();
                // Inflated without a parent, so renderTagLabels receives a detached view to place
                // in iconLayout.
                tagItem.customView = (TextView) LayoutInflater.from(context).inflate(R.layout.layout_rexingmama_tag, null);
                tagItem.clickListener = view -> {
                    //点击标签跳转到热心妈妈
                    trackEvent(position, "问答详情-热心妈妈");
                    // An empty link still records the tracking event but opens nothing.
                    if (!TextUtils.isEmpty(comment.mTopUserUrl)) {
                        ForumNavigator.openHybridUrl(context, comment.mTopUserUrl);
                    }
                };
                tagItemList.add(tagItem);
            }

            // 已有两个标签时，不添加群主标签
            if (tagItemList.size() < 2) {
                if (comment.mIsGroupOwner == 1) {
                    ForumViewHelper.TagItem tagItem = new ForumViewHelper.TagItem();
                    tagItem.text = "群主";
                    // The stroke colour is reused for the text, giving an outlined badge on a
                    // white fill.
                    tagItem.strokeColor = Color.parseColor("#fda43e");
                    tagItem.fillColor = Color.WHITE;
                    tagItem.textColor = tagItem.strokeColor;

                    tagItemList.add(tagItem);
                } else if (comment.mIsGroupViceOwner == 1) {
                    ForumViewHelper.TagItem tagItem = new ForumViewHelper.TagItem();
                    tagItem.text = "副群主";
                    tagItem.strokeColor = Color.parseColor("#89d630");
                    tagItem.fillColor = Color.WHITE;
                    tagItem.textColor = tagItem.strokeColor;

                    tagItemList.add(tagItem);
                }
            }


            ForumViewHelper.renderTagLabels(holder.iconLayout, tagItemList);
            // With no badges the full nickname is set. With any badge it goes through
            // setTruncatedText with a limit of 8.
            if(CollectionUtils.isEmpty(tagItemList)) {
                holder.nickView.setText(comment.mNick);
            } else {
                ForumViewHelper.setTruncatedText(holder.nickView, comment.mNick, 8);
            }

            //帖子详情点击头像
            holder.avatarView.setOnClickListener(v -> {
                ForumNavigator.openUserMain(context, String.valueOf(comment.mUid));
                Map<String, Object> tagsMap = new HashMap<>();
                tagsMap.put("uid", comment.mUid);
                trackEventWithParams(position, getEventNamePrefix() + "评论_用户昵称与头像", tagsMap);
            });

            //帖子详情点击昵称
            holder.nickView.setOnClickListener(v -> {
                ForumNavigator.openUserMain(context, String.valueOf(comment.mUid));
                Map<String, Object> tagsMap = new HashMap<>();
                tagsMap.put("uid", comment.mUid);
                trackEventWithParams(position, getEventNamePrefix() + "评论_用户昵称与头像", tagsMap);
            });

            //comment
            EmojiHelper.setEmojiText(context, comment.mContent, holder.contentView, comment.getExpressionMap());
            holder.updateView.setText(comment.mCreateAt);
            holder.commentCountView.setText(comment.mChildrencount);
            //child comment
            ForumViewHelper.renderComments(holder.childContainer, comment.mChildren, context, commentActionListener);

            // A null or empty child list hides the separator line above the child comments.
            if (comment.mChildren == null || comment.mChildren.isEmpty()) {
                holder.childLine.setVisibility(View.GONE);
            } else {
                holder.childLine.setVisibility(View.VISIBLE);
            }

            //images
            if (CollectionUtils.isEmpty(comment.mImgs)) {
                holder.imagesGrid.setVisibility(View.GONE);
            } else {
                holder.imagesGrid.setVisibility(View.VISIBLE);
                holder.imagesGrid.setImagesData(comment.mImgs);
            }

            // Every optional control is hidden first because holders are recycled. Each branch
            // then shows only what it needs, so a question row never keeps a like icon left over
            // from an ordinary row.
            holder.acceptedIcon.setVisibility(View.GONE);
            holder.acceptView.setVisibility(View.GONE);
            holder.tagIcon.setVisibility(View.GONE);
            holder.floorInfoView.setVisibility(View.GONE);
            holder.likeIcon.setVisibility(View.GONE);
            holder.helpfulCountView.setVisibility(View.GONE);
            holder.helpfulView.setVisibility(View.GONE);

            if (isQuestion) {
                holder.helpfulView.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the like count's space in the layout while the
                // helpful button replaces it.
                holder.likeCountView.setVisibility(View.INVISIBLE);
                // The helpful count needs both a non-empty string and a positive number. A count
                // of "0" stays hidden.
                if (!TextUtils.isEmpty(comment.getLikeCountStr()) && comment.getLikeCountInt() > 0) {
                    holder.helpfulCountView.setText(String.valueOf(comment.getLikeCountStr()));
                    holder.helpfulCountView.setVisibility(View.VISIBLE);
                }
                updateLikeState(holder, comment.isLike());
                holder.helpfulView.setTag(R.id.tag_first, comment);
                holder.helpfulView.setTag(R.id.tag_second, holder);
                // A tap requests the opposite of the current state. The button only changes once
                // likeCallback reports success.
                holder.helpfulView.setOnClickListener(v -> {
                    trackEvent(position, "问答详情-赞同");
                    requestLikeComment(!comment.isLike(), comment.mCommentId);
                });
                if (comment.hasAdopted()) {
                    holder.acceptedIcon.setVisibility(View.VISIBLE);
                } else {
                    // The adopt button appears only on answers not written by the post owner, when
                    // the viewer owns the question and adopting is allowed.
                    if (!comment.isPostOwner() && viewerOwnsQuestion && canAdopt) {
                        holder.acceptView.setVisibility(View.VISIBLE);
                        holder.acceptView.setOnClickListener(v -> {
                            trackEvent(position, "问答详情-感谢");
                            requestAdopt(comment.mCommentId);
                        });
                    }
                }
            } else {
                holder.likeIcon.setVisibility(View.VISIBLE);
                holder.likeCountView.setVisibility(View.VISIBLE);
                // The icon and the count share one action, so a tap on either sends the same event
                // and request.
                holder.likeIcon.setOnClickListener(v -> {
                    HashMap<String, Object> param = new HashMap<>();
                    param.put("pinglun_id", comment.mCommentId);
                    AnalyseManager.getInstance().onEventWithPage(context, "评论点赞_点击", param);

                    requestLikeComment(!comment.isLike(), comment.mCommentId);
                });
                holder.likeCountView.setOnClickListener(v -> {
                    HashMap<String, Object> param = new HashMap<>();
                    param.put("pinglun_id", comment.mCommentId);
                    AnalyseManager.getInstance().onEventWithPage(context, "评论点赞_点击", param);

                    requestLikeComment(!comment.isLike(), comment.mCommentId);
                });
                if (comment.isLike()) {
                    holder.likeIcon.setImageResource(R.drawable.shequ_ic_zs_yizhan);
                } else {
                    holder.likeIcon.setImageResource(R.drawable.shequ_ic_zs_zhan);
                }

                // An empty count string sets "0" but keeps the view invisible, so no number is
                // shown.
                if (!TextUtils.isEmpty(comment.getLikeCountStr())) {
                    holder.likeCountView.setVisibility(View.VISIBLE);
                    holder.likeCountView.setText(comment.getLikeCountStr());
                } else {
                    holder.likeCountView.setText("0");
                    holder.likeCountView.setVisibility(View.INVISIBLE);
                }
                // A legendary comment shows the tag icon instead of its floor label.
                if (comment.mLegendary == Comment.LEGENDERY) {
                    holder.tagIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.floorInfoView.setVisibility(View.VISIBLE);
                    holder.floorInfoView.setText(comment.mFloorInfo);
                    // The two named floor labels are drawn in blue; every other label uses the
                    // standard grey.
                    if ("板凳".equals(comment.mFloorInfo) || "沙发".equals(comment.mFloorInfo)) {
                        holder.floorInfoView.setTextColor(Color.parseColor("#62c6e5"));
                    } else {
                        holder.floorInfoView.setTextColor(context.getResources().getColor(R.color.text_main_99));
                    }
                }
            }

            // A comment linked to other content shows a card with its subject and excerpt that
            // opens the target link.
            if (comment.mCommentRelation != null) {
                holder.relationView.setVisibility(View.VISIBLE);
                holder.relationSubjectView.setText(comment.mCommentRelation.mSubject);
                holder.relationExcerptView.setText(comment.mCommentRelation.mExcerpt);
                holder.relationView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ForumNavigator.openHybridUrl(context, comment.mCommentRelation.mTargetUrl);
                    }
                });
            } else {
                holder.relationView.setVisibility(View.GONE);
            }

            // Shows a "more N comments" link. It opens CommentActivity with the comment id, floor,
            // postId and floor text. The cast to Activity relies on the context passed to the
            // constructor.
            if (comment.mOpenNewTab == Comment.OPEN_NEW_TAB) {
                holder.moreView.setVisibility(View.VISIBLE);
                holder.moreView.setText(String.format("更多%s条评论", comment.mChildcountMore));
                holder.moreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, CommentActivity.class);
                        intent.putExtra("comment_id", comment.mCommentId);
                        intent.putExtra("floor", comment.mFloor);
                        intent.putExtra("post_id", postId);
                        intent.putExtra("floor_text", comment.mFloorInfo);
                        ForumNavigator.startActivity((Activity) context, intent);
                        trackEvent(position, "帖子详情页_楼中楼_更多评论");
                    }
                });
            } else {
                holder.moreView.setVisibility(View.GONE);
            }
        } else if (viewType == 2) {
            AnswerDivideViewHolder holder = (AnswerDivideViewHolder) viewHolder;
            // Any item whose view type is 2 must be a TextInfo, or this cast fails.
            TextInfo item = (TextInfo) getItemAt(position);

            //只有问题才会有特殊的两个提示
            holder.tagNameView.setText(item.getTitle());
            // The title always shows. The summary shows only to the question's owner while
            // adopting is allowed.
            if (canAdopt && viewerOwnsQuestion) {
                holder.tagDescView.setVisibility(View.VISIBLE);
                holder.tagDescView.setText(item.getSummary());
            } else {
                holder.tagDescView.setVisibility(View.GONE);
            }

            // Count 2 marks the "all answers" divider that addComment creates. Any other value,
            // such as 1 for the hot-answer divider in updateDividerItems, gets the other icon.
            if (item.getCount() == 2) {
                holder.tagNameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.social_ic_funflat_all_answer, 0, 0, 0);
            } else {
                holder.tagNameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.social_ic_funflat_answer, 0, 0, 0);
            }
        } else {
            EmptyViewHolder holder = (EmptyViewHolder) viewHolder;
            // Tag suggestions need all four: loaded data, the post owner flag from that data, a
            // question post and a non-empty tag list. Otherwise the plain empty message is shown.
            if (commentListData != null && commentListData.isPostOwer() && isQuestion && !CollectionUtils.isEmpty(commentListData.mTagList)) {
                // A holder that already has tag views skips the whole block, so the tags are built
                // once per holder and taps never add duplicates.
                if (holder.tagContainer.getChildCount() <= 0) { //只需要初始化view一次
                    holder.emptyQuestionView.setVisibility(View.VISIBLE);
                    holder.emptyTextView.setVisibility(View.GONE);
                    for (ForumCommentListData.CommentTag commentTag : commentListData.mTagList) {
                        TextView tempTextView = new TextView(context);
                        tempTextView.setText(commentTag.tagName);
                        tempTextView.setBackgroundResource(R.drawable.forum_common_round_corner_rectangle);
                        tempTextView.setTextColor(context.getResources().getColor(R.color.forum_bg_red_ff4965));
                        tempTextView.setGravity(Gravity.CENTER);
                        tempTextView.setTextSize(11);
                        // Padding is in raw pixels, while the side margins below are converted
                        // from 6dp.
                        tempTextView.setPadding(20, 12, 20, 12);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins(AndroidUtils.dp2px(context, 6.0F), 0, AndroidUtils.dp2px(context, 6.0F), 0);
                        tempTextView.setLayoutParams(params);
                        tempTextView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A tag without a name ignores taps, sending neither an event nor
                                // opening the label search.
                                if(!TextUtils.isEmpty(commentTag.tagName)) {
                                    HashMap<String, Object> params = new HashMap<>();
                                    params.put("tag_name", commentTag.tagName);
                                    AnalyseManager.getInstance().onEventWithPage(context, "问答详情-底部标签", params);
                                    ForumLabelResultActivity.start(context, commentTag.tagId, commentTag.tagName, 0);
                                }
                            }
                        });
                        holder.tagContainer.addView(tempTextView);
                    }
                }
            } else {
                holder.emptyQuestionView.setVisibility(View.GONE);
                holder.emptyTextView.setVisibility(View.VISIBLE);
                if (isQuestion) {
                    holder.emptyTextView.setText(R.string.string_ask_detail_empty_subtitle);
                } else {
                    holder.emptyTextView.setText(R.string.string_post_detail_empty_subtitle);
                }
            }
        }
    }

    /**
     * Ignored while a like request is active, so fast repeated taps send one request.
     * pendingCommentId is set first so the callback updates this comment.
     */
    private void requestLikeComment(boolean like, int commentId) {
        //请求网络处理点赞
        if (!ViewHelper.isRequestActive(likeRequest)) {
            pendingCommentId = commentId;
            likeRequest = new CommentLikeRequest(commentId, like);
            likeRequest.setCallback(likeCallback);
            addRequest(likeRequest);
        }
    }

    /**
     * Appends a new comment to both commentCache and items. For a question, an empty list first
     * gets an "all answers" divider (count 2), giving [divider, comment].
     */
    public void addComment(Comment comment) {
        commentCache.add(comment);
        if (items.isEmpty()) {
            if (isQuestion) {
                TextInfo topAnswer = new TextInfo("全部回答", 2, null);
                items.add(topAnswer);
            }
            items.add(comment);
            // A full refresh is used because the single placeholder row turns into one or two real
            // rows.
            notifyDataSetChanged();
        } else {
            // If the list ends with a hot answer, the divider is added first so the new answer
            // lands in the all-answers section. For example, [hotDivider, hotA] becomes
            // [hotDivider, hotA, allDivider, new].
            if (isQuestion) {
                Object lastItem = items.get(items.size() - 1);
                if (lastItem instanceof Comment && ((Comment) lastItem).isHotAnswer()) {
                    TextInfo topAnswer = new TextInfo("全部回答", 2, null);
                    addItem(topAnswer);
                }
            }
            addItem(comment);
        }
    }

    /**
     * Removes locally added comments whose id appears in the given server list, taking them out of
     * both items and commentCache. It adds nothing, and an empty list changes nothing.
     */
    public void refreshComments(List<Comment> comments) {
        Iterator<Comment> iterator = commentCache.iterator();
        while (iterator.hasNext()) {
            Comment comment = iterator.next();
            for (Comment cmt : comments) {
                if (cmt.mCommentId == comment.mCommentId) {
                    removeItem(comment);
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Stores the list data and rebinds every row, so the empty placeholder rereads the owner flag
     * and tags.
     */
    public void setCommentListData(ForumCommentListData commentListData, int postId) {
        this.commentListData = commentListData;
        notifyDataSetChanged();
    }

    public void setPostId(int postId) {
        this.postId = postId;
    }

    public void setViewerOwnsQuestion(boolean viewerOwnsQuestion) {
        this.viewerOwnsQuestion = viewerOwnsQuestion;
    }

    /**
     * Only one adopt request runs at a time, and later taps are ignored until it ends. The id is
     * sent as a string.
     */
    private void requestAdopt(int commentId) {
        if (!ViewHelper.isRequestActive(adoptRequest)) {
            adoptRequest = new CommentAdoptRequest(String.valueOf(commentId));
            adoptRequest.setCallback(adoptCallback);
            addRequest(adoptRequest);
        }
    }

    private void showAdoptHintDialog() {
        new YBDialog.Builder(context)
                .setTitle("小提示")
                .setIconRes(R.drawable.shequ_img_grow_popup_bear)
                .setMessage(R.string.adpot_answer_hint)
                .setPositiveText(R.string.i_know)
                .show();
    }

    /**
     * Reads the preference flag and sets it in the same call, so it returns true only the first
     * time. Calling it uses up the hint even if no dialog follows.
     */
    private boolean shouldShowAdoptHint() {
        boolean result = false;
        if (!PreferenceUtils.getBooleanOrDefault(context, "forum_answer_post_had_show_adpot_hint_dialog", false)) {
            result = true;
            PreferenceUtils.putBoolean(context, "forum_answer_post_had_show_adpot_hint_dialog", true);
        }
        return result;
    }

    /**
     * An empty list yields type 0, the placeholder. Otherwise, any item that is not a Comment is
     * treated as a divider.
     */
    @Override
    public int getViewType(int position) {
        if (CollectionUtils.isEmpty(items)) {
            return 0;
        }
        return items.get(position) instanceof Comment ? 1 : 2;
    }

    /**
     * Never returns 0, so an empty list still has one row for the placeholder.
     */
    @Override
    public int getDataCount() {
        return items.size() > 0 ? items.size() : 1;
    }

    /**
     * Removes a top-level comment with the id, or removes a child with that id from its parent and
     * lowers the parent's child count. index tracks the adapter position, starting after the
     * header if there is one.
     */
    public void removeComment(int commentId) {
        int index = hasHeader() ? 1 : 0;
        Iterator<Object> iterator = items.iterator();
        while (iterator.hasNext()) {
            Object obj = iterator.next();
            if (obj instanceof Comment) {
                Comment comment = (Comment) obj;
                if (comment.mCommentId == commentId) {
                    iterator.remove();
                    notifyItemRemoved(index);
                    // After a removal, index-- and the index++ at the loop end leave index
                    // unchanged, because the next item has shifted into this position. With a
                    // header and [A, B, C], removing B notifies position 2, and C is then checked
                    // at 2.
                    index--;
                    if (!isQuestion) {
                        break;
                    }
                } else if (comment.mChildren != null) {
                    Iterator<Comment> it = comment.mChildren.iterator();
                    boolean removed = false;
                    while (it.hasNext()) {
                        Comment childComment = it.next();
                        if (childComment.mCommentId == commentId) {
                            // The loop breaks right after removing from the list directly, so the
                            // iterator is never advanced after the change.
                            comment.mChildren.remove(childComment);
                            comment.changeChildCount(-1);
                            removed = true;
                            break;
                        }
                    }

                    if (removed) {
                        // Only the parent row is refreshed, so it redraws its shorter child list
                        // and new count.
                        notifyItemChanged(index);
                    }
                }
            }

            index++;
        }

        if (isQuestion) {
            // Dividers left without answers beneath them are then removed.
            updateDividerItems();// 删除回答的时候同步更新顶部分割线
        }
    }

    /**
     * One pass records which answer kinds and which dividers exist. Then the hot divider (count 1)
     * is removed if no hot answers remain, and the all-answers divider (count 2) if no other
     * answers remain. For example, deleting hotA from [hotDivider, hotA, allDivider, B] removes
     * hotDivider.
     */
    private void updateDividerItems() {
        boolean hasNormalComments = false;
        boolean hasHotDivider = false;
        boolean hasNormalDivider = false;
        boolean hasHotComments = false;
        Iterator<Object> iterator = items.iterator();
        while (iterator.hasNext()) {
            Object obj = iterator.next();
            if (obj instanceof Comment) {
                Comment comment = (Comment) obj;
                if (comment.isHotAnswer()) {
                    hasHotComments = true;
                } else {
                    hasNormalComments = true;
                }
            } else if (obj instanceof TextInfo) {
                TextInfo textInfo = (TextInfo) obj;
                if (textInfo.getCount() == 1) {
                    hasHotDivider = true;
                } else {
                    hasNormalDivider = true;
                }
            }
        }


        int index = hasHeader() ? 1 : 0;
        if (hasHotDivider && !hasHotComments) {
            iterator = items.iterator();
            while (iterator.hasNext()) {
                Object obj = iterator.next();
                if (obj instanceof TextInfo) {
                    TextInfo textInfo = (TextInfo) obj;
                    if (textInfo.getCount() == 1) {
                        iterator.remove();
                        notifyItemRemoved(index);
                        index--;
                        break;
                    }
                }
                index++;
            }
        }

        // The second scan starts again from the top of the list the first scan may have shortened,
        // so the position is reset too.
        index = hasHeader() ? 1 : 0;
        if (hasNormalDivider && !hasNormalComments) {
            iterator = items.iterator();
            while (iterator.hasNext()) {
                Object obj = iterator.next();
                if (obj instanceof TextInfo) {
                    TextInfo textInfo = (TextInfo) obj;
                    if (textInfo.getCount() == 2) {
                        iterator.remove();
                        notifyItemRemoved(index);
                        index--;
                        break;
                    }
                }
                index++;
            }
        }
    }

    /**
     * Liked shows a filled red button with white text and a white arrow. Not liked shows a light
     * pink button with red text and a red arrow.
     */
    private void updateLikeState(CommentViewHolder holder, boolean like) {
        if (like) {
            holder.helpfulView.setBackgroundResource(R.drawable.drawable_radius_ff4965);
            holder.helpfulText.setTextColor(context.getResources().getColor(R.color.white));
            holder.helpfulCountView.setTextColor(context.getResources().getColor(R.color.white));
            holder.helpfulText.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.shequ_ic_arrow_white_up), null, null, null);
        } else {
            holder.helpfulView.setBackgroundResource(R.drawable.drawable_radius_ffedf0);
            holder.helpfulText.setTextColor(context.getResources().getColor(R.color.bg_red_ff4965));
            holder.helpfulCountView.setTextColor(context.getResources().getColor(R.color.bg_red_ff4965));
            holder.helpfulText.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.shequ_ic_arrow_red), null, null, null);
        }
    }

    /**
     * The current page name plus "_", used in front of event names such as the avatar and nickname
     * tap events.
     */
    public String getEventNamePrefix() {
        return AnalyseManager.getInstance().getPageName(context) + "_";
    }

    public void setOwnerBadgeInverted(boolean ownerBadgeInverted) {
        this.ownerBadgeInverted = ownerBadgeInverted;
    }

    public void setCommentActionListener(CommentActionListener commentActionListener) {
        this.commentActionListener = commentActionListener;
    }

    public void setOwnerClickListener(OwnerClickListener ownerClickListener) {
        this.ownerClickListener = ownerClickListener;
    }

    public void setCanAdopt(boolean canAdopt) {
        this.canAdopt = canAdopt;
    }

    public void setIsQuestion(boolean isQuestion) {
        this.isQuestion = isQuestion;
    }

    @Override
    public void trackEvent(int position, String event) {
        super.trackEvent(position, event);
    }

    /**
     * Returns the index in items of the first Comment, with no header offset. If there is no
     * Comment it returns the last index, and 0 for an empty list. For example, [divider, A] gives
     * 1 and [d1, d2] gives 1.
     */
    public int findFirstCommentPosition() {
        int result = 0;
        int count = items.size();
        if (count != 0) {
            for (int i = 0; i < count; i++) {
                Object item = items.get(i);
                if (item instanceof Comment) {
                    result = i ;
                    break;
                }
                result = count - 1;
            }
        }
        return result;
    }

    /**
     * Holds the views of one comment row, looked up once when the row is created and reused on
     * every bind.
     */
    private static class CommentViewHolder extends RecyclerView.ViewHolder {

        private ImageView avatarView;
        private ImageView authView;
        private LinearLayout iconLayout;
        private TextView nickView;
        private TextView lifeCycleView;
        private TextView updateView;
        private TextView contentView;
        private ImageView likeIcon;
        private TextView likeCountView;
        private TextView commentCountView;
        private LinearLayout childContainer;
        private TextView moreView;
        private ImageView tagIcon;
        private NineGridImageView<String> imagesGrid;
        private TextView floorInfoView;

        private View helpfulView;
        private TextView helpfulText;
        private TextView helpfulCountView;

        private View acceptView;
        private View acceptedIcon;
        private View childLine;
        private View relationView;
        private TextView relationSubjectView;
        private TextView relationExcerptView;

        public CommentViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
            authView = (ImageView) itemView.findViewById(R.id.iv_auth);
            iconLayout = (LinearLayout) itemView.findViewById(R.id.ll_icon_layout);
            nickView = (TextView) itemView.findViewById(R.id.tv_nick);
            lifeCycleView = (TextView) itemView.findViewById(R.id.tv_life_cycle);
            updateView = (TextView) itemView.findViewById(R.id.tv_update);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
            likeIcon = (ImageView) itemView.findViewById(R.id.iv_like);
            likeCountView = (TextView) itemView.findViewById(R.id.tv_like_count);
            commentCountView = (TextView) itemView.findViewById(R.id.tv_comment_count);
            childContainer = (LinearLayout) itemView.findViewById(R.id.ll_child_comment_container);
            moreView = (TextView) itemView.findViewById(R.id.tv_more);
            tagIcon = (ImageView) itemView.findViewById(R.id.iv_tag);
            imagesGrid = (NineGridImageView<String>) itemView.findViewById(R.id.nv_images);
            // Field initializers run before the rest of the constructor body, so imageAdapter is
            // already set here.
            imagesGrid.setAdapter(imageAdapter);
            floorInfoView = (TextView) itemView.findViewById(R.id.tv_floor_info);

            helpfulView = itemView.findViewById(R.id.ll_helpful);
            helpfulText = (TextView) itemView.findViewById(R.id.tv_helpful);
            helpfulCountView = (TextView) itemView.findViewById(R.id.tv_helpful_count);

            // ask
            relationView = itemView.findViewById(R.id.ll_relation);
            relationSubjectView = (TextView) itemView.findViewById(R.id.tv_relation_subject);
            relationExcerptView = (TextView) itemView.findViewById(R.id.tv_relation_excerpt);

            acceptView = itemView.findViewById(R.id.tv_do_accept);
            acceptedIcon = itemView.findViewById(R.id.iv_has_accepted);
            childLine = itemView.findViewById(R.id.line_child);
        }


        /**
         * Loads each image URL into the grid. A tap opens the image viewer at the tapped index
         * with all paths.
         */
        private NineGridImageViewAdapter<String> imageAdapter = new NineGridImageViewAdapter<String>() {
            @Override
            protected void onDisplayImage(Context context, ImageView imageView, String s) {
                ImageLoader.with(context).load(s).centerCrop().into(imageView);
            }

            @Override
            protected ImageView generateImageView(Context context) {
                return super.generateImageView(context);
            }

            @Override
            protected void onItemImageClick(Context context, ImageView imageView, int i, List<String> list) {
                try {
                    // The implicit action is limited to this app's package. Any exception while
                    // starting it, such as no matching activity, is caught and printed, so the tap
                    // cannot crash the app.
                    Intent intent = new Intent("com.valsaro.android.action.display");
                    intent.setPackage(context.getPackageName());
                    intent.putExtra("com.valsaro.android.InputIndex", i);
                    // The raw cast needs the grid's list to be an ArrayList. Any other type throws
                    // here and is caught below.
                    intent.putStringArrayListExtra("com.valsaro.android.InputPaths", (ArrayList) list);
                    context.startActivity(intent);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        };
    }

    /**
     * Views of a divider row: the section title with its icon, and an optional summary.
     */
    private static class AnswerDivideViewHolder extends RecyclerView.ViewHolder {

        TextView tagNameView;
        TextView tagDescView;

        public AnswerDivideViewHolder(View itemView) {
            super(itemView);
            tagNameView = (TextView) itemView.findViewById(R.id.tv_answer_tag_name);
            tagDescView = (TextView) itemView.findViewById(R.id.tv_answer_tag_desc);
        }
    }

    /**
     * Views of the empty placeholder: the plain message, and the question owner's block with its
     * tag container.
     */
    private static class EmptyViewHolder extends RecyclerView.ViewHolder {

        TextView emptyTextView;
        View emptyQuestionView;
        LinearLayout tagContainer;

        public EmptyViewHolder(View itemView) {
            super(itemView);
            emptyTextView = (TextView) itemView.findViewById(R.id.empty_normal);
            emptyQuestionView = itemView.findViewById(R.id.ll_empty_question);
            tagContainer = (LinearLayout) itemView.findViewById(R.id.ll_tag_container);
        }
    }


    /**
     * Handed to ForumViewHelper.renderComments for the child comments. This adapter never calls it
     * itself.
     */
    public interface CommentActionListener {
        void onCommentUpdated(int floor, Comment comment);

        void onCommentSelected(Comment comment);
    }

    /**
     * Called when the post owner badge on a comment row is tapped.
     */
    public interface OwnerClickListener {
        void onOwnerClick();
    }

}
