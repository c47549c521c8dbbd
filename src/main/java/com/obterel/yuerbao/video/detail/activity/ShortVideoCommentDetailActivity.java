/*
 * Shows one short-video comment with its replies and lets the user reply to it. onCreate reads
 * comment_id from the intent, wires the input bar and keyboard listener, then refreshes the page
 * loader. The loader's CommentDetailRequest result fills the header through bindComment and, once
 * a video id is known, adds a menu item that opens that video. The reply bar and its overlay are
 * visible only while the keyboard is up. sendComment posts a reply parented to this comment and
 * its author; on success it appends a local copy to the list instead of reloading.
 */
package com.obterel.yuerbao.video.detail.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.minebex.android.hbrouter.HBRouter;
import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.keyboard.util.KeyboardUtils;
import com.obterel.yuerbao.video.detail.adapters.CommentDetailAdapter;
import com.obterel.yuerbao.video.detail.model.Comment;
import com.obterel.yuerbao.video.detail.model.CommentDetails;
import com.obterel.yuerbao.video.detail.request.CommentDetailRequest;
import com.obterel.yuerbao.video.detail.request.VideoCommentAddRequest;
import com.obterel.yuerbao.video.utils.ShortVideoHelper;
import com.valsaro.android.base.activity.SwipeBackActivity;
import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.android.loader.PageRequest;
import com.valsaro.android.loader.RecyclerPageLoader;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.imageloader.ImageLoader;

@Router(value = {"yb/video/comment_detail"}, bundleName = "Forum")
public class ShortVideoCommentDetailActivity extends SwipeBackActivity implements View.OnClickListener {
    private TextView sendButton;
    private View commentView;
    private EditText commentEdit;
    // The video this comment belongs to. It stays 0 until a successful load, and the menu item
    // appears only when it is positive.
    private long vid;
    private long commentId;//当前评论的id
    // Kept so that onDestroy can detach this same listener.
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;
    private ImageView avatarView;//用户头像
    private TextView nameView;//用户名字
    private TextView babyAgeView;//用户宝宝年龄
    private TextView contentView;//评论内容
    private TextView dateView;//评论日期
    private TextView countView;//总回复条数
    private CommentDetailAdapter adapter;
    // The last loaded result, null until the first onSuccess. The click and send handlers check it
    // before use.
    private CommentDetails commentDetails;
    private View overlayView;//覆盖在输入框底层的view

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loader.attachToActivity(this);
        setCenterTitle("回复评论");
        // comment_id arrives as a string extra. A parsed value of 0 is treated as no comment, so
        // the page shows a toast and closes before any view is set up.
        commentId = AndroidUtils.parseLong(getIntent().getStringExtra("comment_id"));
        if (commentId == 0) {
            ToastUtils.showShortToast("评论不存在或已被删除");
            finish();
            return;
        }
        commentView = findViewById(R.id.ll_comment_view);
        commentEdit = (EditText) findViewById(R.id.et_comment_edit);
        commentEdit.addTextChangedListener(textWatcher);
        sendButton = (TextView) findViewById(R.id.btn_send);
        sendButton.setOnClickListener(this);
        setupKeyboardListener();//监听键盘出来事件
        overlayView = findViewById(R.id.view_overlay);
        loader.refresh();
    }


    // The comment bar and overlay follow the keyboard: they are shown and the input focused when
    // it opens, and hidden and unfocused when it closes. The callbacks read overlayView only when
    // they fire, after onCreate has assigned it.
    private void setupKeyboardListener() {
        keyboardListener = KeyboardUtils.attachKeyboardListener(this, new KeyboardUtils.KeyboardListener() {
            @Override
            public void onKeyboardShown(int keyboardHeight) {
                overlayView.setVisibility(View.VISIBLE);
                commentView.setVisibility(View.VISIBLE);
                commentEdit.requestFocus();
            }

            @Override
            public void onKeyboardHidden() {
                commentView.setVisibility(View.GONE);
                overlayView.setVisibility(View.GONE);
                commentEdit.clearFocus();
            }
        });
    }

    // A field initializer, so the loader exists before onCreate calls attachToActivity and
    // refresh. It supplies the adapter, layout manager, request, callback and header for the paged
    // reply list.
    private RecyclerPageLoader<CommentDetails, Comment> loader =
            new RecyclerPageLoader<CommentDetails, Comment>() {
                @Override
                public LoadMoreRecyclerAdapter<Comment> createAdapter() {
                    // Also kept in a field so that sendComment can append a posted reply.
                    adapter = new CommentDetailAdapter(mContext, null);
                    return adapter;
                }

                @Override
                public RecyclerView.LayoutManager createLayoutManager() {
                    return new LinearLayoutManager(mContext);
                }

                @Override
                public PageRequest<CommentDetails> createRequest() {
                    return new CommentDetailRequest(commentId);
                }

                @Override
                public ResultCallback<CommentDetails> createCallback() {
                    return new ResultCallback<CommentDetails>() {
                        @Override
                        public void onSuccess(CommentDetails result) {
                            // The result is stored even when it fails the check below, so
                            // commentDetails can be non-null while the header was never bound.
                            commentDetails = result;
                            // Binding needs both the comment and its author. Without them the
                            // empty view is not hidden, nothing is bound and vid stays 0.
                            if (result.isSuccess() && result.mComment != null && result.mComment.mUser != null) {
                                vid = result.mComment.mVid;
                                //隐藏空页面
                                getEmptyView().setVisibility(View.GONE);
                                bindComment(result);
                                // Rebuilds the options menu now that vid may be positive, which
                                // lets onCreateOptionsMenu add the video item.
                                invalidateOptionsMenu();
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                        }

                        @Override
                        public void onFinish() {
                        }
                    };

                }

                @Override
                public View createHeaderView(LayoutInflater inflater, ViewGroup container) {
                    // The header views are captured into fields here and filled later by
                    // bindComment. In onClick, the avatar, name and age open the author's page,
                    // while the count and a header tap hide the keyboard.
                    View headerView = inflater.inflate(R.layout.video_layout_comment_list_header, container, false);
                    avatarView = (ImageView) headerView.findViewById(R.id.iv_avatar);
                    nameView = (TextView) headerView.findViewById(R.id.tv_name);
                    babyAgeView = (TextView) headerView.findViewById(R.id.baby_age);
                    contentView = (TextView) headerView.findViewById(R.id.tv_comment_content);
                    dateView = (TextView) headerView.findViewById(R.id.comment_date);
                    countView = (TextView) headerView.findViewById(R.id.tv_comment_count);

                    avatarView.setOnClickListener(ShortVideoCommentDetailActivity.this);
                    nameView.setOnClickListener(ShortVideoCommentDetailActivity.this);
                    babyAgeView.setOnClickListener(ShortVideoCommentDetailActivity.this);
                    countView.setOnClickListener(ShortVideoCommentDetailActivity.this);
                    headerView.setOnClickListener(ShortVideoCommentDetailActivity.this);
                    return headerView;
                }

                @Override
                protected int getLayoutResId() {
                    return R.layout.video_activity_comment_detail;
                }
            };

    // Fills the header from a loaded result. It also sets the input hint to "@" plus the author's
    // nick, so the reply reads as addressed to them.
    private void bindComment(CommentDetails commentDetails) {
        if (commentDetails.mComment.mUser != null) {
            ImageLoader.with(this).load(commentDetails.mComment.mUser.avatar).circle().placeholder(
                    R.drawable.shequ_img_avatar).into(avatarView);
            nameView.setText(commentDetails.mComment.mUser.nick);
            babyAgeView.setText(commentDetails.mComment.mUser.babyAgeText);
            commentEdit.setHint("@" + commentDetails.mComment.mUser.nick);
        }
        if (commentDetails.mComment != null) {
            contentView.setText(commentDetails.mComment.mContent);
            dateView.setText(commentDetails.mComment.mDateTime);
        }
        // The count is blank when CollectionUtils.isEmpty reports the comment's reply list empty;
        // otherwise it shows the size of commentDetails.getList().
        if (CollectionUtils.isEmpty(commentDetails.mComment.mCommentList)) {
            countView.setText("");
        } else {
            countView.setText(String.valueOf(commentDetails.getList().size()));
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Before a successful load vid is 0, so only the default menu is built.
        if (vid <= 0) {
            return super.onCreateOptionsMenu(menu);
        }
        // Item id 1 is what onOptionsItemSelected matches to open the video.
        menu.add(Menu.NONE, 1, Menu.NONE, "查看小视频");
        menu.getItem(0).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 1) {
            //打开小视频页面
            ShortVideoHelper.openDetailWithCover(mContext, vid, null);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_send) {
            sendComment();
        } else if (v.getId() == R.id.iv_avatar || v.getId() == R.id.tv_name || v.getId() == R.id.baby_age) {
            // Opens the author's profile only after details with a user have loaded; earlier taps
            // do nothing.
            if (commentDetails != null && commentDetails.mComment != null && commentDetails.mComment.mUser != null)
                HBRouter.open(mContext, "yuerbao://yb/user/main?user_id=" + commentDetails.mComment.mUser.uid);
        } else if (v.getId() == R.id.tv_comment_count || v.getId() == R.id.ll_header) {
            KeyboardUtils.hideKeyboard(getCurrentFocus());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both null checks matter because onCreate can return early when comment_id is 0, which
        // leaves these unset.
        if (commentEdit != null) {
            commentEdit.removeTextChangedListener(textWatcher);
        }
        if (keyboardListener != null) {
            KeyboardUtils.detachKeyboardListener(this, keyboardListener);
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {
        // The limit counts chars of the raw text, before sendComment trims it.
        private int maxLength = 50;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Send is enabled for any non-empty text, including text of only spaces; the trim
            // check in sendComment catches that case.
            sendButton.setEnabled(s.length() > 0);
            Editable editable = commentEdit.getText();
            int len = editable.length();
            // Example: a paste makes 53 chars with the cursor at 53. The text is cut to its first
            // 50 chars and the cursor is placed at 50. If the cursor was at 20 instead, the tail
            // past 50 is dropped and the cursor stays at 20. setText fires this watcher again, but
            // at length 50 this branch is skipped, so there is no loop.
            if (len > maxLength) {
                ToastUtils.showShortToast("评论不能超过50字哦");
                int selEndIndex = Selection.getSelectionEnd(editable);
                String text = editable.toString();
                //截取最大长度字符串
                String newStr = text.substring(0, maxLength);
                commentEdit.setText(newStr);
                editable = commentEdit.getText();

                //当输入字符个数超出限制的大小时，选择框停留在最后
                int newLen = editable.length();
                if (selEndIndex > newLen) {
                    selEndIndex = editable.length();
                }
                //设置新光标所在的位置
                Selection.setSelection(editable, selEndIndex);
            }
        }
    };

    /**
     * 发表评论
     */
    private void sendComment() {
        // Empty or whitespace-only input gets a prompt. Without loaded details the tap is ignored
        // silently, because the reply needs the author's uid.
        final String content = commentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showShortToast("请输入您的回复消息");
        } else if (commentDetails == null || commentDetails.mComment == null
                || commentDetails.mComment.mUser == null) {
            return;
        } else {
            // vid comes from the loaded comment, so the reply goes to the same video as the
            // comment it answers.
            VideoCommentAddRequest request = new VideoCommentAddRequest(vid, content);
            //给某人回复评论
            request.setParent(commentId, commentDetails.mComment.mUser.uid);
            request.setCallback(new ResultCallback<Comment>() {
                @Override
                public void onSuccess(Comment result) {
                    if (result.mSuccess) {
                        ToastUtils.showShortToast("评论成功");
                        // The callback can arrive after the activity is destroyed. The toast still
                        // shows, but the views and adapter are touched only while the activity is
                        // alive.
                        if (!AndroidUtils.isActivityDestroyed(ShortVideoCommentDetailActivity.this)) {
                            // The appended entry is built locally from the sent text and a fixed
                            // date label, not from the server result, and it has no user set.
                            Comment comment = new Comment();
                            comment.mContent = content;
                            comment.mDate = "刚刚";
                            //在评论列表加上我的评论
                            adapter.addItem(comment);
                            commentEdit.getText().clear();
                            KeyboardUtils.dismissKeyboard(getCurrentFocus());
                        }
                    } else {
                        ToastUtils.showShortToast(result.mMessage);
                    }
                }

                @Override
                public void onError(Exception e) {

                }

                @Override
                public void onFinish() {

                }
            });
            addRequestToQueue(request);
        }
    }
}
