/*
 * An input bar that lets the user write a comment on a video, or a reply to another comment, and
 * send it to the server. A length watcher caps typing at 50 characters. Both the keyboard send
 * action and the send button go through submitComment. It builds a VideoCommentAddRequest, adds a
 * parent when a reply target is set, and queues it on the hosting BaseActivity. On success the bar
 * clears its input, restores the hint, hides itself, posts a CommentEvent on EventBus and forgets
 * the reply target. An optional bound TextView mirrors the typed text; setVideoId must be called
 * before sending, and unbind detaches the watchers.
 */
package com.obterel.yuerbao.video.detail.widget;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obterel.yuerbao.keyboard.util.KeyboardUtils;
import com.obterel.yuerbao.video.detail.event.CommentEvent;
import com.obterel.yuerbao.video.detail.model.Comment;
import com.obterel.yuerbao.video.detail.request.VideoCommentAddRequest;
import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.minebex.forum.R;

import org.greenrobot.eventbus.EventBus;

public class ShortVideoCommentView extends LinearLayout {

    private TextView sendButton;
    private EditText editText;
    private TextView hintView;

    /**
     * The video the comment is posted to; it stays 0 until setVideoId is called.
     */
    private long videoId;

    /**
     * The hint captured from the bound hint view in bindHintView, put back after a successful
     * send; it is null if no view was ever bound.
     */
    private String defaultHint;

    /**
     * The reply target set by setReplyTarget. A parent is attached only when both ids are
     * positive, and all three fields are reset after a successful send.
     */
    private long replyId;
    private long replyUserId;
    private String replyUserName;
    /**
     * The last request sent; while it is unfinished, further sends are ignored so a comment is not
     * posted twice.
     */
    private VideoCommentAddRequest request;

    /**
     * Applied while typing, to the raw text, and again at send time, to the trimmed text.
     */
    private final int maxLength = 50;

    public ShortVideoCommentView(Context context) {
        this(context, null);
    }

    public ShortVideoCommentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShortVideoCommentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * inputWatcher is already assigned here because field initializers run after super() and
     * before the rest of the constructor body.
     */
    private void initView(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.color_f9f9f9));
        inflate(context, R.layout.video_merge_input_comment, this);
        editText = (EditText) findViewById(R.id.et_comment);
        editText.addTextChangedListener(inputWatcher);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME send action is consumed; other actions return false so their
                // default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    submitComment();
                    return true;
                }
                return false;
            }
        });
        sendButton = (TextView) findViewById(R.id.tv_send_comment);
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                submitComment();
            }
        });
    }

    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any non-empty text enables send, even whitespace only; submitComment later drops
            // text that is empty once trimmed.
            sendButton.setEnabled(s.length() > 0);
            // For example, pasting 60 characters with the cursor at 60 keeps the first 50 and
            // moves the cursor to 50. The nested setText fires this watcher again with length 50,
            // which passes the check, so it does not loop.
            if (s.length() > maxLength) {
                ToastUtils.showShortToast(getResources().getString(R.string.short_video_comment_len_limit_hint, maxLength));
                int cursorPos = Selection.getSelectionEnd(s);
                String truncated = s.toString().substring(0, maxLength);
                editText.setText(truncated);
                Editable editable = editText.getText();
                Selection.setSelection(editable,cursorPos > editable.length() ? editable.length() : cursorPos);
            }
        }
    };


    /**
     * The keyboard is hidden first, so it goes away even when the send is then dropped silently: a
     * request is in flight, the context is not a BaseActivity, or the trimmed text is empty.
     */
    private void submitComment() {
        KeyboardUtils.hideSoftInput(editText);
        if (request != null && !request.isFinished()) {
            return;
        }
        if (!(getContext() instanceof BaseActivity)) {
            return;
        }
        final String content = editText.getText().toString().trim();
        if(content.length() <= 0){
            return;
        }

        // This can only trigger if text reached the field while inputWatcher was detached, for
        // example after unbind.
        if(content.length() > maxLength){
            ToastUtils.showShortToast(getResources().getString(R.string.short_video_comment_len_limit_hint, maxLength));
            return;
        }
        ((BaseActivity)getContext()).showLoadingDialog();

        request = new VideoCommentAddRequest(videoId, content);
        // A reply needs both the parent comment id and its author id; otherwise the comment is
        // posted at top level.
        if (replyId > 0 && replyUserId > 0) {
            request.setParent(replyId, replyUserId);
        }
        request.setCallback(new ResultCallback<Comment>() {
            @Override
            public void onFinish() {
                // The dialog is dismissed only while the activity is still alive.
                if(getContext() instanceof Activity){
                    if(!AndroidUtils.isActivityDestroyed(getContext())){
                        ((BaseActivity)getContext()).dismissLoadingDialog();
                    }

                }
            }

            @Override
            public void onSuccess(Comment comment) {
                // For a destroyed activity the result is dropped, and the input and reply target
                // are left as they were.
                if (AndroidUtils.isActivityDestroyed(getContext())) {
                    return;
                }
                // When the server rejects the comment, its message is toasted and the typed text
                // stays so the user can retry.
                if(comment.isSuccess()) {
                    comment.mVid = videoId;
                    // 发表评论成功
                    ToastUtils.showToastById(replyId > 0 ? R.string.video_comment_reply_success : R.string.video_comment_success);
                    // 清空输入内容，恢复默认提示
                    editText.setHint(defaultHint);
                    if (hintView != null) {
                        hintView.setHint(defaultHint);
                    }
                    // Clearing the text fires the watchers, so the send button is disabled and the
                    // bound hint view's text is emptied.
                    editText.setText("");
                    hide();
                    // 通知评论列表更新,传值content过去显示
                    comment.mContent = content;
                    EventBus.getDefault().post(new CommentEvent(comment, replyUserName));
                    // The reply target is cleared only after the event is posted, so the event
                    // still carries replyUserName.
                    replyId = 0;
                    replyUserId = 0;
                    replyUserName = null;
                }else{
                    ToastUtils.showShortToast(comment.mMessage);
                }
            }

            @Override
            public void onError(Exception e) {
            }
        });
        ((BaseActivity)getContext()).addRequestToQueue(request);
    }

    /**
     * The bar is pinned to the bottom only when its parent is a FrameLayout, with a bottom margin
     * equal to the keyboard height so it sits above the keyboard. It is made visible in a posted
     * runnable, which runs on a later pass of the message loop.
     */
    public void show() {
        KeyboardUtils.showSoftInput(editText);
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams instanceof FrameLayout.LayoutParams) {
            int bottomMargin = KeyboardUtils.getKeyboardHeight(getContext());
            ((FrameLayout.LayoutParams) layoutParams).bottomMargin = bottomMargin;
            ((FrameLayout.LayoutParams) layoutParams).gravity = Gravity.BOTTOM;
        }
        post(new Runnable() {
            @Override
            public void run() {
                setVisibility(VISIBLE);
            }
        });
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void setVideoId(long vid) {
        this.videoId = vid;
    }

    /**
     * 绑定提示View，输入内容同步显示在上面
     */
    public void bindHintView(TextView hintView) {
        // The view's current hint is kept as the default, and a pending reply name is shown. The
        // mirror watcher is removed before it is added, so binding twice leaves only one copy
        // attached.
        if (hintView != null) {
            this.hintView = hintView;
            defaultHint = hintView.getHint().toString();
            if (!TextUtils.isEmpty(replyUserName)) {
                hintView.setHint(replyUserName);
            }
            editText.removeTextChangedListener(hintWatcher);
            editText.addTextChangedListener(hintWatcher);
        }
    }

    /**
     * Copies every edit into the bound hint view; it is attached only after hintView has been set.
     */
    private TextWatcher hintWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            hintView.setText(s);
        }
    };

    /**
     * After this call, typing no longer enforces the length cap or enables and disables the send
     * button.
     */
    public void unbind() {
        if (hintView != null) {
            editText.removeTextChangedListener(hintWatcher);
        }
        if (editText != null) {
            editText.removeTextChangedListener(inputWatcher);
        }
    }

    public void setReplyTarget(long replyId, long replyUserId, String replyUserName) {
        this.replyId = replyId;
        this.replyUserId = replyUserId;
        this.replyUserName = replyUserName;
        if (hintView != null) {
            // Both hints read "@" followed by the name, on the bound view and on the input itself.
            hintView.setHint("@" + replyUserName);
        }
        if (editText != null) {
            editText.setHint("@" + replyUserName);
        }
    }
}
