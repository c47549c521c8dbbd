/*
 * Row of like and reply buttons for one comment. bind stores the comment id, like state, counts
 * and server display strings, redraws the row through updateCounts, and wires the like button to
 * send a like or an unlike request according to the current state. After a successful response the
 * view either hands the result to a CommentActionListener, or updates its own count and icon and
 * posts a KnowledgeEvent on the default EventBus. A new request is sent only when none is still
 * running. Each request captures its comment id, so a view rebound to another comment in the
 * meantime is not changed by the old response.
 */
package com.obterel.yuerbao.tool.tool.knowledge.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obterel.yuerbao.tool.R;
import com.obterel.yuerbao.tool.tool.knowledge.event.KnowledgeEvent;
import com.obterel.yuerbao.tool.tool.knowledge.model.ToolKnowledgeLikeResult;
import com.obterel.yuerbao.tool.tool.knowledge.request.KnowledgeLikeRequest;
import com.obterel.yuerbao.tool.utils.ActivityUtils;
import com.valsaro.android.net.NetCallback;
import com.valsaro.android.utils.ToastUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import org.greenrobot.eventbus.EventBus;

/**
 * 赞和回复的按钮view
 */
public class KnowledgeCommentView extends LinearLayout {
    public static ChangeQuickRedirect changeQuickRedirect;

    private TextView praiseText, replyText;
    private View praiseButton, replyButton;

    private String commentId;   //评论Id
    private boolean hasPraise;     //是否已经赞过
    /**
     * Shown in place of the raw number when ActivityUtils.trySetText accepts it. The like and
     * unlike handlers rewrite it only when it is all digits, except that a like from a zero count
     * also replaces an empty or non-numeric string.
     */
    private String likeCountStr;  //点赞数显
    private String replyStr;

    private int likeCount;      //点赞次数
    private int replyCount;        //回复次数

    /**
     * The last request sent; while it has not finished, further like or unlike clicks are ignored.
     */
    private KnowledgeLikeRequest likeRequest;   //点赞request

    /**
     * When set, it receives successful like and unlike results in place of this view updating its
     * own counts and posting events.
     */
    private CommentActionListener likeListener; //点过赞的监听
    /**
     * Called on every like-button click after the request logic, even when a running request made
     * the click a no-op.
     */
    private View.OnClickListener extraLikeListener;

    public KnowledgeCommentView(Context context) {
        super(context);
        initViews();
    }

    public KnowledgeCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Inflates the button layout into this view itself, so the children exist right after
     * construction and bind can be called at once.
     */
    private void initViews() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{}, this, changeQuickRedirect, false, 4009)) {
            PatchProxy.accessDispatchVoid(new Object[]{}, this, changeQuickRedirect, false, 4009);
            return;
        }

        LayoutInflater.from(getContext()).inflate(R.layout.tool_layout_knowledge_comment_view, this);
        praiseText = (TextView) findViewById(R.id.tv_praise);
        replyText = (TextView) findViewById(R.id.tv_reply);

        praiseButton = findViewById(R.id.btn_praise);
        replyButton = findViewById(R.id.btn_reply);
    }

    /**
     * The like button does nothing until this is called, since its listener is attached only here;
     * each call replaces the previous listener.
     */
    public void bind(String commentId, boolean hasPraise, int likeCount, int replyCount, String likeCountStr, String replyStr) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{commentId, hasPraise, likeCount, replyCount, likeCountStr, replyStr}, this, changeQuickRedirect, false, 4010)) {
            PatchProxy.accessDispatchVoid(new Object[]{commentId, hasPraise, likeCount, replyCount, likeCountStr, replyStr}, this, changeQuickRedirect, false, 4010);
            return;
        }

        setCommentId(commentId);
        setHasPraise(hasPraise);
        setLikeCount(likeCount);
        setReplyCount(replyCount);
        setLikeCountStr(likeCountStr);
        setReplyStr(replyStr);

        // The row is drawn from the values just stored, before the click listener is set.
        updateCounts();

        praiseButton.setOnClickListener(new View.OnClickListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onClick(View view) {
                if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{view}, this, changeQuickRedirect, false, 4006)) {
                    PatchProxy.accessDispatchVoid(new Object[]{view}, this, changeQuickRedirect, false, 4006);
                    return;
                }
              // hasPraise is read at click time, so the choice follows state changed by earlier
              // responses.
              if (KnowledgeCommentView.this.hasPraise) {
                    sendUnlike();
                } else {
                    sendLike();
                }
                if (extraLikeListener != null) {
                    extraLikeListener.onClick(view);
                }

            }
        });
    }

    /**
     * 更新赞和回复的显示
     */
    private void updateCounts() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{}, this, changeQuickRedirect, false, 4011)) {
            PatchProxy.accessDispatchVoid(new Object[]{}, this, changeQuickRedirect, false, 4011);
            return;
        }
        // Icon and color depend only on the liked flag.
        if (isPraised()) {
            praiseText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.shequ_ic_zs_yizhan, 0, 0, 0);
            praiseText.setTextColor(getResources().getColor(R.color.color_ff4965));
        } else {
            praiseText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.shequ_ic_zs_zhan, 0, 0, 0);
            praiseText.setTextColor(getResources().getColor(R.color.text_main_99));
        }

        // A positive count prefers the server string, and when ActivityUtils.trySetText returns
        // false the plain number is shown. A count of zero or less shows the bare label, such as 赞
        // in place of 0.
        if (likeCount > 0) {
            if (!ActivityUtils.trySetText(likeCountStr, praiseText)) {
                praiseText.setText(String.valueOf(likeCount));
            }
        } else {
            praiseText.setText("赞");
        }
        if (replyCount > 0) {
            if (!ActivityUtils.trySetText(replyStr, replyText)) {
                replyText.setText(String.valueOf(replyCount));
            }
        } else {
            replyText.setText("回复");
        }
    }

    /**
     * The reply button has no behavior of its own; it runs only the listener passed here.
     */
    public void setReplyClickListener(OnClickListener onClickListener) {
        if (changeQuickRedirect!= null && PatchProxy.isSupport(new Object[]{onClickListener}, this, changeQuickRedirect, false, 4012)) {
            PatchProxy.accessDispatchVoid(new Object[]{onClickListener}, this, changeQuickRedirect, false, 4012);
            return;
        }

        replyButton.setOnClickListener(onClickListener);
    }

    private void sendLike() {
        if (changeQuickRedirect!= null && PatchProxy.isSupport(new Object[]{}, this, changeQuickRedirect, false, 4013)) {
            PatchProxy.accessDispatchVoid(new Object[]{}, this, changeQuickRedirect, false, 4013);
            return;
        }

        // While a request is still running this call does nothing, so quick double taps send a
        // single request.
        if (likeRequest != null && !likeRequest.isFinished()) {
            return;
        }

        // Captured so the callback can tell whether the view was rebound to a different comment
        // before the response arrived.
        final String requestCommentId = commentId;
        // Action value 1 is sent here; sendUnlike sends 2.
        likeRequest = new KnowledgeLikeRequest(commentId, 1);
        likeRequest.setRequestListener(new NetCallback<ToolKnowledgeLikeResult>() {
                          public static ChangeQuickRedirect changeQuickRedirect;

                          @Override
                          public void onComplete() {

                          }

                          @Override
                          public void onSuccess(ToolKnowledgeLikeResult result) {
                              if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{result}, this, changeQuickRedirect, false, 4007)) {
                                  PatchProxy.accessDispatchVoid(new Object[]{result}, this, changeQuickRedirect, false, 4007);
                                  return;
                              }
                              // A response that reports failure, like an error reaching onError,
                              // changes nothing and shows no toast.
                              if (result.isSuccess()) {
                                  // A listener takes over fully, and the local count, icon and
                                  // event are left to it.
                                  if (likeListener != null) {
                                      likeListener.onLike(result.mCommentId);
                                  } else if (!TextUtils.equals(requestCommentId, commentId)) {
                                      // Rebound meanwhile: the event alone, for the liked comment.
                                      EventBus.getDefault().post(new KnowledgeEvent(4, requestCommentId));
                                  } else {
                                      // A count shown as a non-numeric string stays unchanged;
                                      // otherwise the count goes up by one and the string is
                                      // rewritten. Examples: 12 with "12" becomes 13 with "13", 0
                                      // with an empty string becomes 1 with "1", and 12000 with a
                                      // non-digit string stays as it is.
                                      if ((TextUtils.isEmpty(likeCountStr) || !TextUtils.isDigitsOnly(likeCountStr)) &&
                                              likeCount != 0) {
                                      } else {
                                          likeCountStr = String.valueOf(++likeCount);
                                      }
                                      hasPraise = true;
                                      updateCounts();
                                      // Views on the default EventBus learn of the change through
                                      // event code 4 with this comment id.
                                      EventBus.getDefault().post(new KnowledgeEvent(4, commentId));
                                  }
                                  // Shown after every successful like, whichever branch handled
                                  // it.
                                  ToastUtils.showToast("赞+1");
                              }
                          }

                          @Override
                          public void onError(Exception exception) {

                          }
                      }
        ).execute();
    }

    /**
     * Works like sendLike but with action 2 and event code 5, and unlike sendLike it clears the
     * stored request on success.
     */
    private void sendUnlike() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{}, this, changeQuickRedirect, false, 4014)) {
            PatchProxy.accessDispatchVoid(new Object[]{}, this, changeQuickRedirect, false, 4014);
            return;
        }

        if (likeRequest != null && !likeRequest.isFinished()) {
            return;
        }

        final String requestCommentId = commentId;
        likeRequest = new KnowledgeLikeRequest(commentId, 2);
        likeRequest.setRequestListener(new NetCallback<ToolKnowledgeLikeResult>() {
                          public static ChangeQuickRedirect changeQuickRedirect;

                          @Override
                          public void onComplete() {

                          }

                          @Override
                          public void onSuccess(ToolKnowledgeLikeResult result) {
                              if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{result}, this, changeQuickRedirect, false, 4008)) {
                                  PatchProxy.accessDispatchVoid(new Object[]{result}, this, changeQuickRedirect, false, 4008);
                                  return;
                              }
                              if (result.isSuccess()) {
                                  if (likeListener != null) {
                                      likeListener.onUnlike(result.mCommentId);
                                  } else if (!TextUtils.equals(requestCommentId, commentId)) {
                                      EventBus.getDefault().post(new KnowledgeEvent(5, requestCommentId));
                                  } else {
                                      // The count drops only when the string is a non-empty run of
                                      // digits and the count is positive, so it never goes below
                                      // zero. For example, 13 with "13" becomes 12 with "12",
                                      // while a non-digit string leaves both as they are.
                                      if (!TextUtils.isEmpty(likeCountStr) && TextUtils.isDigitsOnly(likeCountStr) && likeCount > 0) {
                                          likeCountStr = String.valueOf(--likeCount);
                                      }
                                      hasPraise = false;
                                      updateCounts();
                                      EventBus.getDefault().post(new KnowledgeEvent(5, commentId));
                                  }
                                  // With the request cleared, the next click sends at once without
                                  // checking isFinished.
                                  likeRequest = null;
                              }
                          }

                          @Override
                          public void onError(Exception exception) {

                          }
                      }
        ).execute();
    }

    public CommentActionListener getLikeListener() {
        return likeListener;
    }

    public void setLikeListener(CommentActionListener likeListener) {
        this.likeListener = likeListener;
    }

    public void setExtraLikeListener(View.OnClickListener listener) {
        extraLikeListener = listener;
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public boolean isPraised() {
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

    /**
     * Implemented by callers that keep the like state themselves. Each method gets the comment id
     * from the response, not the view's current id.
     */
    public interface CommentActionListener {
        void onLike(String commentId);

        void onUnlike(String commentId);
    }
}
