/*
 * Hosts the editor for asking a forum question, either new or re-editing an existing post, around
 * one shared SendPostBean that a ForumQuestionContentFragment edits. New questions may start from
 * a stored draft (slot 1) and get a fixed group and type. The toolbar action validates the
 * fragment's content and flushes it into the bean; new questions then pick an ask type in another
 * activity before the send dialog opens, while re-edits open it at once. Leaving with unsaved
 * content asks first and keeps a draft for new questions. A TextEvent received over EventBus ends
 * the flow by opening the result, deleting the draft and finishing.
 */
package com.valsaro.minebex.forum.sendpost.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.minebex.android.hbrouter.annotations.Router;
import com.valsaro.android.base.activity.SwipeBackActivity;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.emojifaces.EmojiActionListener;
import com.valsaro.minebex.forum.emojifaces.model.Emoji;
import com.valsaro.minebex.forum.group.activity.ForumPostListActivity;
import com.valsaro.minebex.forum.sendpost.SendPostDraft;
import com.valsaro.minebex.forum.sendpost.event.TextEvent;
import com.valsaro.minebex.forum.sendpost.fragment.ForumQuestionContentFragment;
import com.valsaro.minebex.forum.sendpost.fragment.SendPostDialogFragment;
import com.valsaro.minebex.forum.sendpost.model.SendPostBean;
import com.valsaro.minebex.forum.utils.ForumNavigator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

@Router(bundleName = "Forum", value = {"bb/forum/create_question", "bb/forum/describe_question"}, login = true)
public class ForumAskQuestionActivity extends SwipeBackActivity implements EmojiActionListener {

    // Request code matched in onActivityResult to take the chosen tag id.
    private static final int REQUEST_SELECT_ASK_TYPE = 1001;

    private FragmentManager mFragmentManager;
    private TextView mToolbarOption;
    // Bean handed to the content fragment and to the send dialog.
    private SendPostBean mSendPost;
    private boolean isReedit;
    // Set only when the user accepts the draft dialog, and passed to the fragment when
    // showContentFragment builds a new one.
    private boolean isDraftLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_activity_ask_question);
        TextView tvAppbarTitle = findViewById(R.id.toolbar_title);
        tvAppbarTitle.setText(R.string.forum_write_question);
        // Read once; it decides between the re-edit and new-question paths throughout.
        isReedit = getIntent().getBooleanExtra("key_is_reedit", false);
        if (savedInstanceState != null) {
            // The restored fragment's bean, so that the activity sends what the fragment edits.
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (fragment != null && fragment.getArguments() != null) {
                mSendPost = fragment.getArguments().getParcelable("key_reedit_post");
            }
        } else if(isReedit){
            mSendPost = getIntent().getParcelableExtra("key_reedit_post");
        }else{
            // The dialog is asynchronous, so the fragment is created below with a fresh bean
            // before the user answers.
            SendPostBean postBean = SendPostDraft.loadDraft(this, 1);
            if (postBean != null) {
                showDraftDialog(postBean);
            }
        }

        if(mSendPost == null){
            mSendPost = new SendPostBean();
        }
        // New questions always get group "4" and type 4, including after recreation.
        if(!isReedit){
            mSendPost.setGroupId("4");
            mSendPost.setType(4);
        }
        if (mFragmentManager == null) {
            mFragmentManager = getSupportFragmentManager();
        }
        // After recreation the framework restores the fragment itself, so adding it again would
        // stack a second copy in the container.
        if (savedInstanceState == null) {
            showContentFragment();
        }

        mToolbarOption = findViewById(R.id.toolbar_option);
        mToolbarOption.setOnClickListener(v -> {
            ForumQuestionContentFragment fragment = getContentFragment();
            // Nothing happens unless the fragment reports true from validateContent().
            if (fragment != null && fragment.validateContent()) {
                fragment.saveToPostBean();
                if (isReedit) {
                    showSendDialog();
                } else {
                    // New questions pick an ask type first; the send dialog opens only after that
                    // screen returns RESULT_OK with data.
                    ForumNavigator.startActivityForResult((Context) this, new Intent(this, ForumSelectAskTypeActivity.class), REQUEST_SELECT_ASK_TYPE);
                }
            }
        });
        EventBus.getDefault().register(this);
    }

    private void showContentFragment() {
        ForumQuestionContentFragment fragment = (ForumQuestionContentFragment) mFragmentManager.findFragmentByTag("ForumQuestionContentFragment");
        if (fragment == null) {
            // Built from the current bean and flags only when no fragment is found by tag.
            fragment = ForumQuestionContentFragment.newInstance(mSendPost, isReedit, isDraftLoaded);
        }
        mFragmentManager.beginTransaction().add(R.id.fragment_container, fragment, "ForumQuestionTitleFragment").commit();
    }

    private void showDraftDialog(final SendPostBean draft) {
        // Not cancelable, so the user must choose; cancelling leaves the stored draft in place.
        new MaterialDialog.Builder(this).cancelable(false).content(R.string.forum_should_load_draft).positiveText(R.string.confirm).onPositive((materialDialog, dialogAction) -> {
            mSendPost = draft;
            SendPostDraft.deleteDraft(this, 1);
            isDraftLoaded = true;
            // The fragment already shows the fresh bean, so the draft is pushed into it through
            // fillPost.
            updateContentPost(mSendPost);
        }).negativeText(R.string.cancel).show();
    }

    private void showQuitDialog() {
        new MaterialDialog.Builder(this).title(R.string.forum_quit).content(R.string.forum_give_up_send_post).positiveText(R.string.confirm).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                // Re-edits never write a draft; confirming simply discards their changes.
                if (!isReedit) {
                    saveDraft();
                }
                finish();
            }
        }).negativeText(R.string.cancel).show();
    }

    private void updateContentPost(SendPostBean postData) {
        ForumQuestionContentFragment contentFragment = getContentFragment();
        if (contentFragment != null) {
            contentFragment.fillPost(postData);
        }
    }

    private void showSendDialog() {
        // Mode 2 for re-edits, 1 for new questions.
        SendPostDialogFragment.newPostInstance(mSendPost, isReedit ? 2 : 1).show(getSupportFragmentManager(), "SendPostDialogFragment");
    }

    private void saveDraft() {
        ForumQuestionContentFragment contentFragment = getContentFragment();
        if (contentFragment != null) {
            // Flushes the fragment's edits before storing, so the draft does not hold stale
            // fields; with no fragment the bean is stored as it is.
            contentFragment.saveToPostBean();
        }
        SendPostDraft.saveDraft(this, mSendPost, 1);
    }

    private boolean hasUnsavedContent() {
        ForumQuestionContentFragment contentFragment = getContentFragment();
        if (contentFragment != null) {
            // Unsaved means non-empty content text or any attachment; a missing fragment counts as
            // nothing to save.
            return !TextUtils.isEmpty(contentFragment.getContentText()) || contentFragment.hasAttachments();
        }
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps a draft if the process is killed in the background; skipped for re-edits and empty
        // editors.
        if (!isReedit && hasUnsavedContent()) {
            saveDraft();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_SELECT_ASK_TYPE:
                // A cancelled selection or missing data leaves the user in the editor with no tag
                // set.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String tagId = data.getStringExtra("key_tag_id");
                    mSendPost.setTagId(tagId);
                    showSendDialog();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call at the end of onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // Empty editors close directly without a prompt.
        if (hasUnsavedContent()) {
            showQuitDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDeleteClick() {
        ForumQuestionContentFragment fragment = getContentFragment();
        if (fragment != null) {
            fragment.hideKeyboardIfFocused();
        }
    }

    @Override
    public void onEmojiSelected(Emoji emoji) {
        ForumQuestionContentFragment fragment = getContentFragment();
        if (fragment != null) {
            fragment.insertEmoji(emoji);
        }
    }

    private ForumQuestionContentFragment getContentFragment() {
        // Returns null when the container is empty or holds another fragment type; every caller
        // then skips its action.
        Fragment fragment = mFragmentManager.findFragmentById(R.id.fragment_container);
        if (fragment != null && fragment instanceof ForumQuestionContentFragment) {
            return (ForumQuestionContentFragment) fragment;
        }
        return null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final TextEvent event) {
        // A non-empty text opens the post detail with that text, for example an id from the send
        // result; an empty one opens the post list of the bean's group.
        if (event != null) {
            String text = event.text;
            if (!TextUtils.isEmpty(text)) {
                ForumNavigator.openPostDetail(this, 0, text);
            } else {
                Intent questionListIntent = new Intent(this, ForumPostListActivity.class);
                questionListIntent.putExtra("group_id", mSendPost.getGroupId());
                startActivity(questionListIntent);
            }
            // The draft is deleted after either navigation, so a later new question does not offer
            // it again.
            SendPostDraft.deleteDraft(this, 1);
            finish();
        }
    }

}
