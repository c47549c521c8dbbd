/*
 * Provides a comment input bar with a text field, a send button, a delete key and an emoji grid
 * panel sized to match the soft keyboard. Callers open it with show and close it with hide, and
 * the editor's Send action, the send button and emoji clicks all act on the same EditText.
 * keyboardState records whether the keyboard (1) or the emoji panel (2) is in front. The listener
 * added by addKeyboardListener reads it to decide whether a hidden keyboard should close the whole
 * bar. Results leave through CommentActionListener, which must be set before any button reacts.
 */
package com.obterel.yuerbao.time.home.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obterel.yuerbao.event.ValueEvent;
import com.obterel.yuerbao.keyboard.util.KeyboardUtils;
import com.obterel.yuerbao.time.emojifaces.EmojiClickListener;
import com.obterel.yuerbao.time.emojifaces.EmojiItem;
import com.obterel.yuerbao.time.emojifaces.EmojiPageLayout;
import com.obterel.yuerbao.time.emojifaces.EmojiUtils;
import com.obterel.yuerbao.tool.ToolResources.Drawable2;
import com.obterel.yuerbao.tool.ToolResources.IdRes;
import com.obterel.yuerbao.tool.ToolResources.LayoutRes;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.android.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 输入框
 *
 */
public class CommentView extends LinearLayout implements View.OnClickListener, EmojiClickListener {

    /**
     * Holds 1 while the soft keyboard is the active input and 2 after the emoji button swapped it
     * for the emoji panel; onClick and the keyboard listener flip it, and onKeyboardHidden reads
     * it.
     */
    private int keyboardState;
    private ImageView showEmojiButton;
    private View deleteButton;
    private TextView emojiIcon;
    private EmojiPageLayout emojiPageLayout;
    private LinearLayout keyboardPanel;
    private EditText commentEdit;
    private CommentActionListener commentActionListener;
    /**
     * Kept so removeKeyboardListener can detach the same instance; null means nothing is attached,
     * which makes repeated add and remove calls harmless.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    /**
     * Cleared by the emoji button and set back to true only by show; read through isKeyboardMode.
     */
    private boolean keyboardFlag = true;  //输入的是否是键盘

    public CommentView(Context context) {
        this(context, null);
    }

    public CommentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(LayoutRes.time_comment_view, this);
        commentEdit = (EditText) view.findViewById(IdRes.et_tool_comment_edit);
        keyboardPanel = (LinearLayout) view.findViewById(IdRes.key_board_panel_id);
        emojiPageLayout = (EmojiPageLayout) view.findViewById(IdRes.native_emoji_container);
        emojiIcon = (TextView) view.findViewById(IdRes.tv_emoji_icon);
        deleteButton = view.findViewById(IdRes.iv_delete);
        showEmojiButton = (ImageView) view.findViewById(IdRes.iv_show_emoji);
        emojiPageLayout.setmEmojiClickListener(this);
        deleteButton.setOnClickListener(this);
        showEmojiButton.setOnClickListener(this);
        view.findViewById(IdRes.tv_tool_comment_view_send).setOnClickListener(this);

        // A stored height equal to the default is treated as not yet measured, so 5/12 of the
        // screen height is used instead; a 1920 px tall screen gives 800 px.
        int keyboardHeight = KeyboardUtils.getKeyboardHeight(getContext());
        //与默认高度相同时，按屏幕高度的 5/12 计算
        if (keyboardHeight == KeyboardUtils.getDefaultKeyboardHeight(getContext())) {
            keyboardHeight = ScreenUtils.getScreenHeight() * 5 / 12;
        }
        // Set before setKeyboardHeight so the bar starts in keyboard mode.
        keyboardState = 1;
        setKeyboardHeight(keyboardHeight);

        commentEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    // Send is consumed even when no listener is set, so the IME does not act on
                    // it; sendComment itself calls the listener, hence the null check.
                    if (commentActionListener != null) sendComment();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 设定输入框的提示，并显示
     *
     * @param hintStr 提示内容
     */
    public void show(String hintStr) {
        // 设置表情按钮小笑脸
        if (this.getVisibility() != View.VISIBLE) {
            // Everything here runs only when the bar is hidden, so calling show again while it is
            // open keeps the current text and hint; the posted ValueEvent(1) pairs with
            // ValueEvent(2) in hide.
            showEmojiButton.setImageResource(Drawable2.social_ic_release_face);
            EventBus.getDefault().post(new ValueEvent(1));
            keyboardFlag = true;
            this.setVisibility(View.VISIBLE);
            commentEdit.setHint(hintStr);
            // Clears leftover text before the keyboard opens; keyboardState is not reset here.
            commentEdit.getEditableText().clear();
            KeyboardUtils.showKeyboard(commentEdit);
        }
    }

    /**
     * 设置当前键盘高度
     *
     * @param height 高度
     */
    private void setKeyboardHeight(int height) {
        // 键盘面板
        if (keyboardPanel.getLayoutParams().height != height || CollectionUtils.isEmpty(emojiPageLayout.getEmojis())) {
            // Rebuilds only when the height changed or the emoji grid was never filled, so
            // repeated keyboard-shown callbacks with the same height do no work.
            keyboardPanel.getLayoutParams().height = height;
            String emojiStr = EmojiUtils.codePointToString(128526);
            emojiIcon.setText(emojiStr);

            int minGridWidth = 40;
            int minGridHeight = 40;
            float gridStartY = 40.0F;

            // Columns are the screen width minus 40 px, divided by the icon size; rows are the
            // panel height minus the dp-converted top offset and 40 px, divided by the same size.
            // With a 1080 px screen, an 800 px panel, dp2px(40) of 120 and an icon size of 100,
            // this gives 10 columns and 6 rows, so 60 emojis per page.
            int widthGridCount = (ScreenUtils.getScreenWidth() - minGridWidth) / EmojiPageLayout.emojiIconSize;
            int heightGridCount = (height - AndroidUtils.dp2px(gridStartY) - minGridHeight) / EmojiPageLayout.emojiIconSize;
            // A zero count on either axis skips binding and leaves the grid as it was; this
            // happens, for example, when the panel is shorter than the offsets plus one icon.
            if (heightGridCount != 0 && widthGridCount != 0) {
                emojiPageLayout.bindEmojis(widthGridCount, widthGridCount * heightGridCount);    //至少会初始化一个列一行
            }
        }
    }

    /**
     * 隐藏输入框
     */
    public boolean hide() {
        // Returns false when the bar is already hidden, so callers can tell whether this call
        // closed it.
        if (this.getVisibility() != View.VISIBLE) {
            return false;
        }
        //恢复输入键盘界面
        EventBus.getDefault().post(new ValueEvent(2));
        //清除内容
        commentEdit.setText("");
        // Dropping focus also stops onEmojiClick and the delete key from editing until focus
        // returns.
        commentEdit.clearFocus();
        this.setVisibility(View.GONE);
        KeyboardUtils.hideKeyboard(commentEdit);
        return true;
    }

    /**
     * 是否为键盘输入模式
     */
    public boolean isKeyboardMode() {
        return keyboardFlag;
    }

    public void setCommentActionListener(CommentActionListener commentActionListener) {
        this.commentActionListener = commentActionListener;
    }

    @Override
    public void onEmojiClick(EmojiItem item) {
        // Inserts at the cursor only while the field has focus; otherwise the click is ignored.
        if (commentEdit.hasFocus()) {
            commentEdit.getText().insert(commentEdit.getSelectionStart(), item.getText());
        }
    }

    @Override
    public void onClick(View v) {
        // With no listener set, none of the three buttons react, including delete and the emoji
        // toggle.
        if (commentActionListener == null) {
            return;
        }
        int id = v.getId();
        if (id == IdRes.tv_tool_comment_view_send) {
            sendComment();
        } else if (id == IdRes.iv_delete) {
            if (commentEdit.hasFocus()) {
                EmojiUtils.sendBackspace(commentEdit);
            }
        } else if (id == IdRes.iv_show_emoji) {
            // The state becomes 2 before the keyboard is hidden, so the resulting onKeyboardHidden
            // callback sees emoji mode and does not close the bar.
            keyboardFlag = false;
            if (keyboardState == 1) {
                keyboardState = 2;
                commentActionListener.onShowEmoji();
                KeyboardUtils.hideKeyboard(commentEdit);
            } else if (keyboardState == 2) {
                keyboardState = 1;
                // Only reopens the keyboard; onKeyboardShown would also move a state of 2 back to
                // 1.
                KeyboardUtils.showKeyboard(commentEdit);
            }
        }

    }

    private void sendComment() {
        // Whitespace-only input counts as empty. The 240 limit applies to the trimmed text's
        // length in UTF-16 chars, and onSend receives the trimmed text, so "  hi  " is sent as
        // "hi".
        if (!TextUtils.isEmpty(commentEdit.getText()) && !TextUtils.isEmpty(commentEdit.getText().toString().trim())) {
            if (commentEdit.getText().toString().trim().length() > 240) {
                ToastUtils.showShortToast("内容不能超过240个字");
            } else {
                commentActionListener.onSend(commentEdit.getText().toString().trim());
                // Closing after a successful send also clears the field through hide.
                hide();
            }
        } else {
            ToastUtils.showShortToast("内容不能为空");
        }
    }

    /**
     * 删除表情键盘监听器
     */
    public void removeKeyboardListener() {
        if (globalLayoutListener != null) {
            // The cast requires the view to have been created with an Activity context.
            KeyboardUtils.detachKeyboardListener((Activity) getContext(), globalLayoutListener);
            globalLayoutListener = null;
        }
    }

    /**
     * 添加表情键盘监听器
     */
    public void addKeyboardListener() {
        if (globalLayoutListener == null) {
            // Attaches at most once; a second call while attached does nothing.
            globalLayoutListener = KeyboardUtils.attachKeyboardListener((Activity) getContext(), new KeyboardUtils.KeyboardListener() {
                @Override
                public void onKeyboardShown(int height) {
                    // Events are ignored until a listener is set, and also while the window lacks
                    // focus.
                    if (commentActionListener != null && hasWindowFocus()) {
                        if (keyboardState == 2) {
                            keyboardState = 1;
                        }
                        // Resizes the emoji panel to the reported keyboard height, so switching
                        // between keyboard and emoji panel keeps the same height.
                        setKeyboardHeight(height);
                        commentActionListener.onKeyboardShow(height);
                        showEmojiButton.setImageResource(Drawable2.social_ic_release_face);
                    }
                }

                @Override
                public void onKeyboardHidden() {
                    if (commentActionListener != null && hasWindowFocus()) {
                        showEmojiButton.setImageResource(Drawable2.shequ_ic_release_keyboard);
                        // In keyboard mode a hidden keyboard closes the whole bar; in emoji mode
                        // the bar stays open with the panel showing.
                        if (keyboardState == 1) {
                            hide();
                        }
                    }
                }
            });
        }
    }

    /**
     * onSend gets the trimmed text, onShowEmoji fires when switching to the emoji panel, and
     * onKeyboardShow passes on the height reported by the keyboard listener.
     */
    public interface CommentActionListener {
        void onSend(String text);

        void onShowEmoji();

        void onKeyboardShow(int keyboardHeight);
    }
}
