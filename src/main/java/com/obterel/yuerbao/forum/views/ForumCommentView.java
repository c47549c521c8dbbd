/*
 * Bottom comment bar for a post detail screen that switches among four modes: collapsed (a like
 * icon and a tappable placeholder), text input, text input with a custom hint, and input with the
 * selected-picture row shown. setupView stores the mode, and updateMode then resets visibility,
 * hints, keyboard and the left icon's click action for that mode. Pressing send builds a
 * provisional CommentModel in newComment and passes the text and pictures to the CommentCallback.
 * The host later passes the server reply to onCommentResult, which completes that model and
 * inserts it into the PostAdapter. A non-editable bar can open a linked editable one.
 */
package com.obterel.yuerbao.forum.views;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obterel.yuerbao.forum.ForumResource.ForumDrawable;
import com.obterel.yuerbao.forum.ForumResource.ForumId;
import com.obterel.yuerbao.forum.ForumResource.ForumLayout;
import com.obterel.yuerbao.forum.adapter.PicAdapter;
import com.obterel.yuerbao.forum.model.ForumCommentResult;
import com.obterel.yuerbao.forum.postdetail.adapter.PostAdapter;
import com.obterel.yuerbao.forum.postdetail.model.CommentModel;
import com.obterel.yuerbao.forum.utils.LikeAnimUtils;
import com.valsaro.android.account.UserAccountManager;
import com.valsaro.android.account.model.UserInfo;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.views.EmptyView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements PicAdapter.PicListener so that picture-count changes from its own adapter update the
 * counter label and the left icon.
 */
public class ForumCommentView extends LinearLayout implements PicAdapter.PicListener {
    /**
     * Mode values for setupView. Only MODE_INPUT_REPLY sets canReply to false, and that makes
     * setupView ignore a later MODE_COLLAPSE request.
     */
    public static final int MODE_COLLAPSE = 0;
    public static final int MODE_INPUT = 1;
    public static final int MODE_INPUT_LF = 2;
    public static final int MODE_INPUT_REPLY = 3;

    /**
     * A value of 1 means liked and any other value shows the unliked icon. The collapsed-mode
     * click sends add=true only when the value is exactly 0.
     */
    private int likeStatus;
    private TextView fakeInput;
    private ImageView leftIcon;
    private TextView rightButton;
    private LinearLayout picContainer;
    private RecyclerView picList;
    private PicAdapter picAdapter;
    private TextView restPicCount;
    private EditText inputEdit;

    private CommentCallback callback;
    private InputMethodManager inputMethodManager;
    /**
     * Read only by MODE_INPUT_LF; the other input modes set a fixed hint text.
     */
    private String hint = "";
    /**
     * Starts at MODE_COLLAPSE, which initView applies through updateMode.
     */
    private int mode = 0;
    /**
     * While this is true (the default), entering MODE_COLLAPSE hides the whole view. A
     * non-editable bar stays visible in collapsed form, and its placeholder opens linkedView
     * instead.
     */
    private boolean editable = true;
    private ForumCommentView linkedView;

    /**
     * Set by setComment. MODE_INPUT and MODE_INPUT_REPLY reset it to null, so call setComment
     * after switching to those modes, or use MODE_INPUT_LF, which keeps it.
     */
    private CommentModel replyTarget;
    /**
     * Built when send is pressed. Its mCommentId holds the reply target id (0 for a top-level
     * comment) until onCommentResult replaces it with the server id.
     */
    public CommentModel newComment;
    public boolean canReply = true;

    public ForumCommentView(Context context) {
        super(context);
        initView();
    }

    public ForumCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ForumCommentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public void setLike(int type) {
        updateLike(type, false);
    }

    /**
     * The icon changes only while collapsed. In other modes the status is only stored, and
     * updateMode applies it on the next switch to MODE_COLLAPSE. The animation plays only for a
     * liked status with animate true.
     */
    public void updateLike(int type, boolean animate) {
        likeStatus = type;
        if (mode == MODE_COLLAPSE) {
            if (likeStatus == 1) {
                leftIcon.setImageResource(ForumDrawable.shequ_ic_huifu_yizhan);
                if(animate){
                    LikeAnimUtils.playLikeAnimation(leftIcon);
                }
            } else {
                leftIcon.setImageResource(ForumDrawable.ic_shequ_xq_dianzhan);
            }
        }
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setComment(CommentModel comment) {
        replyTarget = comment;
    }

    /**
     * Also makes the view visible, undoing the self-hiding that the initial collapsed mode does
     * for editable views.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
        setVisibility(View.VISIBLE);
    }

    public void setEidtView(ForumCommentView t){
        this.linkedView = t;
    }

    /**
     * Must run after the send button has filled newComment and before clearInput nulls it;
     * otherwise it returns without changing anything.
     */
    public void onCommentResult(ForumCommentResult model, PostAdapter adapter, RecyclerView detailList, EmptyView emptyView) {
        if(model == null || newComment == null){
            return;
        }
        // This is the reply target id saved at send time, not the new comment's own id.
        int commentId = newComment.mCommentId;
        if (model.mUserModel != null) { // 发布成功 更新补充信息
            newComment.mLifeCycle = model.mUserModel.lifeCycle;
            newComment.mVerificationType = model.mUserModel.verificationType;
            newComment.mIsGroupOwner = model.mUserModel.isGroupOwner;
            newComment.mIsGroupViceOwner = model.mUserModel.isGroupViceOwner;
            newComment.isPostOwner = model.mUserModel.isPostOwner;
            newComment.mImgs = model.mImages;
            newComment.setMuteStatus(false);
        }
        if (commentId != 0) {
            newComment.mCommentId = (int) model.mCommentId;
            // Adapter row of the current comment, starting at 1 when hasMore() is true. For
            // example, with hasMore() true and a match in the third top-level comment, the loop
            // notifies row 3.
            int pos = adapter.hasMore() ? 1 : 0;
            for (CommentModel c : adapter.getComments()) {
                // 对楼主评论
                if (c.mCommentId == commentId) {
                    if (c.mChildren == null) {
                        c.mChildren = new ArrayList<>();
                    }
                    // The reply is appended to the matched comment's children and the child count
                    // is raised by one before that row is redrawn.
                    c.mChildren.add(newComment);
                    c.changeChildCount(1);
                    adapter.notifyItemChanged(pos);
                    return;
                }
                // 对楼层评论
                boolean findComment = false;
                if (c.mChildren != null) {
                    for (CommentModel cc : c.mChildren) {
                        if (cc.mCommentId == commentId) {
                            // A reply to a child comment goes into the parent's flat child list,
                            // not under the child. The break right after the add ends the loop
                            // before the iterator of the modified list advances, which for a list
                            // such as ArrayList would throw ConcurrentModificationException.
                            c.mChildren.add(newComment);
                            c.changeChildCount(1);
                            findComment = true;
                            break;
                        }
                    }
                }
                if (findComment) {
                    adapter.notifyItemChanged(pos);
                    return;
                }
                // If no comment matches, the loop ends without inserting anything; only
                // newComment's id has been updated.
                pos++;
            }
        } else {
            // A zero target id means a top-level comment: it is appended, the empty placeholder is
            // hidden and the list scrolls to the last row.
            newComment.mCommentId = (int) model.mCommentId;
            emptyView.setVisibility(GONE);
            adapter.addItem(newComment);
            detailList.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    /**
     * Resets the text, reply target, provisional comment and selected pictures; the current mode
     * is left unchanged.
     */
    public void clearInput() {
        inputEdit.getEditableText().clear();
        replyTarget = null;
        newComment = null;
        picAdapter.clearPics();
    }

    /**
     * Every result goes to the picture adapter first. Only request code 1112, when at least one
     * picture is then selected, also opens MODE_INPUT_REPLY so the picture row becomes visible.
     */
    public void onPicResult(int requestCode, Intent data) {
        picAdapter.handleResult(requestCode, data);
        if (requestCode == 1112 && !picAdapter.getSelectedPics().isEmpty()) {
            setupView(MODE_INPUT_REPLY);
        }
    }

    @Override
    public void onPicCountChanged(int count) {
        // The label assumes a limit of nine: with 3 pictures selected it shows 6. The left icon
        // uses its marked variant whenever count is above zero.
        restPicCount.setText(String.format("还能添加%d张图片", 9-count));
        if (count == 0) {
            leftIcon.setImageResource(ForumDrawable.ic_shequ_xq_pic);
        } else {
            leftIcon.setImageResource(ForumDrawable.ic_shequ_xq_pic_dian);
        }
    }

    public void setCallBack(CommentCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void initView() {
        // A hosting Context that implements CommentCallback is used by default; setCallBack can
        // replace it later.
        if (getContext() instanceof CommentCallback) {
            callback = (CommentCallback) getContext();
        }
        View view = LayoutInflater.from(getContext()).inflate(ForumLayout.forum_layout_comment_view, this);
        leftIcon = (ImageView) view.findViewById(ForumId.iv_left);
        rightButton = (TextView) view.findViewById(ForumId.btn_right);
        picList = (RecyclerView) view.findViewById(ForumId.rv_selected_pic);
        restPicCount = (TextView) view.findViewById(ForumId.tv_rest_pic_num);
        inputEdit = (EditText) view.findViewById(ForumId.et_middle);
        picContainer = (LinearLayout) view.findViewById(ForumId.ll_pic);
        fakeInput = (TextView)view.findViewById(ForumId.tv_fake_middle);
        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // A tap on the placeholder acts only on a non-editable bar with a linked view, which is
        // then shown and opened in MODE_INPUT.
        fakeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!editable && linkedView != null){
                    linkedView.setVisibility(View.VISIBLE);
                    linkedView.setupView(ForumCommentView.MODE_INPUT);
                }
            }
        });
        // Focusing the text field while the picture row is open switches to MODE_INPUT, which
        // hides the row and brings up the keyboard.
        inputEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus && mode == MODE_INPUT_REPLY){
                    setupView(MODE_INPUT);
                }
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sending needs a callback; without one the tap does nothing.
                if (callback != null) {
                    int replyId = replyTarget == null ? 0 : replyTarget.mCommentId;
                    newComment = new CommentModel();
                    String content = inputEdit.getText().toString();
                    UserInfo info = UserAccountManager.getInstance().getUserInfo();
                    // Without user info the send stops after a toast and a log entry, and the
                    // callback is not called.
                    if (info == null) {
                        ToastUtils.show("无法获取用户信息");
                        Log.e("ForumCommentView", "无法获取用户信息");
                        return;
                    }
                    // A reply stores a display string with the sender's and the target's nicks in
                    // mContent and the raw text in mOriContent. A top-level comment stores only
                    // the raw text.
                    if (replyTarget == null) {
                        newComment.mContent = content;
                    } else {
                        newComment.mContent = info.nick
                                + " : 回复" + replyTarget.mNick + " : " + content;
                        newComment.mOriContent = content;
                        newComment.mParentNick = replyTarget.mNick;
                    }
                    // The target id is kept in mCommentId so that onCommentResult can find the
                    // parent. Floor and time get fixed placeholder texts.
                    newComment.mCommentId = replyId;
                    newComment.mNick = info.nick;
                    newComment.mUid = info.userId;
                    newComment.mAvatar = info.avatar;
                    newComment.mFloorInfo = "最新回复";
                    newComment.mCreateAt = "刚刚";
                    // The callback receives the raw text, not the prefixed display string,
                    // together with the current mode and the selected pictures.
                    callback.onCommentSubmit(replyId, mode, content, picAdapter.getSelectedPics());
                }
            }
        });
        picAdapter = new PicAdapter(getContext(), null);
        picAdapter.setListener(this);
        picList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        picList.setAdapter(picAdapter);
        // Applies the initial MODE_COLLAPSE, so an editable view hides itself right after
        // construction and calls onCollapse when a Context callback exists.
        updateMode();
    }

    /**
     * Each case sets visibility, hint and keyboard state for its mode. The cases that show the
     * left icon also replace its click listener, because the icon means like in collapsed mode and
     * pictures in the input modes.
     */
    private void updateMode() {
        switch (mode) {
            case MODE_COLLAPSE:
                canReply = true;
                picContainer.setVisibility(GONE);
                inputEdit.setVisibility(GONE);
                rightButton.setVisibility(GONE);
                fakeInput.setVisibility(VISIBLE);
                leftIcon.setVisibility(VISIBLE);
                if(likeStatus == 1){
                    leftIcon.setImageResource(ForumDrawable.shequ_ic_huifu_yizhan);
                } else {
                    leftIcon.setImageResource(ForumDrawable.ic_shequ_xq_dianzhan);
                }
                leftIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(callback != null){
                            // add is true only when likeStatus is 0. The view does not change
                            // likeStatus itself; it waits for setLike or updateLike.
                            callback.onLikeToggle(likeStatus==0);
                        }
                    }
                });
                inputEdit.setHint("看帖回复能减肥");
                fakeInput.setText("看帖回复能减肥");
                inputEdit.clearFocus();
                inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
                if(callback!=null){
                    callback.onCollapse();
                }
                if(editable) {
                    ForumCommentView.this.setVisibility(GONE);
                }
                break;
            case MODE_INPUT:
                canReply = true;
                setVisibility(VISIBLE);
                fakeInput.setVisibility(GONE);
                inputEdit.setVisibility(VISIBLE);
                leftIcon.setVisibility(VISIBLE);
                replyTarget = null;
                leftIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!picAdapter.getSelectedPics().isEmpty()) {
                            setupView(MODE_INPUT_REPLY);
                        } else {
                            hideKeyboard();
                        }
                    }
                });
                if (picAdapter.getSelectedPics().isEmpty()) {
                    leftIcon.setImageResource(ForumDrawable.ic_shequ_xq_pic);
                } else {
                    leftIcon.setImageResource(ForumDrawable.ic_shequ_xq_pic_dian);
                }
                rightButton.setVisibility(VISIBLE);
                inputEdit.setHint("看帖回复能减肥");
                // Focus is requested first because showSoftInput needs the focused field.
                inputEdit.requestFocus();
                inputMethodManager.showSoftInput(inputEdit, InputMethodManager.SHOW_FORCED);
                picContainer.setVisibility(GONE);
                break;
            case MODE_INPUT_LF:
                canReply = true;
                setVisibility(VISIBLE);
                fakeInput.setVisibility(GONE);
                inputEdit.setVisibility(VISIBLE);
                rightButton.setVisibility(VISIBLE);
                // The left icon is hidden in this mode and the hint comes from setHint. The text
                // is cleared, and replyTarget is kept.
                leftIcon.setVisibility(GONE);
                inputEdit.setHint(hint);
                inputEdit.getEditableText().clear();
                inputEdit.requestFocus();
                inputMethodManager.showSoftInput(inputEdit, InputMethodManager.SHOW_FORCED);
                break;
            case MODE_INPUT_REPLY:
                // Blocks collapse requests while the picture row is open; every other mode sets
                // this back to true.
                canReply = false;
                // The keyboard is hidden and focus is cleared for the picture row. Focusing the
                // field again returns to MODE_INPUT through the focus listener.
                inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
                setVisibility(VISIBLE);
                fakeInput.setVisibility(GONE);
                inputEdit.setVisibility(VISIBLE);
                inputEdit.clearFocus();
                leftIcon.setVisibility(VISIBLE);
                replyTarget = null;
                leftIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!picAdapter.getSelectedPics().isEmpty()) {
                            setupView(MODE_INPUT_REPLY);
                        } else {
                            hideKeyboard();
                        }
                    }
                });
                rightButton.setVisibility(VISIBLE);
                inputEdit.setHint("看帖回复能减肥");
                picContainer.setVisibility(VISIBLE);
                if (!picAdapter.getSelectedPics().isEmpty()) {
                    picContainer.setVisibility(VISIBLE);
                    leftIcon.setImageResource(ForumDrawable.ic_shequ_xq_pic_dian);
                } else {
                    picContainer.setVisibility(GONE);
                    leftIcon.setImageResource(ForumDrawable.ic_shequ_xq_pic);
                }
                break;
        }
    }

    // 设置输入框模式
    public void setupView(int tp) {
        // Collapse is refused only while MODE_INPUT_REPLY is active. Any other request is applied,
        // even for the current mode, which rebuilds the view for it.
        if (tp == ForumCommentView.MODE_COLLAPSE && !canReply) {
            return;
        }
        mode = tp;
        updateMode();
    }


    /**
     * Hides the keyboard, then asks the picture adapter to collapse.
     */
    private void hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
        if (picAdapter != null) {
            picAdapter.collapse();
        }
    }

    public interface CommentCallback{
        void onLikeToggle(boolean add);
        /**
         * topicId receives the reply target's comment id, or 0 for a top-level comment.
         */
        void onCommentSubmit(int topicId, int mode, String inputText, List<String> picUrls);
        void onCollapse();
    }
}
