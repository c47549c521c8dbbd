/*
 * Provides a comment input bar with a soft keyboard and an emoji panel. It sizes the emoji pages
 * to the keyboard height and validates text before passing it to a CommentActionListener.
 * inputState tracks keyboard mode (1) or emoji mode (2), and both the toggle click and the
 * callbacks registered by addKeyboardListener change it. That listener needs an Activity context
 * and is released with removeKeyboardListener. Showing and hiding post a CommentVisibilityEvent
 * with 1 or 2 on the default EventBus.
 */
package com.obterel.yuerbao.tool.time.home.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obterel.yuerbao.event.CommentVisibilityEvent;
import com.obterel.yuerbao.keyboard.util.KeyboardUtil;
import com.obterel.yuerbao.tool.ToolResources;
import com.obterel.yuerbao.tool.time.emojifaces.Emoji;
import com.obterel.yuerbao.tool.time.emojifaces.EmojiClickListener;
import com.obterel.yuerbao.tool.time.emojifaces.EmojiData;
import com.obterel.yuerbao.tool.time.emojifaces.EmojiPageLayout;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.DensityUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.utils.UiUtils;

import org.greenrobot.eventbus.EventBus;

public class CommentView extends LinearLayout implements View.OnClickListener, EmojiClickListener {

    private EditText inputEditText;
    private LinearLayout keyboardPanel;
    private EmojiPageLayout emojiPageLayout;
    private TextView emojiIconView;
    private ImageView emojiToggleView;
    private CommentActionListener actionListener;
    private View deleteView;
    /**
     * Holds the listener returned by KeyboardUtil.attach so it can be detached; null means none is
     * attached.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;
    /**
     * Only the values 1 (keyboard) and 2 (emoji panel) are ever assigned.
     */
    private int inputState;
    /**
     * True on creation and on each showWithHint, and false once the emoji toggle is clicked.
     */
    private boolean focusRequested = true;

    public CommentView(Context context) {
        this(context, null);
    }

    public CommentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View root = layoutInflater.inflate(ToolResources.Layout.time_comment_view, this);

        inputEditText = (EditText) root.findViewById(ToolResources.Id.et_tool_comment_edit);
        keyboardPanel = (LinearLayout) root.findViewById(ToolResources.Id.key_board_panel_id);
        emojiPageLayout = (EmojiPageLayout) root.findViewById(ToolResources.Id.native_emoji_container);
        emojiIconView = (TextView) root.findViewById(ToolResources.Id.tv_emoji_icon);
        deleteView = root.findViewById(ToolResources.Id.iv_delete);
        emojiToggleView = (ImageView) root.findViewById(ToolResources.Id.iv_show_emoji);

        emojiPageLayout.setmEmojiClickListener(this);
        deleteView.setOnClickListener(this);
        emojiToggleView.setOnClickListener(this);
        root.findViewById(ToolResources.Id.tv_tool_comment_view_send).setOnClickListener(this);

        int keyboardHeight = KeyboardUtil.getKeyboardHeight(getContext());
        // Use 5/12 of the screen height while the stored height is still the default one
        if (keyboardHeight == KeyboardUtil.getDefaultKeyboardHeight(getContext())) {
            keyboardHeight = DensityUtils.getScreenHeight() * 5 / 12;
        }
        // The view starts in keyboard mode.
        inputState = 1;
        setKeyboardHeight(keyboardHeight);
    }

    public void showWithHint(String hint) {
        // Acts only when hidden, so calling it on an open box keeps the typed text and hint.
        if (getVisibility() != VISIBLE) {
            emojiToggleView.setImageResource(ToolResources.Drawable2.social_ic_release_face);
            EventBus.getDefault().post(new CommentVisibilityEvent(1));
            focusRequested = true;
            setVisibility(VISIBLE);
            inputEditText.setHint(hint);
            inputEditText.getEditableText().clear();
            KeyboardUtil.showKeyboard(inputEditText);
        }
    }

    private void setKeyboardHeight(int keyboardHeight) {
        // Rebuilds the pages only when the height changed or no emojis are loaded yet, which
        // avoids redoing the work on every keyboard callback.
        if (keyboardPanel.getLayoutParams().height != keyboardHeight || CollectionUtils.isEmpty(emojiPageLayout.getEmojis())) {
            keyboardPanel.getLayoutParams().height = keyboardHeight;
            emojiIconView.setText(EmojiData.getEmojiByUnicode(128526));
            int bothPadding = 40;
            // Columns are (screenWidth - 40) / emojiSize and rows are (height - 40dp - 40) /
            // emojiSize. Example: if emojiSize were 100 with a 1080 screen, 800 height and 40dp =
            // 120, that gives 10 columns, 6 rows and 60 emojis per page.
            int width = (UiUtils.getScreenWidth(getContext()) - bothPadding) / EmojiPageLayout.emojiSize;
            int height = (keyboardHeight - UiUtils.dip2px(40f) - bothPadding) / EmojiPageLayout.emojiSize;
            // Pages are skipped when the panel cannot fit even one row or column.
            if (height != 0 && width != 0) {
                emojiPageLayout.initPages(width, width * height);
            }
        }
    }

    /**
     * Returns true only when the box was visible and this call hid it.
     */
    public boolean hideComment() {
        boolean overed = false;
        if (getVisibility() == VISIBLE) {
            overed = true;
            EventBus.getDefault().post(new CommentVisibilityEvent(2));
            inputEditText.setText("");
            inputEditText.clearFocus();
            setVisibility(GONE);
            KeyboardUtil.hideKeyboard(inputEditText);
        }
        return overed;
    }

    public boolean isFocusRequested() {
        return focusRequested;
    }

    public void setCommentActionListener(CommentActionListener listener) {
        actionListener = listener;
    }

    @Override
    public void onEmojiClick(Emoji emoji) {
        // The emoji is inserted at the cursor only while the input has focus.
        if (inputEditText.hasFocus()) {
            inputEditText.getText().insert(inputEditText.getSelectionStart(), emoji.getValue());
        }
    }

    @Override
    public void onClick(View view) {
        // With no listener, every click is ignored, including delete and the emoji toggle.
        if (actionListener == null) {
            return;
        }
        int id = view.getId();
        if (id == ToolResources.Id.tv_tool_comment_view_send) {
            // The text is checked after trimming: empty text shows a toast, more than 240
            // characters shows a toast, and otherwise the trimmed text is sent and the box closes.
            if (TextUtils.isEmpty(inputEditText.getText()) || TextUtils.isEmpty(inputEditText.getText().toString().trim())) {
                ToastUtils.showToast("内容不能为空");
            } else {
                if (inputEditText.getText().toString().trim().length() > 240) {
                    ToastUtils.showToast("内容不能超过240个字");
                } else {
                    actionListener.onSendComment(inputEditText.getText().toString().trim());
                    hideComment();
                }
            }
        } else if (id == ToolResources.Id.iv_delete) {
            if (inputEditText.hasFocus()) {
                EmojiData.deleteBackward(inputEditText);
            }
        } else if (id == ToolResources.Id.iv_show_emoji) {
            focusRequested = false;
            // inputState becomes 2 before the keyboard is hidden, so the onKeyboardHidden callback
            // sees emoji mode and does not close the box.
            if (inputState == 1) {
                inputState = 2;
                actionListener.onSwitchToEmoji();
                KeyboardUtil.hideKeyboard(inputEditText);
            } else if (inputState == 2) {
                inputState = 1;
                KeyboardUtil.showKeyboard(inputEditText);
            }
        }
    }

    public void removeKeyboardListener() {
        if (keyboardListener != null) {
            // The cast requires this view to live in an Activity context; the same applies in
            // addKeyboardListener.
            KeyboardUtil.detach((Activity) getContext(), keyboardListener);
            keyboardListener = null;
        }
    }

    public void addKeyboardListener() {
        if (keyboardListener == null) {
            keyboardListener = KeyboardUtil.attach((Activity) getContext(),
                    new KeyboardUtil.KeyboardListener() {
                        @Override
                        public void onKeyboardHeightChanged(int height) {
                            // Callbacks are ignored when there is no listener or this window lacks
                            // focus.
                            if (actionListener != null && hasWindowFocus()) {
                                // A keyboard appearing means keyboard mode again, and the panel is
                                // resized to the real keyboard height.
                                if (inputState == 2) {
                                    inputState = 1;
                                }
                                setKeyboardHeight(height);
                                actionListener.onKeyboardHeightChanged(height);
                                emojiToggleView.setImageResource(ToolResources.Drawable2.social_ic_release_face);
                            }
                        }

                        @Override
                        public void onKeyboardHidden() {
                            if (actionListener != null && hasWindowFocus()) {
                                // The toggle icon switches to the keyboard icon, offering a way
                                // back to typing.
                                emojiToggleView.setImageResource(ToolResources.Drawable2.shequ_ic_release_keyboard);
                                // A keyboard closing in keyboard mode closes the whole comment
                                // box; in emoji mode the box stays open.
                                if (inputState == 1) {
                                    hideComment();
                                }
                            }
                        }
                    });
        }
    }

    public interface CommentActionListener {

        public void onSendComment(String string);

        public void onKeyboardHeightChanged(int height);

        public void onSwitchToEmoji();
    }

}
