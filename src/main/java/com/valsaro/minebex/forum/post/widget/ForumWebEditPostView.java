/*
 * Shows an emoji-only panel under a web-based post editor and hands each picked emoji to the host
 * through EmojiSelectListener, since this view has no text field. The emoji fragment found in the
 * host activity reports picks to onEmojiSelected, which forwards them to the listener given to
 * setInputHelper. attachKeyboardListener sizes the panel to the keyboard and binds it to the face
 * icon and the activity's fragment container; the icon turns red while the panel opens and turns
 * back when the keyboard shows or hideFacePanel runs. release unregisters the keyboard listener
 * and drops the emoji listener.
 */
package com.valsaro.minebex.forum.post.widget;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obterel.yuerbao.keyboard.util.EmojiPanelBinder;
import com.obterel.yuerbao.keyboard.util.KeyboardUtils;
import com.obterel.yuerbao.keyboard.widget.SwitchPanelFrameLayout;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.emojifaces.EmojiActionListener;
import com.valsaro.minebex.forum.emojifaces.EmojiFragment;
import com.valsaro.minebex.forum.emojifaces.model.Emoji;

/**
 * 网页发帖的表情输入面板
 */
public class ForumWebEditPostView extends LinearLayout implements EmojiActionListener {

    /**
     * Receives picked emoji; onEmojiSelected forwards them only while one is set.
     */
    public interface EmojiSelectListener {
        void onEmojiSelected(Emoji emoji);
    }

    private LinearLayout faceContainer;

    private SwitchPanelFrameLayout keyboardPanel;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    private Context context;

    public ForumWebEditPostView(Context context) {
        this(context, null);
    }

    public ForumWebEditPostView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForumWebEditPostView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private ImageView faceIconView;

    private void initView() {
        setOrientation(VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        View layout = LayoutInflater.from(context).inflate(R.layout.forum_layout_web_sent_post_view, this);
        faceIconView = (ImageView) layout.findViewById(R.id.iv_select_face);
        keyboardPanel = (SwitchPanelFrameLayout) layout.findViewById(R.id.keyboard_panel_id);
        faceContainer = (LinearLayout) layout.findViewById(R.id.ll_face_container);

        if (context instanceof FragmentActivity) {
            EmojiFragment fragment = (EmojiFragment) ((FragmentActivity) context).getSupportFragmentManager().findFragmentById(R.id.fragment_face);
            fragment.setKeyEventPre("");
            fragment.setListener(this);
            // The delete button is hidden because deletion is left to the web editor, which is
            // also why onDeleteClick does nothing.
            fragment.setDeleteVisibility(GONE);
        }

        // The panel starts at the stored keyboard height, or a third of the screen when none is
        // known, until the keyboard reports its real height.
        int keyboardHeight = KeyboardUtils.getKeyboardHeight(context, -1);
        if (keyboardHeight <= 0) {
            keyboardHeight = AndroidUtils.getScreenHeight(context) / 3;
        }
        setViewHeightAsKeyboard(keyboardHeight);
    }

    /**
     * After release the view ignores emoji picks, because the listener is null; the host must call
     * it so the global layout listener does not outlive the activity.
     */
    public void release() {
        if (layoutListener != null) {
            KeyboardUtils.unregisterKeyboardListener((Activity) context, layoutListener);
        }

        selectListener = null;
    }

    @Override
    public void onDeleteClick() {
    }

    @Override
    public void onEmojiSelected(Emoji emoji) {
        if (selectListener != null) {
            selectListener.onEmojiSelected(emoji);
        }
    }

    private EmojiSelectListener selectListener;

    public void setInputHelper(EmojiSelectListener listener) {
        this.selectListener = listener;
    }

    public void attachKeyboardListener(final Activity activity) {
        // Registers once; layoutListener stays set after release, so later calls do not register
        // again.
        if (layoutListener == null) {
            keyboardPanel.setIgnoreRecommendHeight(true);
            layoutListener = KeyboardUtils.registerKeyboardListener(activity, keyboardPanel, new KeyboardUtils.KeyboardListener() {
                @Override
                public void onKeyboardShown(int height) {
                    setViewHeightAsKeyboard(height);
                    // The keyboard replaces the panel, so the face icon goes back to its inactive
                    // image.
                    faceIconView.setImageResource(R.drawable.shequ_ic_fatie_nicheng);
                }

                @Override
                public void onKeyboardHidden() {

                }
            });

            // The activity's fragment container, not a text field, is bound as the input view,
            // since the text lives in the web content.
            View contentView = activity.findViewById(R.id.fragment_container);

            EmojiPanelBinder.bind(keyboardPanel, contentView, new EmojiPanelBinder.InputEventListener() {
                @Override
                public void onInputEvent(boolean canShowPanel) {
                    // The red icon marks the emoji panel as open; only hideFacePanel and
                    // onKeyboardShown turn it back.
                    if (canShowPanel) {
                        faceIconView.setImageResource(R.drawable.shequ_ic_fatie_nicheng_red);
                    }
                }
            }, null, new EmojiPanelBinder.PanelBinding(faceContainer, faceIconView, null));
        }
    }

    private void setViewHeightAsKeyboard(int keyboardHeight) {
        if (keyboardPanel.getLayoutParams().height != keyboardHeight) {
            keyboardPanel.getLayoutParams().height = keyboardHeight;
            keyboardPanel.requestLayout();
        }
    }

    /**
     * Returns true only when it actually hid a visible panel, so a caller can use it to handle a
     * back press and otherwise go on.
     */
    public boolean hideFacePanel() {
        if (keyboardPanel != null && keyboardPanel.getVisibility() != GONE) {
            keyboardPanel.setVisibility(GONE);
            faceIconView.setImageResource(R.drawable.shequ_ic_fatie_nicheng);
            return true;
        }
        return false;
    }
}
