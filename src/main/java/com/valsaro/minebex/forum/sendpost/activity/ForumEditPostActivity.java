/*
 * Runs the screen where a forum post is written or re-edited, covering title, body, pictures,
 * emoji and an optional vote, then hands the post on to be sent. Setup runs in onCreate: views and
 * input panels are wired first, then the intent decides the post type, whether a re-edited post or
 * a stored draft fills the fields, and the group context. A single SendPostBean is the shared
 * state. Field values are copied into it just before validation, sending or draft saving, and
 * results from the vote and group-picker screens are written into it. Leaving with unsaved content
 * asks first and saves a draft keyed by post type, and a TextEvent on the EventBus ends the flow
 * by deleting that draft.
 */
package com.valsaro.minebex.forum.sendpost.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.minebex.android.hbrouter.HBRouter;
import com.minebex.android.hbrouter.annotations.Router;
import com.minebex.common.analyse.AnalyseAgent;
import com.obterel.yuerbao.keyboard.util.EmojiPanelBinder;
import com.obterel.yuerbao.keyboard.util.KeyboardUtils;
import com.obterel.yuerbao.keyboard.widget.SwitchPanelFrameLayout;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.activity.SwipeBackActivity;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.emojifaces.EmojiActionListener;
import com.valsaro.minebex.forum.emojifaces.EmojiFragment;
import com.valsaro.minebex.forum.emojifaces.EmojiHelper;
import com.valsaro.minebex.forum.emojifaces.model.Emoji;
import com.valsaro.minebex.forum.group.activity.ForumPostGroupActivity;
import com.valsaro.minebex.forum.group.activity.ForumPostListActivity;
import com.valsaro.minebex.forum.post.adapter.SelectPicAdapter;
import com.valsaro.minebex.forum.post.fragment.SelectPicPanelFragment;
import com.valsaro.minebex.forum.sendpost.SendPostDraft;
import com.valsaro.minebex.forum.sendpost.event.TextEvent;
import com.valsaro.minebex.forum.sendpost.fragment.SendPostDialogFragment;
import com.valsaro.minebex.forum.sendpost.model.SendPostBean;
import com.valsaro.minebex.forum.utils.ForumNavigator;
import com.valsaro.minebex.forum.utils.ForumViewHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Both routes open this activity; the second route makes loadIntentData switch to post type 2,
 * which changes draft storage, send flow and the fields written by syncPostFromViews.
 */
@Router(bundleName = "Forum", value = {"bb/forum/create_post",
        "bb/forum/create_trial"})
@AnalysePage(pageName = "帖子编辑页")
public class ForumEditPostActivity extends SwipeBackActivity implements View.OnClickListener, EmojiActionListener, SelectPicAdapter.OnCountChangedListener {

    private EditText titleEdit;
    private EditText bodyEdit;
    private TextView tvTitleCount, tvBodyCount;
    private TextView voteResultView;

    // Hosts the picture and emoji panels; its height tracks the soft keyboard so that switching
    // between keyboard and panel does not shift the layout.
    private SwitchPanelFrameLayout panelContainer;

    private ImageView addPicIcon;
    private ImageView addExpressionIcon;
    private TextView picCountView;
    private SelectPicPanelFragment picPanelFragment;

    // Kept so onDestroy can unregister the keyboard-height listener from the window.
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * 当前postBean
     */
    private SendPostBean sendPostBean;

    /**
     * 是否是从小组贴里过来
     */
    private boolean comingFromList;

    /**
     * 小组ID
     */
    private String groupId;

    /**
     * 小组名
     */
    private String groupName;

    // Compared against trimmed text in validateInput, so leading and trailing spaces do not count
    // toward the minimums.
    private static final int minTitleLength = 4, minBodyLength = 10;
    // Applied twice: as LengthFilter caps on the raw EditText input and as trimmed-length checks
    // in validateInput and the counter watchers.
    private static final int maxTitleLength = 24, maxBodyLength = 5000;


    // Stays true only when a bean came in from the intent; loadIntentData sets it false when it
    // has to create an empty bean, which also covers a draft still waiting on its confirm dialog.
    private boolean hasPostData = true;

    /**
     * 是否是补发贴
     */
    private boolean isReedit = false;

    // 活动ID
    private String activityId;

    // 0：普通帖，2：试用帖
    private int postType = 0;

    // Menu id of the single "next step" action added in onCreateOptionsMenu.
    private static final int nextStepMenuId = Menu.FIRST;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.forum_activity_edit_post);

        setCenterTitle(R.string.forum_send_a_post);

        // Views must exist before loadIntentData, because it may fill them right away through
        // fillViewsFromPost.
        initViews();
        loadIntentData(savedInstanceState);

        // Registered here and unregistered in onDestroy; the subscription is what lets a TextEvent
        // close this screen after a post is sent.
        EventBus.getDefault().register(this);
    }

    // postType is decided first because getPostType keys the draft that is loaded next. A stored
    // draft is offered only for a new post on a fresh start, not for a re-edit or a recreation
    // after state loss. The confirm dialog is asynchronous, so sendPostBean is still null at the
    // null check: an empty bean replaces it, and accepting the dialog later swaps in the draft.
    private void loadIntentData(Bundle savedInstanceState) {
        if ("bb/forum/create_trial".equals(getIntent().getStringExtra("router_target"))) {
            postType = 2;
        }
        isReedit = getIntent().getBooleanExtra("key_is_reedit", false);
        if (isReedit) {
            sendPostBean = getIntent().getParcelableExtra("key_reedit_post");
        } else if (savedInstanceState == null) {
            SendPostBean postBean = SendPostDraft.loadDraft(ForumEditPostActivity.this, getPostType());
            if (postBean != null) {
                confirmLoadDraft(postBean);
            }
        }
        if (sendPostBean == null) {
            sendPostBean = new SendPostBean();
            hasPostData = false;
        }

        switch (postType) {
            case 0:
                comingFromList = getIntent().getBooleanExtra("key_coming_from_list", false);
                groupId = getIntent().getStringExtra("group_id");
                groupName = getIntent().getStringExtra("key_coming_group_name");
                // A plain new post from a group list still goes through fillViewsFromPost, because
                // that method is what writes the group id and name into the bean.
                if (hasPostData || comingFromList) {
                    fillViewsFromPost();
                }
                break;
            case 2:
                // Trial posts read an activity id with an empty-string default; syncPostFromViews
                // later copies it into the bean.
                activityId = HBRouter.getString(getIntent().getExtras(), "activity_id", "");
                if (hasPostData) {
                    fillViewsFromPost();
                }
                break;
        }
    }

    // Returns 2 for trial posts and 0 for everything else, so any unexpected postType value shares
    // the normal post's draft slot.
    private int getPostType() {
        int postType = 0;
        switch (this.postType) {
            case 2:
                postType = 2;
                break;
            case 0:
                postType = 0;
                break;
        }
        return postType;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // A re-edited post never writes a draft. Other posts are saved whenever the system saves
        // state and any content exists.
        if (!isReedit && hasUnsavedContent()) {
            saveDraft();
        }
        super.onSaveInstanceState(outState);
    }

    private void initViews() {
        titleEdit = (EditText) findViewById(R.id.edt_title);
        bodyEdit = (EditText) findViewById(R.id.edt_body);
        // The vote row is only needed for its click listener, so it is not kept as a field.
        RelativeLayout rlVote = (RelativeLayout) findViewById(R.id.rl_vote);

        panelContainer = (SwitchPanelFrameLayout) findViewById(R.id.ll_panel_container);

        tvTitleCount = (TextView) findViewById(R.id.tvTitleCount);
        // Counters start at 0 of the maximum; the watchers update them as text changes.
        tvTitleCount.setText(getString(R.string.forum_input_text_count, 0, maxTitleLength));
        tvBodyCount = (TextView) findViewById(R.id.tvBodyCount);
        tvBodyCount.setText(getString(R.string.forum_input_text_count, 0, maxBodyLength));
        voteResultView = (TextView) findViewById(R.id.tv_vote_result);

        RelativeLayout rlAddPic = (RelativeLayout) findViewById(R.id.rl_add_pic);
        RelativeLayout rlAddExpression = (RelativeLayout) findViewById(R.id.rl_add_expression);
        picCountView = (TextView) findViewById(R.id.tv_icon_pic_count);

        if (isReedit && ForumViewHelper.isListNotEmpty(sendPostBean.getImageUrls())) {
            picCountView.setVisibility(View.VISIBLE);
            picCountView.setText(String.valueOf(sendPostBean.getImageUrls().size()));
        }

        // LengthFilter stops input beyond the maximum length at entry time, before validation ever
        // runs.
        InputFilter[] titleFilters = {new InputFilter.LengthFilter(maxTitleLength)};
        titleEdit.setFilters(titleFilters);
        InputFilter[] bodyFilters = {new InputFilter.LengthFilter(maxBodyLength)};
        bodyEdit.setFilters(bodyFilters);

        titleEdit.addTextChangedListener(titleWatcher);
        bodyEdit.addTextChangedListener(bodyWatcher);

        // Each counter is shown only while its own field has focus.
        titleEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View arg0, boolean hasFocus) {
                if (hasFocus) {
                    tvTitleCount.setVisibility(View.VISIBLE);
                } else {
                    tvTitleCount.setVisibility(View.GONE);
                }
            }

        });

        bodyEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View arg0, boolean hasFocus) {
                if (hasFocus) {
                    tvBodyCount.setVisibility(View.VISIBLE);
                } else {
                    tvBodyCount.setVisibility(View.GONE);
                }
            }

        });

        rlVote.setOnClickListener(this);

        // Every DEL key-down is handled by EmojiHelper and the event is consumed, so the
        // EditText's default deletion does not run for it.
        bodyEdit.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View keyView, int keyCode, KeyEvent event) {
                boolean result = false;
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DEL) {
                    EmojiHelper.deleteLastEmoji(bodyEdit);
                    result = true;
                }

                return result;
            }
        });

        addPicIcon = (ImageView) findViewById(R.id.iv_add_pic);
        addExpressionIcon = (ImageView) findViewById(R.id.iv_add_expression);

        // Uses the last saved keyboard height when one exists (a result of -1 means none);
        // otherwise a third of the screen, e.g. 640 px on a 1920 px screen.
        int keyboardHeight = KeyboardUtils.getSavedKeyboardHeight(mContext, -1);
        setPanelHeight(keyboardHeight > 0 ? keyboardHeight : ScreenUtils.getScreenHeight() / 3);

        layoutListener = KeyboardUtils.registerListener(this, panelContainer,
                new KeyboardUtils.KeyboardListener() {
                    @Override
                    public void onKeyboardHeightChanged(int keyboardHeight) {
                        // Height changes reported while the window lacks focus, such as behind a
                        // dialog, are ignored.
                        if (!hasWindowFocus()) {
                            return;
                        }

                        // A visible keyboard means neither panel is selected, so both icons go
                        // back to their plain state.
                        addPicIcon.setImageResource(R.drawable.shequ_ic_fatie_pic);
                        addExpressionIcon.setImageResource(R.drawable.shequ_ic_fatie_nicheng);

                        setPanelHeight(keyboardHeight);

                    }

                    @Override
                    public void onKeyboardHidden() {

                    }
                });


        // Fragments are looked up by tag first so that instances already restored by the fragment
        // manager are reused rather than duplicated.
        EmojiFragment expressionFragment = (EmojiFragment) getSupportFragmentManager()
                .findFragmentByTag(EmojiFragment.class.getSimpleName());
        if (expressionFragment == null) {
            expressionFragment = new EmojiFragment();
        }
        expressionFragment.setAnalyseTarget("bb/forum/create_post");
        expressionFragment.setKeyEventPre("发帖页");
        picPanelFragment = (SelectPicPanelFragment) getSupportFragmentManager()
                .findFragmentByTag(SelectPicPanelFragment.class.getSimpleName());
        if (picPanelFragment == null) {
            picPanelFragment = new SelectPicPanelFragment();
        }

        // The picture panel reports count changes back through onCountChanged to update the badge.
        picPanelFragment.setCountListener(this);

        // Binds the two panels to their toggle rows; this activity also receives the row clicks so
        // onClick can log them and tint the icons.
        EmojiPanelBinder.bind(panelContainer, bodyEdit, new EmojiPanelBinder.PanelListener() {
                    @Override
                    public void onPanelVisibilityChanged(boolean visible) {
                    }
                },
                new EmojiPanelBinder.PanelBinding(picPanelFragment, rlAddPic, this),
                new EmojiPanelBinder.PanelBinding(expressionFragment, rlAddExpression, this));

    }

    // Writes the height into the existing layout params only when it differs from the current
    // value.
    private void setPanelHeight(int height) {
        if (panelContainer.getLayoutParams().height != height) {
            panelContainer.getLayoutParams().height = height;
        }
    }

    // Copies the bean into the views; empty title and content leave the fields alone. Local
    // pictures win over remote URLs, so when both lists are non-empty only the local ones are
    // shown and counted.
    private void fillViewsFromPost() {

        if (!TextUtils.isEmpty(sendPostBean.getTitle())) {
            titleEdit.setText(sendPostBean.getTitle());
        }

        if (!TextUtils.isEmpty(sendPostBean.getContent())) {
            bodyEdit.setText(sendPostBean.getContent());
        }

        List<String> localPics = sendPostBean.getLocalPaths();
        List<String> remotePics = sendPostBean.getImageUrls();

        if (localPics != null && !localPics.isEmpty()) {
            picPanelFragment.setPictures(localPics);
            picCountView.setVisibility(View.VISIBLE);
            picCountView.setText(String.valueOf(localPics.size()));
        } else if (remotePics != null && !remotePics.isEmpty()) {
            picPanelFragment.setPictures(remotePics);
            picCountView.setVisibility(View.VISIBLE);
            picCountView.setText(String.valueOf(remotePics.size()));
        }

        if (sendPostBean.getPoll() != null) {
            showVoteResult();
        }

        // The group passed in from the list overwrites any group already in the bean, including
        // one loaded from a draft.
        if (comingFromList) {
            if (!TextUtils.isEmpty(groupName) && sendPostBean != null) {
                sendPostBean.setGroupName(groupName);
            }

            if (!TextUtils.isEmpty(groupId) && sendPostBean != null) {
                sendPostBean.setGroupId(groupId);
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        int id = v.getId();
        if (id == R.id.rl_vote) {
            // Votes are refused for re-edited posts; otherwise the current poll, possibly null, is
            // handed to the vote editor.
            if (isReedit) {
                ToastUtils.showToastById(R.string.forum_not_support_vote);
            } else {
                intent = new Intent(this, ForumPostVoteActivity.class);
                intent.putExtra("key_vote_poll", sendPostBean.getPoll());
                // 3：投票
                startActivityForResult(intent, 3);
            }
        } else if (id == R.id.rl_add_pic) {
            trackEvent("发帖页-图片插件按钮");
            // The red icon marks the panel just opened; the other icon is reset.
            addPicIcon.setImageResource(R.drawable.shequ_ic_fatie_pic_red);
            addExpressionIcon.setImageResource(R.drawable.shequ_ic_fatie_nicheng);
        } else if (id == R.id.rl_add_expression) {
            trackEvent("发帖页-表情插件按钮");
            addPicIcon.setImageResource(R.drawable.shequ_ic_fatie_pic);
            addExpressionIcon.setImageResource(R.drawable.shequ_ic_fatie_nicheng_red);
        }

    }

    // Sends a click event with fixed router and page values; the event is dropped when no
    // analytics instance exists.
    private void trackEvent(String event) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("router", "bb/forum/create_post");
        data.put("page", "帖子编辑页");
        if (AnalyseAgent.peekInstance() != null) {
            AnalyseAgent.peekInstance().eventClick(event, data);
        }
    }

    // Delivered on the main thread. Non-empty text opens a post through ForumNavigator, and empty
    // text opens the list of the post's group. Either way the draft for this post type is deleted
    // and the screen closes.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TextEvent textEvent) {

        String content = textEvent.text;
        if (!TextUtils.isEmpty(content)) {
            ForumNavigator.openPost(ForumEditPostActivity.this, 0, content, 3);
        } else {
            Intent intent = new Intent(ForumEditPostActivity.this, ForumPostListActivity.class);
            intent.putExtra("group_id", sendPostBean.getGroupId());
            startActivity(intent);
        }

        SendPostDraft.deleteDraft(ForumEditPostActivity.this, getPostType());
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        SpannableString spanString = new SpannableString(getString(R.string.forum_next_step));
        // Colours the first three characters of the "next step" label.
        spanString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this,
                R.color.color_ff4965)), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        MenuItem nextStepItem = menu.add(Menu.NONE, nextStepMenuId, Menu.NONE, spanString);
        nextStepItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            // Syncing happens only after validation passes. Group-list and trial posts go straight
            // to the send dialog. Other posts first open the group picker with request code 2, and
            // its result in onActivityResult opens the send dialog.
            case nextStepMenuId:
                KeyboardUtils.hideKeyboard(bodyEdit);
                if (validateInput()) {
                    syncPostFromViews();
                    if (comingFromList || postType == 2) {
                        showSendDialog();
                    } else {
                        KeyboardUtils.hideKeyboard(bodyEdit);
                        Intent intent = new Intent(ForumEditPostActivity.this, ForumPostGroupActivity.class);
                        intent.putExtra("key_group_id", AndroidUtils.parseInt(sendPostBean.getGroupId()));
                        // 2：选择小组
                        ForumEditPostActivity.this.startActivityForResult(intent, 2);

                    }
                }
                break;
            // The toolbar back arrow asks before leaving when content exists, and otherwise falls
            // through to onBackPressed.
            case android.R.id.home:
                KeyboardUtils.hideKeyboard(bodyEdit);
                if (hasUnsavedContent()) {
                    showQuitDialog();
                } else {
                    onBackPressed();
                }
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    // Back first closes an open panel and resets both icons. Only with no panel showing does it
    // ask about unsaved content or leave.
    @Override
    public void onBackPressed() {
        if (panelContainer.getVisibility() == View.VISIBLE) {
            EmojiPanelBinder.hidePanel(panelContainer);
            addPicIcon.setImageResource(R.drawable.shequ_ic_fatie_pic);
            addExpressionIcon.setImageResource(R.drawable.shequ_ic_fatie_nicheng);
        } else if (hasUnsavedContent()) {
            showQuitDialog();
        } else {
            super.onBackPressed();
        }
    }

    // The tag check keeps a second send dialog from opening while one is showing. The bean and a
    // mode of 2 for re-edits or 1 otherwise are passed to the dialog.
    private void showSendDialog() {
        SendPostDialogFragment sendPostDialogFragment = (SendPostDialogFragment) getSupportFragmentManager().findFragmentByTag("SendPostDialogFragment");
        if (sendPostDialogFragment == null || sendPostDialogFragment.getDialog() == null || !sendPostDialogFragment.getDialog().isShowing()) {
            SendPostDialogFragment.newPostInstance(sendPostBean, isReedit ? 2 : 1).show(getSupportFragmentManager(), "SendPostDialogFragment");
        }
    }

    // Copies the views into the shared bean. Trial posts also get type 5 and the activity id. Must
    // run before saving a draft or sending, since the bean is not updated while the user types.
    private void syncPostFromViews() {
        sendPostBean.setTitle(titleEdit.getText().toString());
        sendPostBean.setContent(bodyEdit.getText().toString());
        sendPostBean.setLocalPaths(picPanelFragment.getLocalPics());
        sendPostBean.setImageUrls(picPanelFragment.getRemotePics());
        if (postType == 2) {
            sendPostBean.setType(5);
            sendPostBean.setActivityId(activityId);
        }
    }

    private void saveDraft() {
        syncPostFromViews();
        SendPostDraft.saveDraft(ForumEditPostActivity.this, sendPostBean, getPostType());
    }

    // Not cancelable, so the user must pick one button. Confirming drops missing pictures, adopts
    // the draft and deletes the stored copy so it is not offered again. Cancelling leaves the
    // stored draft in place.
    private void confirmLoadDraft(final SendPostBean postBean) {
        new MaterialDialog.Builder(ForumEditPostActivity.this)
                .cancelable(false)
                .content(R.string.forum_should_load_draft)
                .positiveText(R.string.confirm)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        removeMissingPics(postBean);
                        sendPostBean = postBean;
                        SendPostDraft.deleteDraft(ForumEditPostActivity.this, getPostType());
                        fillViewsFromPost();
                    }
                })
                .negativeText(R.string.cancel).show();
    }

    // Removes, in place through the iterator, every local path whose file no longer exists; a null
    // or empty list is left as is.
    private void removeMissingPics(SendPostBean postBean) {
        List<String> localPaths = postBean.getLocalPaths();
        if (!CollectionUtils.isEmpty(localPaths)) {
            Iterator<String> stringIterator = localPaths.iterator();
            while (stringIterator.hasNext()) {
                String path = stringIterator.next();
                File picFile = new File(path);
                if (!picFile.exists()) {
                    stringIterator.remove();
                }
            }
        }
    }

    // Confirming quits but still saves a draft unless the post is a re-edit, so content kept this
    // way is offered again next time.
    private void showQuitDialog() {
        new MaterialDialog.Builder(ForumEditPostActivity.this)
                .title(R.string.forum_quit)
                .content(R.string.forum_give_up_send_post)
                .positiveText(R.string.confirm)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (!isReedit) {
                            saveDraft();
                        }

                        finish();
                    }
                })
                .negativeText(R.string.cancel)
                .show();
    }

    // Checks run in order and only the first failure shows a toast. For example, a title of "  ab
    // " is not empty but trims to 2 characters, which is under 4, so the minimum-title message
    // appears.
    private boolean validateInput() {
        if (TextUtils.isEmpty(titleEdit.getText())) {
            ToastUtils.showToastById(R.string.forum_please_input_post_title);
        } else if (titleEdit.getText().toString().trim().length() < minTitleLength) { // 标题长度限制
            ToastUtils.showShortToast(getString(R.string.forum_question_min_title, minTitleLength));
        } else if (titleEdit.getText().toString().trim().length() > maxTitleLength) { // 标题长度限制
            ToastUtils.showShortToast(getString(R.string.forum_question_max_title, maxTitleLength));
        } else if (TextUtils.isEmpty(bodyEdit.getText())) {
            ToastUtils.showToastById(R.string.forum_post_content_is_null);
        } else if (bodyEdit.getText().toString().trim().length() < minBodyLength) {//内容长度限制
            ToastUtils.showShortToast(getString(R.string.forum_post_min_content, minBodyLength));
        } else if (bodyEdit.getText().toString().trim().length() > maxBodyLength) {//内容长度限制
            ToastUtils.showShortToast(getString(R.string.forum_post_max_content, maxBodyLength));
        } else {
            return true;
        }

        return false;
    }

    /**
     * 是否有改动了未保存的内容
     *
     * @return boolean
     */
    private boolean hasUnsavedContent() {
        return !TextUtils.isEmpty(titleEdit.getText().toString().trim())
                || !TextUtils.isEmpty(bodyEdit.getText().toString().trim())
                || sendPostBean.getPoll() != null
                || ForumViewHelper.isListNotEmpty(picPanelFragment.getLocalPics());
    }

    private TextWatcher titleWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable arg0) {

        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

        }

        // Counts trimmed text, so "abc " shows 3. The colour switches to the warning red only
        // above the maximum; both branches set the same text.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.toString().trim().length() <= maxTitleLength) {
                tvTitleCount.setTextColor(ContextCompat.getColor(ForumEditPostActivity.this, R.color.text_main_99));
                tvTitleCount.setText(getString(R.string.forum_input_text_count,
                        s.toString().trim().length(), maxTitleLength));
            } else {
                tvTitleCount.setTextColor(ContextCompat.getColor(ForumEditPostActivity.this, R.color.color_ff4965));
                tvTitleCount.setText(getString(R.string.forum_input_text_count,
                        s.toString().trim().length(), maxTitleLength));
            }
        }

    };

    private TextWatcher bodyWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable arg0) {

        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

        }

        // Same trimmed counting as the title watcher, against the body maximum.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.toString().trim().length() <= maxBodyLength) {
                tvBodyCount.setTextColor(ContextCompat.getColor(ForumEditPostActivity.this, R.color.text_main_99));
            } else {
                tvBodyCount.setTextColor(ContextCompat.getColor(ForumEditPostActivity.this, R.color.color_ff4965));
            }
            tvBodyCount.setText(getString(R.string.forum_input_text_count,
                    s.toString().trim().length(), maxBodyLength));
        }

    };

    private void showVoteResult() {
        voteResultView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // A multiple-choice vote is stored as poll type 1 and a single-choice vote as 0.
                case 3:
                    String voteTitle = data.getStringExtra("key_vote_title");
                    boolean isMultiple = data.getBooleanExtra("key_vote_multiple", false);
                    ArrayList<String> voteItems = data.getStringArrayListExtra("key_vote_options");

                    int type = isMultiple ? 1 : 0;
                    sendPostBean.createPoll(type, voteTitle, voteItems);

                    showVoteResult();
                    break;
                // The chosen group is written into the bean, then the send dialog opens, finishing
                // the "next step" flow for posts that needed a group.
                case 2:
                    if (null != data) {
                        String groupId = data.getStringExtra("key_group_id");
                        String groupName = data.getStringExtra("key_group_name");
                        sendPostBean.setGroupId(groupId);
                        sendPostBean.setGroupName(groupName);
                        showSendDialog();
                    }
            }
        } else if (resultCode == RESULT_CANCELED) {
            switch (requestCode) {
                // Cancelling the vote editor clears any poll already attached, not just the edit
                // in progress.
                case 3:
                    sendPostBean.clearPoll();
                    voteResultView.setVisibility(View.GONE);
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
        // Watchers are removed here as well as the EventBus registration and the keyboard
        // listener.
        titleEdit.removeTextChangedListener(titleWatcher);
        bodyEdit.removeTextChangedListener(bodyWatcher);

        if (layoutListener != null) {
            KeyboardUtils.unregisterListener(this, layoutListener);
        }
    }

    // A count of 0 hides the picture badge; any other count shows it with that number.
    @Override
    public void onCountChanged(int count) {
        if (count == 0) {
            picCountView.setVisibility(View.GONE);
        } else {
            picCountView.setVisibility(View.VISIBLE);
            picCountView.setText(String.valueOf(count));
        }
    }

    @Override
    public void onDeleteClick() {
        // The emoji panel's delete button acts only on the body; with the title focused it does
        // nothing.
        if (bodyEdit.hasFocus()) {
            EmojiHelper.deleteLastEmoji(bodyEdit);
        }
    }

    // The emoji text is inserted at the body's selection start. With the title focused, a toast
    // says emoji are not allowed there; with neither field focused, nothing happens.
    @Override
    public void onEmojiSelected(Emoji emoji) {
        String emojiContent = emoji.getContent();
        if (bodyEdit.hasFocus()) {
            Editable editable = bodyEdit.getText();
            int index = bodyEdit.getSelectionStart();
            editable.insert(index, emojiContent);
        } else if (titleEdit.hasFocus()) {
            ToastUtils.showToastById(R.string.forum_post_title_not_support_emoji);
        }
    }
}
