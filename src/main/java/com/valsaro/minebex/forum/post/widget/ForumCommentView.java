/*
 * Builds a post's comment bar, which sits collapsed as a one-line hint with a comment count and a
 * share icon, and expands into an editor with emoji and picture panels, a send button and a
 * dimming shade over the page. attachKeyboardListener must be called before the keyboard or the
 * panels drive it: keyboard and panel events call expandInput, and sending, tapping the shade or
 * hiding the keyboard calls collapseInput. Those two methods share panelState, inputMode, the hint
 * fields and the selected picture list. The host reports bar taps, sends and shares through
 * CommentActionListener, and must forward picker results to onActivityResult.
 */
package com.valsaro.minebex.forum.post.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obterel.yuerbao.keyboard.util.EmojiPanelBinder;
import com.obterel.yuerbao.keyboard.util.KeyboardUtils;
import com.obterel.yuerbao.keyboard.widget.SwitchPanelFrameLayout;
import com.valsaro.android.analyse.AnalyseManager;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.widget.VerticallyCenteredImageSpan;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.emojifaces.EmojiActionListener;
import com.valsaro.minebex.forum.emojifaces.EmojiFragment;
import com.valsaro.minebex.forum.emojifaces.EmojiHelper;
import com.valsaro.minebex.forum.emojifaces.model.Emoji;
import com.valsaro.minebex.forum.post.adapter.SelectPicAdapter;
import com.valsaro.minebex.forum.utils.ForumNavigator;
import com.valsaro.minebex.forum.utils.ForumViewHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 论坛评论
 */
public class ForumCommentView extends LinearLayout implements View.OnClickListener, EmojiActionListener, SelectPicAdapter.OnCountChangedListener {

    /**
     * Host callbacks: onCommentClick and onShare fire from the count and share views, and onSend
     * fires only after the send button's length checks pass.
     */
    public interface CommentActionListener {
        void onCommentClick();

        void onSend(String text, List<String> paths);

        void onShare();
    }

    private LinearLayout faceContainer;
    private LinearLayout picContainer;
    private View actionContainer;
    private View shareIconView;
    private View shadeView;
    private FrameLayout.LayoutParams shadeLayoutParams;
    private int shadeHeight;
    private ImageView selectPicView;
    private ImageView selectFaceView;
    private TextView restPicNumView;
    private EditText editText;
    private View commentCountView;
    private TextView commentCountText;
    private SelectPicAdapter picAdapter;
    private SwitchPanelFrameLayout keyboardPanel;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * Reused buffer for getLocationOnScreen, so each expansion measures without allocating.
     */
    private int[] location = new int[2];

    /**
     * 状态后退
     */
    private static final int STATE_COLLAPSE = 2;
    /**
     * 状态前进（待后退）
     */
    private static final int STATE_EXPAND = 1;

    /**
     * 键盘弹出 + 表情选择或者图片选择
     */
    private final static int INPUT_MODE_NORMAL = 10;

    /**
     * 不显示图片和表情选择入口
     */
    public final static int INPUT_MODE_PICS = 13;

    /**
     * 用户输入框内提示内容
     */
    // The first three characters ("pen") are covered by the pen icon span set in initView.
    private SpannableString replyHint = new SpannableString("pen抢沙发，说说你的看法");
    private SpannableString defaultHint = new SpannableString("pen看帖回复能减肥");
    private SpannableString customHint = new SpannableString("pen写下你的回答");
    /**
     * One-off hint from setHint; expandInput prefers it over the defaults, and collapseInput drops
     * it.
     */
    private SpannableString pendingHint;

    /**
     * Moves to STATE_EXPAND in expandInput or when a panel opens, and back to STATE_COLLAPSE only
     * in collapseInput.
     */
    private int panelState = STATE_COLLAPSE;
    /**
     * Filled from setHintType or with the comment count by setCountAndHint; collapseInput and
     * expandInput choose replyHint only when it is 0, and the -1 default selects defaultHint.
     */
    private int hintType = -1;
    private int pageType;
    /**
     * 用于记录选择的图片,在点击评论的时候调用
     */
    private List<String> selectedPics = new ArrayList<>();

    private int statusBarHeight;
    /**
     * 输入模式
     */
    private int inputMode = INPUT_MODE_NORMAL;
    /**
     * Mode used by the previous expansion; -1 means none, and a successful send resets it to -1 so
     * the next draft starts in the requested mode.
     */
    private int lastInputMode = -1;
    private CommentActionListener callback;
    /**
     * True while the system keyboard, not a panel, is what shows; onKeyboardHidden collapses only
     * in that case, so switching to a panel keeps the editor open.
     */
    private boolean keyboardShown;
    private String postId;
    private Context context;

    public ForumCommentView(Context context) {
        this(context, null);
    }

    public ForumCommentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForumCommentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    /**
     * Current face icon; onKeyboardShown swaps it back from the red variant so the icon stops
     * looking active once the keyboard takes over.
     */
    private int faceIconRes = R.drawable.shequ_ic_fatie_nicheng;
    private boolean useCustomHint;

    private void initView() {
        setOrientation(VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        statusBarHeight = ScreenUtils.getStatusBarHeight();
        // Each span covers indexes 0 to 3, the three placeholder characters, so the hints open
        // with the pen image instead of that text.
        replyHint.setSpan(new VerticallyCenteredImageSpan(context, R.drawable.shequ_ic_release_pen), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        defaultHint.setSpan(new VerticallyCenteredImageSpan(context, R.drawable.shequ_ic_release_pen), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        customHint.setSpan(new VerticallyCenteredImageSpan(context, R.drawable.shequ_ic_release_pen), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        View layout = LayoutInflater.from(context).inflate(R.layout.forum_layout_comment_view, this);
        actionContainer = layout.findViewById(R.id.rl_action_contanier);
        selectPicView = (ImageView) layout.findViewById(R.id.iv_select_pic);
        selectFaceView = (ImageView) layout.findViewById(R.id.iv_select_face);
        selectFaceView.setImageResource(faceIconRes);
        RecyclerView picView = (RecyclerView) layout.findViewById(R.id.rv_selected_pic);
        restPicNumView = (TextView) layout.findViewById(R.id.tv_rest_pic_num);
        editText = (EditText) layout.findViewById(R.id.et_middle);
        keyboardPanel = (SwitchPanelFrameLayout) layout.findViewById(R.id.keyboard_panel_id);
        picContainer = (LinearLayout) layout.findViewById(R.id.ll_pic_container);
        faceContainer = (LinearLayout) layout.findViewById(R.id.ll_face_container);
        commentCountView = layout.findViewById(R.id.fl_comment_view_comment_conunt);
        commentCountText = (TextView) layout.findViewById(R.id.tv_comment_view_comment_count);
        shareIconView = layout.findViewById(R.id.iv_comment_view_share_icon);
        shareIconView.setOnClickListener(this);
        commentCountView.setOnClickListener(this);

        // The emoji picker is looked up in the hosting activity, so that layout must contain
        // fragment_face; setListener routes its picks and deletes to onEmojiSelected and
        // onDeleteClick.
        if (context instanceof FragmentActivity) {
            EmojiFragment fragment = (EmojiFragment) ((FragmentActivity) context).getSupportFragmentManager().findFragmentById(R.id.fragment_face);
            fragment.setKeyEventPre("");
            fragment.setListener(this);
        }

        // Every DEL key-down is consumed and passed to EmojiHelper.deleteLastEmoji, so the
        // EditText's own delete never runs; key-ups return false and pass through.
        editText.setOnKeyListener((view, keyCode, event) -> {
            boolean handled = false;
            // 拦截删除键，交给表情删除处理
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DEL) {
                EmojiHelper.deleteLastEmoji(editText);
                handled = true;
            }
            return handled;
        });

        // Checks run in order: blank or whitespace-only text, then under 2 characters, then over
        // 512, counted on the untrimmed string, so "a " (length 2) passes while "好" (length 1) is
        // rejected.
        layout.findViewById(R.id.tv_send).setOnClickListener(view -> {
            String content = editText.getText().toString();
            if (TextUtils.isEmpty(content) || TextUtils.isEmpty(content.trim())) {
                ToastUtils.showShortToast("还没有输入内容哦");
            } else if (content.length() < 2) {
                ToastUtils.showShortToast(context.getString(R.string.comment_min_len, 2));
            } else if (content.length() > 512) {
                ToastUtils.showShortToast(context.getString(R.string.comment_max_len, 512));
            } else {
                if (callback != null) {
                    // The callback gets the live selectedPics list, which clearInput empties right
                    // after, so a receiver that keeps the paths must copy them during onSend.
                    callback.onSend(content, selectedPics);
                }
                collapseInput();
                clearInput();
                lastInputMode = -1;
            }
        });

        picAdapter = new SelectPicAdapter(context, selectedPics);
        picView.setLayoutManager(new GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false));
        picView.setAdapter(picAdapter);
        // Uses the stored keyboard height, or a third of the screen when none is known, for
        // example 640 px on a 1920 px screen; onKeyboardShown later resizes to the real height.
        int panelHeight = KeyboardUtils.getKeyboardHeight(context, -1);
        if (panelHeight <= 0) {
            panelHeight = AndroidUtils.getScreenHeight(context) / 3;
        }
        setViewHeightAsKeyboard(panelHeight);
        picAdapter.setCountListener(this);
    }

    /**
     * Set only by showInput; while it stays false, expandInput may log its page-type-4 event.
     */
    private boolean inputActive;

    /**
     * 收起输入状态
     *
     * @return true：表示触发了操作
     */
    public boolean collapseInput() {
        // Returns true only when the bar was expanded, so a caller can tell whether there was an
        // open input to close or should handle the event itself.
        boolean isDone = false;
        if (panelState != STATE_COLLAPSE) {
            panelState = STATE_COLLAPSE;
            shadeView.setVisibility(GONE);
            actionContainer.setVisibility(GONE);
            faceContainer.setVisibility(GONE);
            picContainer.setVisibility(GONE);
            keyboardPanel.setVisibility(GONE);
            commentCountView.setVisibility(VISIBLE);
            shareIconView.setVisibility(VISIBLE);
            KeyboardUtils.hideKeyboard(editText);
            // Drops the one-off hint, so text from setHint lasts for a single expansion.
            pendingHint = null;
            // The collapsed hint: customHint when custom hints are on, otherwise replyHint when
            // hintType is 0 and defaultHint for any other value.
            SpannableString hintString = useCustomHint ? customHint : (hintType == 0 ? replyHint : defaultHint);
            editText.setHint(hintString);
            editText.setMaxLines(1);
            editText.setMinLines(1);
            editText.clearFocus();
            inputMode = INPUT_MODE_NORMAL;
            isDone = true;
        }
        return isDone;
    }

    /**
     * @param inputMode 只弹出键盘
     */
    public void showInput(int inputMode) {
        // Records the requested mode before raising the keyboard, so the expandInput run by
        // onKeyboardShown applies it, for example INPUT_MODE_PICS hides the picture and face
        // entries.
        inputActive = true;
        this.inputMode = inputMode;
        KeyboardUtils.showKeyboard(editText);
    }

    /**
     * 扩展评论框，可输入状态
     */
    private void expandInput() {
        editText.requestFocus();
        // Logs an event keyed by postId only when the bar opens from collapsed on page type 4 and
        // showInput has not set inputActive.
        if (!inputActive) {
            if (panelState == STATE_COLLAPSE && pageType == 4) {
                HashMap<String, String> param = new HashMap<>();
                param.put("recipe_id", postId);
                AnalyseManager.getInstance().onEventWithPage(context, "", param);
            }
            inputActive = false;
        }
        panelState = STATE_EXPAND;
        actionContainer.setVisibility(VISIBLE);
        commentCountView.setVisibility(GONE);
        shareIconView.setVisibility(GONE);
        String text = editText.getText().toString();
        // A draft begun in INPUT_MODE_PICS stays in that mode on reopening while text remains,
        // even when the new request is INPUT_MODE_NORMAL.
        if (lastInputMode == INPUT_MODE_PICS && inputMode == INPUT_MODE_NORMAL && !TextUtils.isEmpty(text)) {
            inputMode = lastInputMode;
        }
        if (inputMode == INPUT_MODE_PICS) {
            selectPicView.setVisibility(GONE);
            selectFaceView.setVisibility(GONE);
        } else {
            selectPicView.setVisibility(VISIBLE);
            selectFaceView.setVisibility(VISIBLE);
        }

        lastInputMode = inputMode;

        refreshImageState();
        // With custom hints, pendingHint is used only in INPUT_MODE_PICS and customHint otherwise;
        // without them, hintType 0 forces replyHint, and any other value uses pendingHint if set,
        // else defaultHint.
        SpannableString hintString = useCustomHint ? (inputMode == INPUT_MODE_PICS ? (!TextUtils.isEmpty(pendingHint) ? pendingHint : customHint) : customHint) : (hintType == 0 ? replyHint : (!TextUtils.isEmpty(pendingHint) ? pendingHint : defaultHint));
        editText.setHint(hintString);
        editText.setMaxLines(2);
        editText.setMinLines(2);

        // Carries out a clear that requestClearText deferred, once, at the next expansion.
        if (clearPending) {
            clearPending = false;
            editText.getText().clear();
        }

        // The shade is inflated lazily from the activity's ViewStub on the first expansion, so the
        // context must be an Activity whose layout holds vs_comment_shade.
        if (shadeView == null) {
            ViewStub vsShade = (ViewStub) ((Activity) context).findViewById(R.id.vs_comment_shade);
            vsShade.inflate();
            shadeView = (((Activity) context).findViewById(R.id.form_post_detail_comment_shade));
            shadeLayoutParams = (FrameLayout.LayoutParams) shadeView.getLayoutParams();
            shadeView.setOnClickListener(this);
        }

        // Measured after a 50 ms delay so the visibility changes above have had time to lay out;
        // the shade spans from below the status bar to this view's top, for example 1200 - 60 =
        // 1140 px.
        postDelayed(() -> {
            getLocationOnScreen(location);
            shadeHeight = location[1] - statusBarHeight;
            if (shadeLayoutParams.height != shadeHeight) {
                shadeLayoutParams.height = shadeHeight;
                shadeView.requestLayout();
            }
            shadeView.setVisibility(VISIBLE);
        }, 50);
    }

    private String router;

    public String getRouter() {
        return router;
    }

    /**
     * 设置路由
     *
     * @param router 路由
     */
    public void setRouter(String router) {
        this.router = router;
    }

    /**
     * The hint is stored without the pen span and takes effect only at the next expandInput.
     */
    public void setHint(String hint) {
        this.pendingHint = new SpannableString(hint);
    }


    /**
     * Applies the collapsed hint at once and also shows type as the comment count; here any type
     * above 0 selects defaultHint and 0 or below selects replyHint.
     */
    public void setHintType(int type, boolean useCustom) {
        useCustomHint = useCustom;
        this.hintType = type;
        if (editText != null) {
            SpannableString hintStr = useCustom ? customHint : ((type > 0) ? defaultHint : replyHint);
            editText.setHint(hintStr);
            setCommentCount(type);
        }
    }

    /**
     * The comment count doubles as hintType, so a post with 0 comments gets replyHint on the next
     * collapse or expand; authors get defaultHint right away.
     */
    public void setCountAndHint(int commentCount, boolean isAuthor) {
        hintType = commentCount;
        if (isAuthor && editText != null) {
            editText.setHint(defaultHint);
        }
        setCommentCount(commentCount);
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    /**
     * Set by requestClearText, consumed and reset by expandInput.
     */
    private boolean clearPending;

    /**
     * Empties the shared picture list first so refreshImageState reports 9 free slots, then clears
     * the adapter and the typed text.
     */
    private void clearInput() {
        if (selectedPics != null) {
            selectedPics.clear();
            refreshImageState();
        }

        picAdapter.clearItems();
        editText.getEditableText().clear();
    }

    public void requestClearText() {
        clearPending = true;
    }

    public void onActivityResult(int requestCode, Intent intent) {
        // Request code 1112 appends the returned paths to the selection, or adopts the list when
        // there is none; the count label refreshes even when nothing came back, and other codes go
        // to the adapter.
        if (requestCode == 1112) {
            ArrayList<String> paths = ForumNavigator.parseOutputPaths(intent);
            if (paths != null && !paths.isEmpty()) {
                if (selectedPics == null) {
                    selectedPics = paths;
                } else {
                    selectedPics.addAll(paths);
                }
                picAdapter.notifyDataSetChanged();
            }
            refreshImageState();
        } else {
            picAdapter.handleResult(requestCode, intent);
        }
    }

    @Override
    public void onDeleteClick() {
        // Emoji events act only while the field has focus, so picks made with the editor unfocused
        // are dropped.
        if (editText.hasFocus()) {
            EmojiHelper.deleteLastEmoji(editText);
        }
    }

    @Override
    public void onEmojiSelected(Emoji emoji) {
        if (editText.hasFocus()) {
            // Inserts at the selection start, so the emoji lands at the cursor rather than at the
            // end.
            editText.getText().insert(editText.getSelectionStart(), emoji.getContent());
        }
    }

    /**
     * 图片列表计数改变
     *
     * @param count 数量
     */
    @Override
    public void onCountChanged(int count) {
        refreshImageState();
    }

    @Override
    public void onClick(View view) {
        // Every branch, including the shade's collapse, runs only once a callback is set; without
        // setCallBack, taps here do nothing.
        if (callback != null) {
            int id = view.getId();
            if (id == R.id.fl_comment_view_comment_conunt) {
                callback.onCommentClick();
            } else if (id == R.id.iv_comment_view_share_icon) {
                callback.onShare();
            } else if (id == R.id.form_post_detail_comment_shade) {
                collapseInput();
            } else if ((id == R.id.iv_select_face || id == R.id.iv_select_pic) && panelState == STATE_COLLAPSE) {
                // A panel opened from the collapsed bar expands the input as the keyboard does.
                expandInput();
            }
        }
    }

    private void refreshImageState() {
        if (picAdapter != null && ForumViewHelper.isListNotEmpty(selectedPics)) {
            selectPicView.setImageResource(R.drawable.shequ_ic_fatie_pic_red);
        } else {
            selectPicView.setImageResource(R.drawable.shequ_ic_fatie_pic);
        }
        // Free slots are 9 minus the number selected, so 3 chosen pictures show 6; formatting uses
        // Locale.CHINA.
        restPicNumView.setText(String.format(Locale.CHINA, "还能添加%d张图片", 9 - selectedPics.size()));
    }

    public void setCallBack(CommentActionListener callBack) {
        this.callback = callBack;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    /**
     * 反注册全局布局变化监听
     */
    public void removeKeyboardListener() {
        // Clearing the field lets attachKeyboardListener register again later.
        if (layoutListener != null) {
            KeyboardUtils.unregisterKeyboardListener((Activity) context, layoutListener);
            layoutListener = null;
        }
    }

    public void attachKeyboardListener(final Activity activity) {
        // The null check makes repeated calls a no-op while a listener is registered.
        if (layoutListener == null) {
            final View contentContainer = activity.findViewById(R.id.ll_content_container);
            final int screenHeight = AndroidUtils.getScreenHeight(activity);
            keyboardPanel.setIgnoreRecommendHeight(true);
            layoutListener = KeyboardUtils.registerKeyboardListener(activity, keyboardPanel, new KeyboardUtils.KeyboardListener() {
                @Override
                public void onKeyboardShown(int height) {
                    keyboardShown = true;
                    // The panel takes the measured keyboard height, so the emoji and picture
                    // panels match the keyboard and switching does not shift the layout.
                    setViewHeightAsKeyboard(height);
                    expandInput();
                    if (faceIconRes == R.drawable.shequ_ic_fatie_nicheng_red) {
                        faceIconRes = R.drawable.shequ_ic_fatie_nicheng;
                        selectFaceView.setImageResource(faceIconRes);
                    }

                    // In landscape full-page mode the content area shrinks to the screen height
                    // minus the keyboard, and the panel is hidden so it does not stack under the
                    // keyboard.
                    if (isFullPageMode()) {
                        contentContainer.getLayoutParams().height = screenHeight - height;
                        keyboardPanel.setVisibility(GONE);
                    }
                }

                @Override
                public void onKeyboardHidden() {
                    if (isFullPageMode()) {
                        contentContainer.getLayoutParams().height = screenHeight;
                        contentContainer.requestLayout();
                    }
                    // INPUT_MODE_PICS always collapses; otherwise only a hiding keyboard
                    // collapses, while a switch to a panel (keyboardShown false) stays open and,
                    // in full-page mode, shows the panel.
                    if (inputMode == INPUT_MODE_PICS) {
                        collapseInput();
                    } else {
                        if (keyboardShown) {
                            collapseInput();
                        } else if (isFullPageMode()) {
                            keyboardPanel.setVisibility(VISIBLE);
                        }
                    }
                }
            });

            EmojiPanelBinder.bind(keyboardPanel, editText, new EmojiPanelBinder.InputEventListener() {
                @Override
                public void onInputEvent(boolean canShowPanel) {
                    // A panel opening clears keyboardShown and marks the bar expanded, so the
                    // keyboard-hidden event that follows does not collapse it; opening the face
                    // panel also logs the router.
                    if (canShowPanel) {
                        keyboardShown = false;
                        panelState = STATE_EXPAND;
                        if (faceContainer.getVisibility() == VISIBLE) {
                            Map<String, String> params = new HashMap<>();
                            params.put("router", router);
                            AnalyseManager.getInstance().onEventWithPage(context, "", params);
                        }
                    }
                }
            }, null, new EmojiPanelBinder.PanelBinding(faceContainer, selectFaceView, this),
                    new EmojiPanelBinder.PanelBinding(picContainer, selectPicView, this));
        }
    }

    private void setViewHeightAsKeyboard(int keyboardHeight) {
        // Writes the height and requests layout only on a change, so repeated keyboard events with
        // the same height cause no relayout.
        if (keyboardPanel.getLayoutParams().height != keyboardHeight) {
            keyboardPanel.getLayoutParams().height = keyboardHeight;
            keyboardPanel.requestLayout();
        }
    }

    private void setCommentCount(int count) {
        // Counts up to 999 are shown exactly; 1000 and above show "999+".
        if (count < 1000) {
            commentCountText.setText(String.valueOf(count));
        } else {
            commentCountText.setText("999+");
        }
    }

    private boolean isFullPageMode() {
        // Full-page mode needs both page type 4 and landscape orientation; it is checked on each
        // keyboard event, so a rotation takes effect at once.
        return pageType == 4 && getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE;
    }
}
