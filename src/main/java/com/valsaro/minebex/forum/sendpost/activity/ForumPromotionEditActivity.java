/*
 * Edits a reply to a forum post, or a promotion-style entry when the display type is 3: onCreate
 * takes the post id, title, display type, activity id, re-edit flag and an earlier post either
 * from the restored state or from the launching intent. It then builds views whose limits depend
 * on that mode. The Save menu item validates the input, then either copies the edits into
 * reeditPost and opens the post dialog, or opens the comment dialog with the body and photo list.
 * The activity is registered on EventBus from onCreate until onDestroy, and a ForumCommentResult
 * or TextEvent closes it with RESULT_OK.
 */
package com.valsaro.minebex.forum.sendpost.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.minebex.android.hbrouter.annotations.Router;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.activity.SwipeBackActivity;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.post.adapter.SelectPicAdapter;
import com.valsaro.minebex.forum.post.model.ForumCommentResult;
import com.valsaro.minebex.forum.sendpost.event.SendPostEvent;
import com.valsaro.minebex.forum.sendpost.event.TextEvent;
import com.valsaro.minebex.forum.sendpost.fragment.SendPostDialogFragment;
import com.valsaro.minebex.forum.sendpost.model.SendPostBean;
import com.valsaro.minebex.forum.utils.ForumNavigator;
import com.valsaro.minebex.forum.utils.ForumViewHelper;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 活动/征文样式编辑回复页
 * 活动/征文样式：display_type=3
 */
@Router(value = { "bb/forum/picture_text_activity_comment" }, bundleName = "Forum", login = true)
@AnalysePage(pageName = "活动编辑页")
public class ForumPromotionEditActivity extends SwipeBackActivity {

    // The view fields are looked up in initViews, apart from bodyEdit, which onCreate finds
    // earlier so it can refill restored body text.
    private TextView titleView;
    private TextView bodyCountView;
    private LinearLayout titleLayout;
    private EditText titleEdit;
    private TextView titleCountView;
    private View dividerView;
    private EditText bodyEdit;
    private RecyclerView imageRecyclerView;
    private SelectPicAdapter imageAdapter;

    // These values come from the intent or the saved state and are written back in
    // onSaveInstanceState under the same keys, so a recreated activity keeps its mode and target
    // post.
    private String postId;
    private String postTitle;
    private int displayType;
    private boolean isPromotion; // true 征文样式，false 评论样式
    private String activityId;
    // The limits are lengths in characters: the body needs at least 10 trimmed characters, and its
    // maximum is 250 in comment mode or 5000 in promotion mode. The title accepts 4 to 24 trimmed
    // characters, and the photo grid has 4 columns.
    private final int minBodyLength = 10;
    private final int normalBodyMaxLength = 250;
    private final int promotionBodyMaxLength = 5000;
    private final int titleMaxLength = 24;
    private final int gridSpanCount = 4;
    // Used when the display_type extra or key is missing, which gives comment mode because only 3
    // selects promotion mode.
    private final int defaultDisplayType = 1;

    /**
     * 修改后的帖子
     */
    private SendPostBean reeditPost;
    /**
     * reeditPost不空时，是否进入编辑模式
     */
    private boolean isReedit = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById call below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_activity_edit_promotion);

        bodyEdit = (EditText) findViewById(R.id.edt_body);
        // A non-null saved state means the activity is being recreated, so the Bundle wins over
        // the intent. Body text saved under key_content is put straight back into the field.
        if (savedInstanceState != null) {
            postId = savedInstanceState.getString("post_id");
            postTitle = savedInstanceState.getString("title");
            displayType = savedInstanceState.getInt("display_type", defaultDisplayType);
            activityId = savedInstanceState.getString("activity_id");
            isReedit = savedInstanceState.getBoolean("key_is_reedit", false);
            reeditPost = savedInstanceState.getParcelable("key_reedit_post");
            String content = savedInstanceState.getString("key_content");
            if (!TextUtils.isEmpty(content)) {
                bodyEdit.setText(content);
            }
        } else {
            postId = getIntent().getStringExtra("post_id");
            postTitle = getIntent().getStringExtra("title");
            displayType = getIntent().getIntExtra("display_type", defaultDisplayType);
            activityId = getIntent().getStringExtra("activity_id");
            isReedit = getIntent().getBooleanExtra("key_is_reedit", false);
            reeditPost = getIntent().getParcelableExtra("key_reedit_post");
        }

        // For example, display_type 3 gives promotion mode with a title field and a 5000-character
        // body, while the default 1 gives comment mode with a 250-character body and no title
        // field.
        isPromotion = displayType == 3;
        // Without a post id nothing can be sent, so the screen closes before views are built or
        // EventBus registration happens.
        if (TextUtils.isEmpty(postId)) {
            ToastUtils.showShortToast("数据异常");
            finish();
            return;
        }

        // Views and the adapter must exist before showReeditPost or pickPhotos, because both write
        // into them.
        initViews();

        // 恢复的帖子需在控件初始化后再显示
        if (savedInstanceState != null && reeditPost != null) {
            showReeditPost();
        }

        // 新发帖子或回复才主动弹出选择照片
        if (!isReedit && savedInstanceState == null) {
            // Photo selection starts on its own only on a fresh launch for a new post or reply,
            // not when re-editing or when the activity is recreated.
            imageAdapter.pickPhotos();
        }
        // Promotion mode always needs a post object, because saveEditsToPost writes into it
        // without a null check. An existing post is shown only when re-editing.
        if (isPromotion) {
            if (reeditPost == null) {
                reeditPost = new SendPostBean();
            }
            if (isReedit) {
                showReeditPost();
            }
        }
        // Registration comes last, after the checks that can finish the activity early.
        EventBus.getDefault().register(ForumPromotionEditActivity.this);

    }

    // Sets up the views, the photo grid and the text watchers, then applies mode-specific limits.
    // Both counters start at "0 of max".
    private void initViews() {
        setCenterTitle("编辑照片信息");
        titleView = (TextView) findViewById(R.id.tv_title);
        bodyCountView = (TextView) findViewById(R.id.tvBodyCount);

        titleLayout = (LinearLayout) findViewById(R.id.ll_edt_title);
        titleEdit = (EditText) findViewById(R.id.edt_title);
        titleCountView = (TextView) findViewById(R.id.tv_title_count);
        titleCountView.setText(getString(R.string.forum_input_text_count, 0, titleMaxLength));
        dividerView = findViewById(R.id.view_divider);
        // The title row and divider become visible only in promotion mode. Comment mode never
        // checks the title.
        if (isPromotion) {
            titleLayout.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
        }

        imageRecyclerView = (RecyclerView) findViewById(R.id.rcy_select_img);
        // The adapter starts with an empty list, and photos arrive through pickPhotos,
        // replacePhotos or handleResult.
        imageAdapter = new SelectPicAdapter(this, new ArrayList<String>());
        GridLayoutManager layoutManager = new GridLayoutManager(this, gridSpanCount);
        imageRecyclerView.setLayoutManager(layoutManager);
        imageRecyclerView.setAdapter(imageAdapter);
        bodyEdit.addTextChangedListener(bodyWatcher);
        titleEdit.addTextChangedListener(titleWatcher);

        // The header shows the target post's title only when one was passed in.
        if (!TextUtils.isEmpty(postTitle)) {
            titleView.setText(getString(R.string.forum_promotion_detail_title, postTitle));
        }

        // The LengthFilter caps the body at the mode's maximum, and the counter label shows the
        // same maximum.
        if (isPromotion) {
            bodyCountView.setText(getString(R.string.forum_input_text_count, 0, promotionBodyMaxLength));
            bodyEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(promotionBodyMaxLength)});
        } else {
            bodyCountView.setText(getString(R.string.forum_input_text_count, 0, normalBodyMaxLength));
            bodyEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(normalBodyMaxLength)});
        }
    }

    // Fills the title, body and photos from reeditPost, and keeps current field text when the
    // saved text is empty. Local file paths take priority over remote image URLs, so only one of
    // the two lists is shown.
    private void showReeditPost() {
        if (!TextUtils.isEmpty(reeditPost.getTitle())) {
            titleEdit.setText(reeditPost.getTitle());
        }
        if (!TextUtils.isEmpty(reeditPost.getContent())) {
            bodyEdit.setText(reeditPost.getContent());
        }
        // The getters are cast to ArrayList, so any failure here is printed and the text already
        // set stays in place.
        try {
            ArrayList<String> localPaths = (ArrayList<String>) reeditPost.getLocalPaths();
            ArrayList<String> imageUrls = (ArrayList<String>) reeditPost.getImageUrls();
            if (!CollectionUtils.isEmpty(localPaths)) {
                imageAdapter.replacePhotos(localPaths);
            } else if (!CollectionUtils.isEmpty(imageUrls)) {
                imageAdapter.replacePhotos(imageUrls);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Stores the launch values and the re-edit post, so onCreate can rebuild the screen from the
    // Bundle alone.
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("post_id", postId);
        outState.putString("title", postTitle);
        outState.putInt("display_type", displayType);
        outState.putString("activity_id", activityId);
        outState.putBoolean("key_is_reedit", isReedit);
        outState.putParcelable("key_reedit_post", reeditPost);
        // The body is stored only when not empty, and onCreate skips an empty or missing
        // key_content.
        if (!TextUtils.isEmpty(bodyEdit.getText())) {
            outState.putString("key_content", bodyEdit.getText().toString());
        }
    }

    // True if any of body, title or photos has content, so even a single chosen photo counts as
    // unsaved work.
    private boolean hasUnsavedContent() {
        return !TextUtils.isEmpty(bodyEdit.getText())
                || ForumViewHelper.isListNotEmpty(imageAdapter.getItems())
                || !TextUtils.isEmpty(titleEdit.getText());
    }

    // With unsaved content, pressing back asks for confirmation instead of leaving. The analytics
    // event is logged in both cases.
    @Override
    public void onBackPressed() {
        if (hasUnsavedContent()) {
            showDiscardDialog();
        } else {
            super.onBackPressed();
        }
        analyse("活动编辑页_返回");
    }

    // Checks, in order, at least one photo, then the title length (promotion mode only), then the
    // minimum body length. It shows a toast and returns false at the first failure.
    private boolean validateInput() {
        if (isPromotion) {
            if (imageAdapter.getItems().size() < 1) {
                ToastUtils.showShortToast(
                        String.format("至少选择%d张照片哦", 1));
                return false;
            }
            // The title has no input filter, so it can go past 24 characters. For example, "  abc
            // " trims to 3 and is rejected, and 25 characters are also rejected.
            int titleLength = titleEdit.getText().toString().trim().length();
            if (titleLength < 4 || titleLength > titleMaxLength) {
                ToastUtils.showShortToast(
                        String.format("请输入%d-%d个字的标题", 4, titleMaxLength));
                return false;
            }
            // The trimmed length counts, so 10 spaces followed by "abc" gives 3 and fails the
            // minimum of 10.
            if (bodyEdit.getText().toString().trim().length() < minBodyLength) {
                ToastUtils.showShortToast(
                        String.format("请输入%d-%d个字的正文", minBodyLength, promotionBodyMaxLength));
                return false;
            }

        } else {
            if (imageAdapter.getItems().size() < 1) {
                ToastUtils.showShortToast(
                        String.format("至少选择%d张照片哦", 1));
                return false;
            }
            if (bodyEdit.getText().toString().trim().length() < minBodyLength) {
                ToastUtils.showShortToast(
                        String.format("请输入%d-%d个字的正文", minBodyLength, normalBodyMaxLength));
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 10010 is the Save action, matched again in onOptionsItemSelected.
        menu.add(Menu.NONE, 10010, Menu.NONE, "保存")
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    // Save is consumed whether or not validation passes, and the publish analytics event is logged
    // each time. Other items go to the superclass.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        if (item.getItemId() == 10010) {

            if (validateInput()) {
                // Promotion mode must copy the fields into reeditPost before the dialog is
                // created, because the dialog receives that object.
                if (isPromotion) {
                    saveEditsToPost();
                    showSendPostDialog();
                } else {
                    showCommentDialog();
                }
            }
            analyse("活动编辑页_发布");
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    // 保存标题、正文、图片编辑
    private void saveEditsToPost() {
        reeditPost.setTitle(titleEdit.getText().toString());
        reeditPost.setContent(bodyEdit.getText().toString());
        reeditPost.setLocalPaths(imageAdapter.getLocalPhotos());
        reeditPost.setImageUrls(imageAdapter.getRemotePhotos());
        reeditPost.setActivityId(activityId);
        reeditPost.setOriginType("1");
    }

    // Positive finishes the activity without saving anything, and negative just closes the dialog.
    private void showDiscardDialog() {
        new MaterialDialog.Builder(this)
                .title("离开")
                .content("放弃此次编辑")
                .positiveText("确定")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        ForumPromotionEditActivity.this.finish();
                    }
                })
                .negativeText("取消")
                .show();
    }

    // Passes the filled post and mode 2 when re-editing or 1 for a new post. The fragment tag is
    // shared with the comment dialog.
    private void showSendPostDialog() {
        SendPostDialogFragment.newPostInstance(
                reeditPost,
                isReedit ? 2 : 1)
                .show(this.getSupportFragmentManager(), "SendPostDialogFragment");
    }

    // Sends the raw body text, including any surrounding spaces, together with the adapter's full
    // item list. postId is parsed as an integer here.
    private void showCommentDialog() {
        String content = bodyEdit.getText().toString();
        SendPostDialogFragment.newCommentInstance(
                0,
                Integer.valueOf(postId),
                content,
                imageAdapter.getItems())
                .show(this.getSupportFragmentManager(), "SendPostDialogFragment");
    }

    // A comment result sends a SendPostEvent to other subscribers, then closes this screen with
    // RESULT_OK.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ForumCommentResult commentResult) {
        EventBus.getDefault().post(new SendPostEvent());
        setResult(RESULT_OK);
        finish();
    }

    // Only successful results for request codes 1112, 1113 and 1114 go to the adapter, and
    // cancelled or other results are ignored.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 选图相关的请求结果交给图片适配器处理
        if (resultCode == RESULT_OK &&
                (requestCode == 1112
                        || requestCode == 1113
                        || requestCode == 1114)) {
            imageAdapter.handleResult(requestCode, data);
        }
    }

    // When re-editing, the post is opened again with mode 2 before this screen closes. In both
    // modes the caller gets RESULT_OK.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TextEvent event) {
        if (isReedit) {
            ForumNavigator.openPost(this, 0, postId, 2);
        }
        setResult(RESULT_OK);
        finish();
    }

    // Keeps the title counter in step with each change and turns it red once the text goes past 24
    // characters, since no filter limits the title.
    private TextWatcher titleWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // For example, 24 characters shows "24 of 24" in grey, and 25 shows "25 of 24" in red.
            if (s.length() <= titleMaxLength) {
                titleCountView.setTextColor(ContextCompat.getColor(ForumPromotionEditActivity.this, R.color.text_main_99));
            } else {
                titleCountView.setTextColor(ContextCompat.getColor(ForumPromotionEditActivity.this, R.color.forum_favor_red));
            }
            titleCountView.setText(getString(R.string.forum_input_text_count, s.length(), titleMaxLength));
        }

        public void afterTextChanged(Editable s) {
        }
    };

    // Updates the body counter against the maximum for the current mode. The count uses the
    // untrimmed length, unlike validateInput.
    private TextWatcher bodyWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // isPromotion is already set before initViews attaches this watcher, so the chosen
            // branch matches the filter applied there.
            if (isPromotion) {
                if (s.length() <= promotionBodyMaxLength) {
                    bodyCountView.setTextColor(ContextCompat.getColor(ForumPromotionEditActivity.this, R.color.text_main_99));
                } else {
                    bodyCountView.setTextColor(ContextCompat.getColor(ForumPromotionEditActivity.this, R.color.forum_favor_red));
                }
                bodyCountView.setText(getString(R.string.forum_input_text_count, s.length(), promotionBodyMaxLength));
            } else {
                if (s.length() <= normalBodyMaxLength) {
                    bodyCountView.setTextColor(ContextCompat.getColor(ForumPromotionEditActivity.this, R.color.text_main_99));
                } else {
                    bodyCountView.setTextColor(ContextCompat.getColor(ForumPromotionEditActivity.this, R.color.forum_favor_red));
                }
                bodyCountView.setText(getString(R.string.forum_input_text_count, s.length(), normalBodyMaxLength));
            }
        }

        public void afterTextChanged(Editable s) {
        }
    };

    // Unregisters before the superclass teardown, so events posted after this point no longer
    // reach the finished activity.
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(ForumPromotionEditActivity.this);
        super.onDestroy();
    }
}
