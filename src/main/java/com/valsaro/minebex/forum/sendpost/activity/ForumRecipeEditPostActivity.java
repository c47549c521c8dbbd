/*
 * Lets a user create or re-edit a recipe post with a cover image, a title, an age stage and a time
 * option chosen from server lists, ingredients, method text and up to eight extra images. onCreate
 * takes the SendPostBean from saved state, else from a re-edit extra, else builds a new one; it
 * copies the bean's age and time ids into fields and fills the views, and then loadConfig fetches
 * the option lists so the callback can turn those ids into labels. The bean is the shared state:
 * showCover records the cover in its localId, and fillPostFromViews rebuilds its image lists from
 * the adapter with the cover placed first, both before state is saved and before publishing.
 * Publishing runs checkInput and hands the bean to SendPostDialogFragment, and a TextEvent
 * received on the main thread opens the post view and finishes this screen.
 */
package com.valsaro.minebex.forum.sendpost.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.minebex.android.hbrouter.annotations.Router;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.activity.SwipeBackActivity;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.widget.EmptyView;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.post.activity.ForumPostAndRecipeActivity;
import com.valsaro.minebex.forum.post.adapter.SelectPicAdapter;
import com.valsaro.minebex.forum.sendpost.event.TextEvent;
import com.valsaro.minebex.forum.sendpost.fragment.SendPostDialogFragment;
import com.valsaro.minebex.forum.sendpost.model.ForumRecipeConfigGetResult;
import com.valsaro.minebex.forum.sendpost.model.SendPostBean;
import com.valsaro.minebex.forum.sendpost.request.ForumRecipeConfigRequest;
import com.valsaro.minebex.forum.utils.ForumViewHelper;
import com.valsaro.minebex.forum.widget.WheelView;
import com.valsaro.minebex.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import permissions.dispatcher.PermissionRequest;

/**
 * 美食编辑界面
 */
@AnalysePage(pageName = "\u98df\u8c31\u7f16\u8f91\u9875")
@Router(value = {"bb/forum/recipe_publish"}, bundleName = "Forum", login = true)
public class ForumRecipeEditPostActivity extends SwipeBackActivity implements View.OnClickListener {
    // Root layout; its window token is used to hide the soft keyboard before a wheel picker opens.
    private LinearLayout mainLayout;

    // Shows the chosen cover and is made visible by showCover.
    private ImageView coverImage;

    private RelativeLayout coverLayout;
    // Made visible once a cover exists. Tapping it requests storage permission every time so the
    // cover can be replaced, while tapping the cover area does so only when there is no cover yet.
    private ImageView addCoverImage;

    //标题名称
    private EditText titleEdit;
    // 适合宝宝阶段
    private LinearLayout lifecycleLayout;
    private TextView lifecycleText;
    // Selected age option id, copied from the bean in onCreate. A value of -1 means nothing is
    // chosen; checkInput rejects it and hasUnsavedContent treats it as empty.
    private int lifecycleId;                  //月龄ID
    // Age options from the config response. This is null until the response succeeds, and until
    // then the picker does not open.
    private List<ForumRecipeConfigGetResult.RecipeConfig.AgeOption> lifecycleList;

    // 所需时间
    private LinearLayout timeConsumingLayout;
    private TextView timeConsumingText;
    // Selected time option id; -1 has the same meaning as for lifecycleId.
    private int timeConsumingId;                //所需时间ID
    private List<ForumRecipeConfigGetResult.RecipeConfig.TimeOption> timeConsumingList;
    // 所需食材
    private EditText materialEdit;
    //做法
    private EditText bodyEdit;
    private TextView bodyCountText;
    // Original counter colors, kept so the counter can change back from red once the trimmed body
    // is within 1000 characters again.
    private ColorStateList bodyCountDefaultColors;

    // Publish action added in onCreateOptionsMenu with item id 1, which is the id
    // onOptionsItemSelected matches.
    private MenuItem publishMenuItem;

    private RecyclerView imageRecycler;
    // Holds the extra images, both remote URLs and local paths, which getRemotePhotos and
    // getLocalPhotos return separately. The cover is kept out of it and added back by
    // fillPostFromViews.
    private SelectPicAdapter imageAdapter;

    // 空布局
    private EmptyView emptyView;
    //发帖对象
    private SendPostBean sendPost;
    //重新编辑
    private boolean shouldFillFromPost = true;
    // Read from the intent; for a re-edit it selects publish mode 2 or 3 instead of 1.
    private boolean isReedit = false;

    // Current config request. loadConfig starts a new one only when this is null or finished, so
    // repeated retry taps cannot queue duplicate requests.
    ForumRecipeConfigRequest recipeRequest;

    // Both option lists must come back non-empty, or the empty view shows an error whose tap
    // reloads the config. On success the stored ids are turned into labels, which is what shows
    // the choices of a restored or re-edited post.
    ResultCallback<ForumRecipeConfigGetResult> configCallback = new ResultCallback<ForumRecipeConfigGetResult>() {
        @Override
        public void onSuccess(ForumRecipeConfigGetResult result) {
            if (result.mConfig != null) {
                lifecycleList = result.mConfig.ages;
                timeConsumingList = result.mConfig.times;
                if (ForumViewHelper.isListNotEmpty(lifecycleList) && ForumViewHelper.isListNotEmpty(timeConsumingList)) {
                    emptyView.setVisibility(View.GONE);
                    showLifecycle();
                    showTimeConsuming();
                    return;
                }
            }
            emptyView.showError(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadConfig();
                }
            });

        }

        @Override
        public void onError(Exception e) {
            // A network failure gets the same retry view as an incomplete config.
            emptyView.showError(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadConfig();
                }
            });
        }

        @Override
        public void onFinish() {
        }
    };

    // Sets the label of the age option whose id equals lifecycleId. With -1, or with an id that is
    // not in the list, nothing matches and the hint text stays; if ids repeat, the last match
    // wins.
    private void showLifecycle() {
        for (ForumRecipeConfigGetResult.RecipeConfig.AgeOption age : lifecycleList) {
            if (age.ageId == lifecycleId) {
                lifecycleText.setText(age.text);
            }
        }
    }

    // Same lookup for the time option, keyed by timeConsumingId.
    private void showTimeConsuming() {
        for (ForumRecipeConfigGetResult.RecipeConfig.TimeOption time : timeConsumingList) {
            if (time.timeId == timeConsumingId) {
                timeConsumingText.setText(time.text);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_activity_edit_cookbook);
        setCenterTitle("\u521b\u5efa\u98df\u8c31");
        // A bean saved before the activity was recreated takes precedence over the intent, so
        // edits made before recreation are not replaced by the original re-edit post.
        if (savedInstanceState != null) {
            sendPost = savedInstanceState.getParcelable("save_instance");
        }

        isReedit = getIntent().getBooleanExtra("key_is_reedit", false);
        if (isReedit && sendPost == null) {
            sendPost = getIntent().getParcelableExtra("key_reedit_post");
        }
        // Fresh post: the group id comes from the intent and both ids start at -1. With nothing to
        // show, shouldFillFromPost is cleared; it stays true for restored and re-edited beans.
        if (sendPost == null) {
            sendPost = new SendPostBean();
            sendPost.setGroupId(getIntent().getStringExtra("group_id"));
            sendPost.setRecipeAge(-1);
            sendPost.setRecipeTime(-1);
            shouldFillFromPost = false;
        }

        // The ids are read before loadConfig runs so the config callback can resolve them to
        // labels.
        timeConsumingId = sendPost.getRecipeTime();
        lifecycleId = sendPost.getRecipeAge();
        initViews();
        // Must run after initViews, because it writes into the views and the image adapter.
        if (shouldFillFromPost) {
            fillFromPost();
        }
        // Paired with the unregister call in onDestroy; TextEvent delivery depends on this
        // registration.
        EventBus.getDefault().register(this);
        loadConfig();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Passing false keeps a local cover out of localPaths in the saved bean. It survives only
        // as localId, and fillFromPost shows it through showCover.
        fillPostFromViews(false);
        outState.putParcelable("save_instance", sendPost);
    }

    /**
     * 布局控件初始化
     */
    private void initViews() {
        mainLayout = (LinearLayout) findViewById(R.id.ll_main);
        coverLayout = (RelativeLayout) findViewById(R.id.rl_cover);
        coverImage = (ImageView) findViewById(R.id.iv_cover);
        coverLayout.setOnClickListener(this);
        addCoverImage = (ImageView) findViewById(R.id.iv_add_cover);
        addCoverImage.setOnClickListener(this);
        titleEdit = (EditText) findViewById(R.id.edt_title);
        lifecycleLayout = (LinearLayout) findViewById(R.id.ll_baby_lifecycle);
        lifecycleText = (TextView) findViewById(R.id.tv_baby_lifecycle);
        lifecycleLayout.setOnClickListener(this);
        timeConsumingLayout = (LinearLayout) findViewById(R.id.ll_time_consuming);
        timeConsumingText = (TextView) findViewById(R.id.tv_time_consuming);
        timeConsumingLayout.setOnClickListener(this);
        materialEdit = (EditText) findViewById(R.id.edt_material);
        bodyEdit = (EditText) findViewById(R.id.edt_body);
        bodyCountText = (TextView) findViewById(R.id.tv_body_count);
        bodyCountDefaultColors = bodyCountText.getTextColors();
        // The counter starts at 0 of 1000 and is visible only while the body has focus.
        bodyCountText.setText(getString(R.string.forum_input_text_count, 0, 1000));
        bodyEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    bodyCountText.setVisibility(View.VISIBLE);
                } else {
                    bodyCountText.setVisibility(View.GONE);
                }
            }
        });
        bodyEdit.addTextChangedListener(bodyTextWatcher);

        imageRecycler = (RecyclerView) findViewById(R.id.rcy_select_img);
        // Extra images show four per row, and setMaxCount caps them at eight.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        imageRecycler.setLayoutManager(layoutManager);

        imageAdapter = new SelectPicAdapter(this, new ArrayList<String>());
        imageAdapter.setMaxCount(8);
        imageRecycler.setAdapter(imageAdapter);
        imageRecycler.setNestedScrollingEnabled(false);

        //空布局
        emptyView = (EmptyView) findViewById(R.id.ev_empty);
        // The loading state stays until configCallback either hides the view or shows an error.
        emptyView.showLoading();
    }

    private TextWatcher bodyTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Counts the trimmed text, so "  abc " counts 3. Above 1000 the counter only turns red
            // and keeps the last count it set; the text itself is not limited here.
            if (s.toString().trim().length() <= 1000) {
                bodyCountText.setText(getString(R.string.forum_input_text_count, s.toString().trim().length(), 1000));
                bodyCountText.setTextColor(bodyCountDefaultColors);
            } else {
                bodyCountText.setTextColor(ContextCompat.getColor(ForumRecipeEditPostActivity.this, R.color.forum_favor_red));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    //将数据填充到View上
    private void fillFromPost() {
        // Copies the bean into the views: title, body, local images, remote images with the cover,
        // and ingredients. Empty fields are skipped so the layout hints stay visible.
        if (!TextUtils.isEmpty(sendPost.getTitle())) {
            titleEdit.setText(sendPost.getTitle());
        }
        if (!TextUtils.isEmpty(sendPost.getContent())) {
            bodyEdit.setText(sendPost.getContent());
        }

        //加入本地的图片
        if (!CollectionUtils.isEmpty(sendPost.getLocalPaths())) {
            fillImages(sendPost.getLocalPaths(), false);
        }

        //网络图片，第一张为封面
        if (!CollectionUtils.isEmpty(sendPost.getImageUrls())
                && (TextUtils.isEmpty(sendPost.localId) || sendPost.localId.startsWith("http"))) {
            // When the cover is a URL or unset, the first image URL is taken as the cover,
            // matching the order fillPostFromViews writes. For example, URLs [c, a, b] show c as
            // the cover and a, b in the grid.
            fillImages(sendPost.getImageUrls(), true);
        } else {
            // With a local cover, every URL is a grid image and the cover comes from localId
            // alone.
            if (!CollectionUtils.isEmpty(sendPost.getImageUrls())) {
                fillImages(sendPost.getImageUrls(), false);
            }
            if (!TextUtils.isEmpty(sendPost.localId)) {
                showCover(sendPost.localId);
            }
        }

        //所需食材
        if (!TextUtils.isEmpty(sendPost.getRecipeIngredients())) {
            materialEdit.setText(sendPost.getRecipeIngredients());
        }

    }

    // Works on a copy so the bean's own list is not changed. With isRemote the first entry is
    // taken out and shown as the cover, so a one-item list leaves the grid untouched; the caller
    // checks that the list is non-empty.
    private void fillImages(List<String> images, boolean isRemote) {
        List<String> postImages = new ArrayList<>();
        postImages.addAll(images);
        if (isRemote) {
            String coverUrl = postImages.remove(0);
            showCover(coverUrl);
        }
        //显示图片
        if (!CollectionUtils.isEmpty(postImages)) {
            imageAdapter.replacePhotos(postImages);
        }
    }

    // Used by onCreate and by the retry taps of the error views; it does nothing while a request
    // is still in flight.
    private void loadConfig() {
        if (recipeRequest == null || recipeRequest.isFinished()) {
            recipeRequest = new ForumRecipeConfigRequest();
            recipeRequest.setRequestListener(configCallback);
            addRequestToQueue(recipeRequest);
        }
    }

    // Opens the post view for the id in event.text, passing fixed extras along with it, and closes
    // this editor.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TextEvent event) {
        Intent intent = new Intent(this, ForumPostAndRecipeActivity.class);
        intent.putExtra("post_or_recipe", 4);
        intent.putExtra("post_id", event.text);
        intent.putExtra("from", 5);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //添加发布按钮
        publishMenuItem = menu.add(0, 1, 0, "\u53d1\u5e03");
        publishMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = true;
        // Publish and back each log an analytics event whether or not validation passes or the
        // dialog is shown.
        switch (item.getItemId()) {
            case 1:
                if (checkInput()) {
                    publish();
                }
                analyse("\u98df\u8c31\u53d1\u5e03\u9875_\u53d1\u5e03");
                break;
            case android.R.id.home:
                // Back with any input asks for confirmation first; the dialog's confirm button
                // then calls onBackPressed.
                if (hasUnsavedContent()) {
                    showDiscardDialog();
                } else {
                    onBackPressed();
                }
                analyse("\u98df\u8c31\u53d1\u5e03\u9875_\u8fd4\u56de");
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;
    }


    // Called only after checkInput has passed, so sendPost.localId is set. The image lists are
    // rebuilt with a local cover included before the text fields are copied.
    private void publish() {
        fillPostFromViews(true);
        sendPost.setTitle(titleEdit.getText().toString());
        sendPost.setContent(bodyEdit.getText().toString());
        sendPost.setType(2);
        sendPost.setRecipeIngredients(materialEdit.getText().toString());
        // Mode 1 for a new post. For a re-edit the mode is 2 when the cover is a URL and 3 when it
        // is a local file.
        SendPostDialogFragment newPostInstance = SendPostDialogFragment.newPostInstance(sendPost, isReedit ?
                (sendPost.localId.startsWith("http") ? 2 : 3) :
                1);
        newPostInstance.show(getSupportFragmentManager(), "SendPostDialogFragment");
    }

    void fillPostFromViews(boolean includeLocalCover) {
        sendPost.setRecipeAge(lifecycleId);
        sendPost.setRecipeTime(timeConsumingId);

        List<String> remoteImage = new ArrayList<>();
        List<String> localImage = new ArrayList<>();

        remoteImage.addAll(imageAdapter.getRemotePhotos());
        localImage.addAll(imageAdapter.getLocalPhotos());

        if (sendPost.localId != null) {
            // 封面放在第一张
            if (sendPost.localId.startsWith("http")) {
                remoteImage.add(0, sendPost.localId);
            } else if (includeLocalCover) {
                localImage.add(0, sendPost.localId);
            }
        }
        sendPost.setImageUrls(remoteImage);
        sendPost.setLocalPaths(localImage);
    }


    // Confirming leaves through onBackPressed; cancelling only closes the dialog.
    private void showDiscardDialog() {
        new MaterialDialog.Builder(this).title("\u79bb\u5f00").content("\u653e\u5f03\u6b64\u6b21\u53d1\u98df\u8c31").positiveText("\u786e\u5b9a").onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                onBackPressed();
            }
        }).negativeText("\u53d6\u6d88").show();
    }

    // Checks in a fixed order: cover, title present, title of at least 4 trimmed characters, age,
    // time, ingredients not blank, and method of at least 5 trimmed characters. Only the first
    // failure is toasted, and the method returns true only when every check passes.
    private boolean checkInput() {
        //是否添加了封面
        if (sendPost.localId == null) {
            ToastUtils.showShortToast("\u6dfb\u52a0\u4e2a\u98df\u8c31\u5c01\u9762\u5427");
        }
        //是否输入名称
        else if (TextUtils.isEmpty(titleEdit.getText())) {
            ToastUtils.showShortToast("\u5199\u4e2a\u6807\u9898\u5427");
        }
        //名称最少要输入4个字
        else if (titleEdit.getText().toString().trim().length() < 4) {
            ToastUtils.showShortToast("\u6807\u9898\u9700\u89814-24\u4e2a\u5b57\u54e6");
        }
        //是否填写了适合宝宝阶段
        else if (lifecycleId == -1) {
            ToastUtils.showShortToast("\u672a\u586b\u5199\u9002\u7528\u9636\u6bb5\u4fe1\u606f");
        }
        //是否填写了所需时间
        else if (timeConsumingId == -1) {
            ToastUtils.showShortToast("\u672a\u586b\u5199\u7528\u65f6\u4fe1\u606f");
        }
        //是否填写了所需食材
        else if (TextUtils.isEmpty(materialEdit.getText().toString().trim())) {
            ToastUtils.showShortToast("\u8bf7\u586b\u5199\u98df\u6750\u4fe1\u606f");
        }
        //最少填写5个字
        else if (bodyEdit.getText().toString().trim().length() < 5) {
            ToastUtils.showShortToast("\u505a\u6cd5\u81f3\u5c11\u9700\u89815\u4e2a\u5b57\u7684\u5185\u5bb9\u54e6");
        } else {
            return true;
        }
        return false;
    }

    // True if any text field has input, a group id is set, or either option has been chosen; the
    // cover and images are not checked. A group id passed in when the screen opened therefore
    // always counts.
    private boolean hasUnsavedContent() {
        return !TextUtils.isEmpty(titleEdit.getText())
                || !TextUtils.isEmpty(bodyEdit.getText())
                || !TextUtils.isEmpty(sendPost.getGroupId())
                || !TextUtils.isEmpty(materialEdit.getText())
                || timeConsumingId != -1
                || lifecycleId != -1;
    }


    /**
     * 获得封面图片等的回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cover flow: request 6 returns a picked path that goes to cropImage, request 7 returns
        // the cropped path, and request 5 sends a path straight to showCover. Codes 1112 to 1114
        // are passed to the image adapter.
        if (resultCode == RESULT_OK) {
            String path;
            switch (requestCode) {
                case 5:
                    //封面选择
                    path = data.getStringExtra("pick_extra_out");
                    showCover(path);
                    break;
                case 6:
                    //获得封面图片
                    path = data.getStringExtra("com.valsaro.android.OutputPath");
                    cropImage(path);
                    break;
                case 7:
                    //获得裁剪图片
                    path = data.getStringExtra("com.valsaro.android.OutputPath");
                    showCover(path);
                    break;
                case 1112:
                case 1113:
                case 1114:
                    imageAdapter.handleResult(requestCode, data);
                    break;
                default:
                    break;
            }
        } else if (resultCode == RESULT_CANCELED) {
            switch (requestCode) {

                default:
                    break;
            }
        }
    }

    /**
     * 显示封面图片
     */
    private void showCover(String coverPath) {
        // An empty path shows a toast and returns, leaving the current cover and localId as they
        // were.
        if (TextUtils.isEmpty(coverPath)) {
            ToastUtils.showShortToast("\u88c1\u526a\u5931\u8d25");
            return;
        }

        coverImage.setVisibility(View.VISIBLE);
        if (coverPath.startsWith("http")) {
            ImageLoader.with(this).load(coverPath).applyCoverStyle().applyRemoteStyle().into(coverImage);
        } else {
            ImageLoader.with(this).load("file://" + coverPath).applyCoverStyle().into(coverImage);
        }
        addCoverImage.setVisibility(View.VISIBLE);
        // localId is the only record of the cover; checkInput, publish and fillPostFromViews all
        // read it.
        sendPost.localId = coverPath;
    }

    // The cover area starts the permission request only while no cover exists, while the change
    // button starts it every time. Both taps log analytics.
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_cover) {
            if (sendPost.localId == null) {
                //上传封面
                ForumRecipeEditPostPermissions.requestStoragePermission(this);
            }
            analyse("\u98df\u8c31\u53d1\u5e03\u9875_\u4e0a\u4f20\u5c01\u9762");

        } else if (v.getId() == R.id.iv_add_cover) {
            //修改封面
            ForumRecipeEditPostPermissions.requestStoragePermission(this);
            analyse("\u98df\u8c31\u53d1\u5e03\u9875_\u4fee\u6539\u5c01\u9762");
        } else if (v.getId() == R.id.ll_baby_lifecycle) {
            showLifecyclePicker();
        } else if (v.getId() == R.id.ll_time_consuming) {
            showTimeConsumingPicker();
        }
    }

    private void showTimeConsumingPicker() {
        showWheelDialog(timeConsumingList, new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position, String content) {
                // position indexes timeConsumingList directly, because the wheel labels are built
                // from that list in the same order.
                timeConsumingId = timeConsumingList.get(position).timeId;
                timeConsumingText.setText(content);
            }
        });
    }

    // Hides the keyboard and then, only when the list has items, shows a full-width dialog at the
    // bottom with a wheel of the items' toString labels. Confirm passes the selected index and its
    // label to listener, and cancel only dismisses. Before the config loads the list is null and
    // nothing opens.
    private void showWheelDialog(final List contents, final WheelView.OnItemSelectedListener listener) {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mainLayout.getWindowToken(), 0);
        if (ForumViewHelper.isListNotEmpty(contents)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.dialog_dim);
            final View dialogView = LayoutInflater.from(this).inflate(R.layout.forum_dialog_wheel_view, null);
            final WheelView wheelView = (WheelView) dialogView.findViewById(R.id.wv);
            wheelView.setOffset(2);
            wheelView.setItems(toStringList(contents));
            builder.setView(dialogView);
            final AlertDialog dialog = builder.create();
            TextView cancel = (TextView) dialogView.findViewById(R.id.tv_cancel);
            TextView confirm = (TextView) dialogView.findViewById(R.id.tv_confirm);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemSelected(wheelView.getSeletedIndex(), (String) toStringList(contents).get(wheelView.getSeletedIndex()));
                    dialog.dismiss();
                }
            });

            dialog.show();
            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);
        }
    }

    // Maps each element through toString. It returns null rather than an empty list when
    // isListNotEmpty rejects contents.
    public static <T> List<String> toStringList(List<T> contents) {
        if (ForumViewHelper.isListNotEmpty(contents)) {
            List<String> items = new ArrayList<>();
            for (T entry : contents) {
                items.add(entry.toString());
            }
            return items;
        }
        return null;
    }


    private void showLifecyclePicker() {
        // Works the same way as the time picker, indexing lifecycleList.
        showWheelDialog(lifecycleList, new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position, String content) {
                lifecycleId = lifecycleList.get(position).ageId;
                lifecycleText.setText(content);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Matches the registration in onCreate so that events stop reaching a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    // Starts single-image picking limited to this app's own package; the result comes back under
    // request code 6.
    public void pickCover() {
        Intent intent = new Intent("com.valsaro.android.action.pick");
        intent.setPackage(getPackageName());
        intent.putExtra("com.valsaro.android.multiSelect", false);
        startActivityForResult(intent, 6);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ForumRecipeEditPostPermissions.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    // Confirming continues the pending permission request; the dialog has no cancel button.
    void showPermissionRationale(final PermissionRequest request) {
        new MaterialDialog.Builder(this)
                .content("\u8bf7\u5141\u8bb8\u4f7f\u7528\u8bfb\u5199\u6743\u9650,\u4ee5\u6b63\u5e38\u4f7f\u7528\u8be5\u529f\u80fd")
                .positiveText("\u53bb\u8bbe\u7f6e")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        request.proceed();
                    }
                })
                .show();
    }

    void onPermissionDenied() {
    }

    // Once further prompts are blocked, access can only be granted from system settings, so a
    // dialog leading there is shown.
    void onNeverAskAgain() {
        showPermissionSettingsDialog(this, "\u8bf7\u5141\u8bb8\u4f7f\u7528\u8bfb\u5199\u6743\u9650,\u4ee5\u6b63\u5e38\u4f7f\u7528\u8be5\u529f\u80fd");
    }

    // 裁剪图片
    private void cropImage(String filePath) {
        // Crops to a 3:2 ratio; the cropped path comes back under request code 7 and becomes the
        // cover.
        Intent intent = new Intent("com.valsaro.android.action.crop");
        intent.setPackage(getPackageName());

        intent.putExtra("com.valsaro.android.InputPath", filePath);
        intent.putExtra("com.valsaro.android.AspectRatioX", 3);
        intent.putExtra("com.valsaro.android.AspectRatioY", 2);
        startActivityForResult(intent, 7);
    }

    // Not cancelable, so the user has to choose a button; confirm opens the system screen for
    // managing installed apps. A null activity shows nothing.
    private void showPermissionSettingsDialog(final Activity activity, String message) {
        if (activity != null) {
            new MaterialDialog.Builder(activity).title("\u6743\u9650\u7533\u8bf7").cancelable(false).content(message)
                    .positiveText("\u53bb\u8bbe\u7f6e").onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    activity.startActivity(new Intent(
                            "android.settings.MANAGE_APPLICATIONS_SETTINGS"));
                }
            }).negativeText("\u53d6\u6d88").show();
        }

    }
}
