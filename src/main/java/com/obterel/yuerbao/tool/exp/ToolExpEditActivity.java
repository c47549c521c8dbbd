/*
 * Screen for writing an experience post under one wiki topic, with a body text box, a live
 * character counter, a four-column image picker whose cells can be dragged to reorder, and an
 * example image fetched in the background. Unpublished body text and image paths are kept as
 * drafts in shared preferences, under keys built from the user id and wikiId. For this reason
 * onCreate must set wikiId before restoreDraft builds the keys, and initViews must run first
 * because the restore dialog writes into the views. Publishing validates the text and hands it to
 * AddExpDialogFragment. An ExpPublishedEvent received through EventBus clears the draft and closes
 * the screen.
 */
package com.obterel.yuerbao.tool.exp;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.account.AccountManager;
import com.obterel.yuerbao.time.widget.ImageSelectAdapter;
import com.obterel.yuerbao.time.widget.PicSelectAdapter;
import com.obterel.yuerbao.tool.ToolResources;
import com.obterel.yuerbao.tool.exp.event.ExpPublishedEvent;
import com.obterel.yuerbao.tool.exp.model.ExpImageData;
import com.obterel.yuerbao.tool.utils.ItemDragCallback;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.activity.SwipeBackActivity;
import com.valsaro.android.net.request.HttpRequest;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.GsonUtils;
import com.valsaro.android.utils.PreferenceUtils;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.widget.VerticallyCenteredImageSpan;
import com.valsaro.minebex.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Router(bundleName = "Tool", value = "bb/forum/share_experience", login = true)
@AnalysePage(pageName = "经验发布页")
public class ToolExpEditActivity extends SwipeBackActivity implements ItemDragCallback.ItemMoveListener {

    /**
     * Minimum trimmed body length accepted by validateContent: 39 characters shows a toast and
     * blocks publishing, while 40 passes.
     */
    private static final int minContentLength = 40;
    /**
     * Id of the publish menu item, added in onCreateOptionsMenu and matched in
     * onOptionsItemSelected.
     */
    private static final int publishMenuId = 1;

    private EditText bodyEditText;
    private TextView bodyCountView;
    /**
     * Counter color read from the layout, so onTextChanged can restore it once the text drops back
     * to 1000 characters or fewer.
     */
    private int normalCountColor;
    private RecyclerView imageListView;
    private ImageSelectAdapter imageAdapter;
    private View addPicHintView;

    private String wikiId;
    private String draftContentKey;// sp草稿key
    private String draftPicKey;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ToolResources.LayoutRes.tool_activity_edit_knowledge_experience);
        setCenterTitle("分享经验有奖");
        initViews();
        fetchExampleInfo();
        Intent intent = getIntent();
        String hint = intent.getStringExtra("key_default_hint");
        if (!TextUtils.isEmpty(hint)) {
            bodyEditText.setHint(hint);
        }
        // After recreation the topic id comes from the bundle written in onSaveInstanceState
        // rather than from the intent.
        if (savedInstanceState != null) {
            wikiId = savedInstanceState.getString("wiki_id");
        } else {
            wikiId = intent.getStringExtra("wiki_id");
        }
        // Without a topic id no draft keys can be built, so the screen closes before the header,
        // the draft restore and EventBus registration.
        if (TextUtils.isEmpty(wikiId)) {
            ToastUtils.showShortToast("数据异常");
            finish();
            return;
        }
        showWikiHeader(intent);
        restoreDraft();
        EventBus.getDefault().register(this);
    }

    // 话题头
    private void showWikiHeader(Intent intent) {
        String wikiTitle = intent.getStringExtra("key_wiki_title");
        String wikiDigest = intent.getStringExtra("key_wiki_digest");
        final TextView wikiTitleView = (TextView) findViewById(ToolResources.IdRes.tv_wiki_title);
        final View lineView = findViewById(ToolResources.IdRes.divider_line);

        String text = null;
        // The digest is preferred; the title is used only when the digest is empty.
        if (!TextUtils.isEmpty(wikiDigest)) {
            text = wikiDigest;
        } else if (!TextUtils.isEmpty(wikiTitle)) {
            text = wikiTitle;
        }
        if (!TextUtils.isEmpty(text)) {
            // The "#" is only a placeholder character; the image span covering [0,1) draws the
            // topic icon in its place.
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder("#");
            stringBuilder.setSpan(new VerticallyCenteredImageSpan(this, ToolResources.Drawable2.forum_edit_exp_ic_topic), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            stringBuilder.append("讨论话题");
            // The color covers only the label from index 1 onward; because the span's end is
            // exclusive, the space and topic text appended next stay uncolored.
            stringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6a82")), 1, stringBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            stringBuilder.append(" ").append(text);
            wikiTitleView.setText(stringBuilder);
        } else {
            wikiTitleView.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
        }
    }

    private void restoreDraft() {
        StringBuilder extra = new StringBuilder();
        extra.append("_").append(AccountManager.getInstance().getUserInfo().mUId);
        extra.append("_").append(wikiId);// 根据用户id + wikiId 分类
        // For example, user id 42 and wikiId 7 give tool_draft_post_content_42_7 and
        // tool_draft_post_pic_42_7, so each user and topic has its own draft.
        draftContentKey = "tool_draft_post_content" + extra.toString();
        draftPicKey = "tool_draft_post_pic" + extra.toString();

        String body = PreferenceUtils.getString(this, draftContentKey);
        String images = PreferenceUtils.getString(this, draftPicKey);
        // The restore dialog appears if either part of the draft exists.
        if (!TextUtils.isEmpty(body) || !TextUtils.isEmpty(images)) {
            showRestoreDraftDialog(body, images);
        }
    }

    /**
     * Records currWikId as the topic of the latest draft in key_pre_wiki_id, then deletes both
     * draft keys of preWikiId for the current user.
     */
    private void discardDraft(String currWikId, String preWikiId) {
        PreferenceUtils.putString(this, "key_pre_wiki_id", currWikId);
        StringBuilder extra = new StringBuilder();
        extra.append("_").append(AccountManager.getInstance().getUserInfo().mUId);
        extra.append("_").append(preWikiId);// 根据用户id + wikiId 分类
        String contentKey = "tool_draft_post_content" + extra.toString();
        String picsKey = "tool_draft_post_pic" + extra.toString();
        PreferenceUtils.remove(this, contentKey);
        PreferenceUtils.remove(this, picsKey);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem addItem = menu.add(Menu.NONE, publishMenuId, 0, "发布");
        addItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    // 晒图规范
    private void fetchExampleInfo() {
        // Runs on the thread pool executor so it does not queue behind other AsyncTasks. A failed
        // request or an empty response yields null, and then no example is shown.
        new AsyncTask<Void, Void, ExpImageData>() {
            @Override
            protected ExpImageData doInBackground(Void... params) {
                ExpImageData imageData = null;
                String response = null;
                try {
                    response = new HttpRequest("http://sapi.parenting.example/mom/before_add_wiki_comment.html").execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(response)) {
                    imageData = GsonUtils.fromJson(response, ExpImageData.class);
                }
                return imageData;
            }

            @Override
            protected void onPostExecute(ExpImageData imageData) {
                if (imageData != null) {
                    showExample(imageData);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void showExample(ExpImageData imageData) {
        if (TextUtils.isEmpty(imageData.imageUrl)) {
            return;
        }
        ImageView imageView = (ImageView) findViewById(ToolResources.IdRes.iv_post_example);
        // Keeps a 702:449 width-to-height ratio based on the screen width less 24dp. A 1080 px
        // screen at 3x density gives (1080 - 72) * 449 / 702 = 644 px.
        int height = (ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(24)) * 449 / 702;
        imageView.getLayoutParams().height = height;
        imageView.requestLayout();
        imageView.setVisibility(View.VISIBLE);
        ImageLoader.with(this).load(imageData.imageUrl).into(imageView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Stored draft keys are cleared first, so after leaving, the only draft left is
                // whatever the discard dialog's positive button writes.
                clearDraftKeys();// 返回，清草稿
                if (hasUnsavedContent()) {
                    showDiscardDialog();
                } else {
                    onBackPressed();
                }
                analyse("经验发布页_返回");
                consumed = true;
                break;
            case publishMenuId:
                if (validateContent()) {
                    showAddExpDialog();
                }
                consumed = true;
                analyse("经验发布页_发布");
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with request codes 1112 or 1113 are forwarded to the adapter's
        // onPickResult.
        if (resultCode == RESULT_OK && (requestCode == 1112 || requestCode == 1113)) {
            imageAdapter.onPickResult(requestCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles only the first press of a repeated back key and returns true so the event is
        // consumed. Leaving then follows the same path as the home button.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            clearDraftKeys();
            if (hasUnsavedContent()) {
                showDiscardDialog();
            } else {
                onBackPressed();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("wiki_id", wikiId);
        // Besides the topic id, any unsaved content is written to the draft keys, so the next
        // onCreate for this user and topic offers to restore it.
        if (hasUnsavedContent()) {
            saveDraft(bodyEditText.getText().toString().trim(), imageAdapter.getLocalPaths());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (bodyEditText != null) {
            bodyEditText.removeTextChangedListener(bodyTextWatcher);
        }
    }

    private void showRestoreDraftDialog(final String content, final String images) {
        new MaterialDialog.Builder(mContext)
                .content("上次有未发布的内容，是否加载？")
                .positiveText("确定")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                       @Override
                       public void onClick(MaterialDialog dialog, DialogAction which) {
                           // Each part is applied only if it was stored, so an image-only draft
                           // leaves the body untouched.
                           if (!TextUtils.isEmpty(content)) {
                               bodyEditText.setText(content);
                           }
                           if (!TextUtils.isEmpty(images)) {
                               // Stored images replace the current adapter items rather than
                               // adding to them, and the hint visibility is set here from the
                               // resulting count.
                               imageAdapter.clearItems();
                               // [content://xxxxx, content://xxxxx]
                               imageAdapter.addPaths(parseImageList(images));
                               addPicHintView.setVisibility(imageAdapter.getItems().size() > 0 ? View.GONE : View.VISIBLE);
                           }
                       }
                   }
                )
                .negativeText("取消")
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                       @Override
                       public void onClick(MaterialDialog dialog, DialogAction which) {
                           // Declining removes the draft so it is not offered again.
                           clearDraftKeys();
                       }
                   }
                )
                .show();
    }

    private void initViews() {
        bodyEditText = (EditText) findViewById(ToolResources.IdRes.edt_body);
        bodyCountView = (TextView) findViewById(ToolResources.IdRes.tv_body_count);
        normalCountColor = bodyCountView.getCurrentTextColor();
        imageListView = (RecyclerView) findViewById(ToolResources.IdRes.rcy_select_img);
        imageAdapter = new ImageSelectAdapter(this);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        imageListView.setLayoutManager(layoutManager);
        imageListView.setAdapter(imageAdapter);
        bodyEditText.addTextChangedListener(bodyTextWatcher);

        // 点击添加图片提示
        addPicHintView = findViewById(ToolResources.IdRes.tv_add_pic_hint);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) addPicHintView.getLayoutParams();
        // Moves the hint right by one column's width, which is a quarter of the screen for this
        // four-column grid.
        lp.leftMargin = ScreenUtils.getScreenWidth() / 4;
        addPicHintView.setLayoutParams(lp);
        imageAdapter.setCountListener(new PicSelectAdapter.CountChangeListener() {
            @Override
            public void onCountChanged(int count) {  // 有图，隐藏
                // The add-picture hint is visible only while no image is selected.
                int visibility = count > 0 ? View.GONE : View.VISIBLE;
                addPicHintView.setVisibility(visibility);
            }
        });

        // 图片拖动排序
        ItemDragCallback callback = new ItemDragCallback(this);
        // The callback gets this activity as its move listener, so drags end up in onItemMove.
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(imageListView);
    }

    // 图文发布
    private void showAddExpDialog() {
        // Publishing sends getImagePaths, while drafts store getLocalPaths.
        AddExpDialogFragment.newInstance(wikiId, bodyEditText.getText().toString().trim(), imageAdapter.getImagePaths())
                .show(this.getSupportFragmentManager(), "AddExpDialogFragment");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ExpPublishedEvent event) {
        bodyEditText.clearFocus();
        bodyEditText.setFocusable(false);
        ToastUtils.showShortToast("发布成功");
        // The draft is cleared so a published post is not offered for restore.
        clearDraftKeys();
        // The knowledge page and the experience list that started this one reload on RESULT_OK.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * True when the trimmed body is non-empty or at least one image is selected; whitespace alone
     * counts as empty.
     */
    private boolean hasUnsavedContent() {
        return !TextUtils.isEmpty(bodyEditText.getText().toString().trim())
                || !CollectionUtils.isEmpty(imageAdapter.getItems());
    }

    private boolean validateContent() {
        boolean result = false;
        String trim = bodyEditText.getText().toString().trim();
        if (TextUtils.isEmpty(trim)) {
            ToastUtils.showShortToast("内容不能为空");
        } else if (trim.length() < minContentLength) {
            ToastUtils.showShortToast("经验超过40字才能获得小编认可哦~");
        } else {
            result = true;
        }
        return result;
    }

    private void showDiscardDialog() {
        new MaterialDialog.Builder(this)
                .title("离开")
                .content("放弃此次编辑")
                .positiveText("确定")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                       @Override
                       public void onClick(MaterialDialog dialog, DialogAction which) {
                           // Confirming the leave writes the current content as a draft before
                           // going back; cancelling keeps the user on the screen.
                           if (hasUnsavedContent()) {
                               saveDraft(bodyEditText.getText().toString().trim(), imageAdapter.getLocalPaths());
                           }
                           onBackPressed();
                       }
                   }
                )
                .negativeText("取消")
                .show();
    }

    private void saveDraft(String body, ArrayList<String> picPaths) {
        // Nothing is written when both parts are empty, and an empty part never overwrites a
        // stored one.
        if (TextUtils.isEmpty(body) && CollectionUtils.isEmpty(picPaths)) {
            return;
        }
        String personalDraftKey = this.draftContentKey;
        String personalPicsDraftKey = this.draftPicKey;
        if (!TextUtils.isEmpty(body)) {
            PreferenceUtils.putString(this, personalDraftKey, body);
        }
        if (!CollectionUtils.isEmpty(picPaths)) {
            // The list is stored in its toString form, such as [p1, p2], which parseImageList
            // reads back.
            PreferenceUtils.putString(this, personalPicsDraftKey, picPaths.toString());
        }
        // 记录当前草稿wiki_id
        String currWikiId = PreferenceUtils.getString(this, "key_pre_wiki_id");
        // key_pre_wiki_id carries no user id and names the topic of the last saved draft. When
        // that topic differs from this one, its draft keys for the current user are removed and
        // this topic is recorded, so only one topic's draft is kept. Otherwise this topic is
        // simply recorded.
        if (!TextUtils.isEmpty(currWikiId) && !currWikiId.equals(this.wikiId)) {
            discardDraft(this.wikiId, currWikiId);// 不同的话题下保存了草稿，把前一个话题草稿清除
        } else {
            PreferenceUtils.putString(this, "key_pre_wiki_id", this.wikiId);
        }
    }

    private TextWatcher bodyTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Above 1000 trimmed characters the counter text keeps its last value, and only its
            // color changes to color_ff4965.
            if (s.toString().trim().length() <= 1000) {
                bodyCountView.setText(String.format("%d/%d", s.toString().trim().length(), 1000));
                bodyCountView.setTextColor(normalCountColor);
            } else {
                bodyCountView.setTextColor(getResources().getColor(ToolResources.color.color_ff4965));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Removes both draft keys for the current user and topic; draftContentKey and draftPicKey are
     * set in restoreDraft.
     */
    private void clearDraftKeys() {
        PreferenceUtils.remove(this, this.draftContentKey);
        PreferenceUtils.remove(this, this.draftPicKey);
    }

    /**
     * 字符串解析为list
     *
     * @param content [content://.1, content://.2, ...]
     */
    private List<String> parseImageList(String content) {
        // Drops the first and last characters (the brackets), then splits on commas and trims each
        // piece, so [p1, p2] gives p1 and p2. An input of [] would give one empty entry, though
        // saveDraft never stores an empty list.
        String str = content.substring(1, content.length() - 1);
        String[] split = str.split(",");
        List<String> paths = new ArrayList<>();
        for (String s : split) {
            paths.add(s.trim());
        }
        return paths;
    }

    @Override
    public void onItemMove(int fromPos, int toPos) {
        // A move is applied only when the target index is below getDataCount() - 1. With 5 data
        // items, targets 0 to 3 are accepted and 4 is ignored.
        if (toPos < imageAdapter.getDataCount() - 1) {
            imageAdapter.moveItem(fromPos, toPos);
        }
    }
}
