/*
 * Row widget under a wiki comment that shows its like and reply counts and toggles the like on
 * tap. bind loads the comment state into fields and sets the praise click handler; each tap sends
 * a CommentLikeRequest, and only one can be active at a time. On success the view either hands the
 * result to an OnLikeListener or, when none is set, updates its own count and icon and posts a
 * PositionedLabel event (4 for like, 5 for unlike) that KnowledgeAllExpActivity forwards to its
 * adapter. updateLikeState turns the fields into text, icon and color.
 */
package com.obterel.yuerbao.tool.knowledge.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obterel.yuerbao.tool.ToolResources;
import com.obterel.yuerbao.tool.knowledge.event.PositionedLabel;
import com.obterel.yuerbao.tool.knowledge.model.ToolKnowledgeLikeResult;
import com.obterel.yuerbao.tool.knowledge.request.CommentLikeRequest;
import com.obterel.yuerbao.tool.utils.ToolUtils;
import com.obterel.yuerbao.utils.ViewHelper;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;

public class KnowledgeCommentView extends LinearLayout {

    private View praiseButton;
    private View replyButton;
    private OnLikeListener likeListener;
    private View.OnClickListener extraLikeListener;

    /**
     * Filled by bind. likeCountStr and replyStr are display text that replaces the raw counts when
     * non-empty.
     */
    private String commentId;
    private boolean hasPraise;
    private int likeCount;
    private int replyCount;
    private String likeCountStr;
    private String replyStr;

    private TextView praiseView;
    private TextView replyView;

    /**
     * Last like or unlike request, checked on each tap so a second request is not sent while one
     * is active.
     */
    private CommentLikeRequest likeRequest;

    public KnowledgeCommentView(Context context) {
        super(context);
        initViews();
    }

    public KnowledgeCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(ToolResources.LayoutRes.tool_layout_knowledge_comment_view, this);
        praiseView = (TextView) findViewById(ToolResources.IdRes.tv_praise);
        replyView = (TextView) findViewById(ToolResources.IdRes.tv_reply);

        praiseButton = findViewById(ToolResources.IdRes.btn_praise);
        ToolUtils.setClickArea(2, praiseButton, 1, 1);
        replyButton = findViewById(ToolResources.IdRes.btn_reply);
        ToolUtils.setClickArea(2, replyButton, 1, 1);
    }

    /**
     * Must be called before any tap, since until then the praise button has no click handler. The
     * handler reads hasPraise when tapped, not when bound, so it follows local changes made after
     * a success.
     */
    public void bind(String commentId, boolean hasPraise, int likeCount, int replyCount,
                     String likeCountStr, String replyStr) {
        setCommentId(commentId);
        setHasPraise(hasPraise);
        setLikeCount(likeCount);
        setReplyCount(replyCount);
        setLikeCountStr(likeCountStr);
        setReplyStr(replyStr);

        updateLikeState();

        praiseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (KnowledgeCommentView.this.hasPraise) {
                    requestUnlike();
                } else {
                    requestLike();
                }
                // The extra listener runs on every tap, before the request completes, whether or
                // not a request was sent.
                if (extraLikeListener != null) {
                    extraLikeListener.onClick(view);
                }
            }
        });
    }

    /**
     * Icon and color follow hasPraise. A positive count shows likeCountStr when
     * ToolUtils.setTextIfNotEmpty sets it, and otherwise the number. Zero or less shows the fixed
     * label, so likeCount 0 shows "赞" even if likeCountStr holds text. The reply text follows the
     * same rule.
     */
    private void updateLikeState() {
        if (isHasPraise()) {
            praiseView.setCompoundDrawablesWithIntrinsicBounds(ToolResources.Drawable2.fourm_knowledge_ic_support_small, 0, 0, 0);
            praiseView.setTextColor(getResources().getColor(ToolResources.color.color_ff6a82));
        } else {
            praiseView.setCompoundDrawablesWithIntrinsicBounds(ToolResources.Drawable2.forum_knowledge_ic_un_support_small, 0, 0, 0);
            praiseView.setTextColor(getResources().getColor(ToolResources.color.color_8f8f8f));
        }
        if (likeCount > 0) {
            if (!ToolUtils.setTextIfNotEmpty(likeCountStr, praiseView)) {
                praiseView.setText(String.valueOf(likeCount));
            }
        } else {
            praiseView.setText("赞");
        }
        if (replyCount > 0) {
            if (!ToolUtils.setTextIfNotEmpty(replyStr, replyView)) {
                replyView.setText(String.valueOf((replyCount)));
            }
        } else {
            replyView.setText("评论");
        }
    }

    public void setReplyClickListener(OnClickListener replyClickListener) {
        replyButton.setOnClickListener(replyClickListener);
    }

    private void requestLike() {
        if (ViewHelper.isRequestActive(likeRequest)) {
            return;
        }
        // The id is captured so that a reply for an earlier binding does not change what is shown
        // for a different comment.
        final String requestCommentId = commentId;
        likeRequest = new CommentLikeRequest(requestCommentId, 1);
        likeRequest.setCallback(new ResultCallback<ToolKnowledgeLikeResult>() {
            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(ToolKnowledgeLikeResult result) {
                if (result.isSuccess()) {
                    if (likeListener != null) {
                        likeListener.onLiked(result.mCommentId);
                    } else {
                        if (TextUtils.equals(requestCommentId, commentId)) {
                            // Precedence groups this as (numeric likeCountStr) or (likeCount ==
                            // 0). Example: likeCountStr "12" with likeCount 12 becomes 13 and
                            // "13". A non-numeric string with likeCount 5 leaves both unchanged,
                            // and only the icon flips. From zero the string becomes "1", whatever
                            // it held.
                            if (!TextUtils.isEmpty(likeCountStr) && TextUtils.isDigitsOnly(likeCountStr)
                                    || likeCount == 0) {
                                likeCountStr = String.valueOf(++likeCount);
                            }
                            hasPraise = true;
                            updateLikeState();
                        }
                        // 更新列表赞数数字，增加一赞
                        EventBus.getDefault().post(new PositionedLabel(4, requestCommentId));
                    }
                    // Shown on every successful like, including when a listener handles the
                    // result.
                    ToastUtils.showShortToast("赞+1");
                }
            }

            @Override
            public void onError(Exception e) {

            }
        });
        likeRequest.enqueue();
    }

    private void requestUnlike() {
        if (ViewHelper.isRequestActive(likeRequest)) {
            return;
        }

        final String requestCommentId = commentId;
        likeRequest = new CommentLikeRequest(requestCommentId, 2);
        likeRequest.setCallback(new ResultCallback<ToolKnowledgeLikeResult>() {
            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(ToolKnowledgeLikeResult result) {

                if (result.isSuccess()) {
                    if (likeListener != null) {
                        likeListener.onUnliked(result.mCommentId);
                    } else {

                        if (TextUtils.equals(requestCommentId, commentId)) {
                            // The decrement needs a numeric string and a positive count, so the
                            // count never drops below zero. Otherwise only the icon and color
                            // change.
                            if (!TextUtils.isEmpty(likeCountStr) && TextUtils.isDigitsOnly(likeCountStr)
                                    && likeCount > 0) {
                                likeCountStr = String.valueOf(--likeCount);
                            }
                            hasPraise = false;
                            updateLikeState();
                        }

                        // 更新列表赞数数字，减少一赞
                        EventBus.getDefault().post(new PositionedLabel(5, requestCommentId));
                    }
                    // Clearing the reference lets the next tap pass the active-request check at
                    // once.
                    likeRequest = null;
                }
            }

            @Override
            public void onError(Exception e) {

            }
        });
        likeRequest.enqueue();
    }

    public OnLikeListener getLikeListener() {
        return likeListener;
    }

    public void setLikeListener(OnLikeListener likeListener) {
        this.likeListener = likeListener;
    }

    public void setExtraLikeListener(OnClickListener extraLikeListener) {
        this.extraLikeListener = extraLikeListener;
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public boolean isHasPraise() {
        return hasPraise;
    }

    public void setHasPraise(boolean hasPraise) {
        this.hasPraise = hasPraise;
    }

    public String getLikeCountStr() {
        return likeCountStr;
    }

    public void setLikeCountStr(String likeCountStr) {
        this.likeCountStr = likeCountStr;
    }

    public String getReplyStr() {
        return replyStr;
    }

    public void setReplyStr(String replyStr) {
        this.replyStr = replyStr;
    }

    /**
     * When set, this listener takes over success handling. The view then neither updates itself
     * nor posts the event, and the listener receives the comment id from the server result.
     */
    public interface OnLikeListener {

        void onLiked(String commentId);

        void onUnliked(String commentId);
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }
}
