/*
 * Builds an animated baby emoticon from a cropped avatar and a face position. The user picks an
 * expression from server-provided template tabs, then shares or saves the result as a GIF. Once
 * storage permission is granted and templates arrive, their titles become tabs, the chosen tab's
 * expressions fill a grid, and the first one is rendered into the preview. Every render goes
 * through generateGif, which records the expression in currentExpressionPath and in the retry
 * view's tag so that late results for an older pick do not overwrite the preview. Share and save
 * actions call withGifFile, which renders the current expression again, writes its frames to a
 * file and hands the path to a FileCallback.
 */
package com.obterel.yuerbao.time.emotion.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.babymanager.BabyManager;
import com.obterel.yuerbao.share.ShareHelper;
import com.obterel.yuerbao.time.emotion.adapter.ExpressionAdapter;
import com.obterel.yuerbao.time.emotion.model.DynamicEmotionTemplate;
import com.obterel.yuerbao.time.emotion.model.DynamicEmotionTemplateListResult;
import com.obterel.yuerbao.time.emotion.model.EmotionItem;
import com.obterel.yuerbao.time.emotion.request.DynamicEmotionTemplateRequest;
import com.obterel.yuerbao.time.emotion.widget.GifImageView;
import com.obterel.yuerbao.time.emotion.widget.YBSmartTabLayout;
import com.obterel.yuerbao.time.smartalbum.model.PicTemplateItem;
import com.obterel.yuerbao.time.smartalbum.utils.SmartAlbumTemplateLoader;
import com.obterel.yuerbao.time.smartalbum.utils.StickerHelper;
import com.obterel.yuerbao.tool.R;
import com.obterel.yuerbao.utils.ShareActionApi;
import com.obterel.yuerbao.utils.StorageDirs;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.activity.SwipeBackActivity;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.share.ShareParams;
import com.valsaro.android.share.event.ShareCancelEvent;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.FileUtils;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.widget.EmptyView;
import com.valsaro.android.widget.GridSpacingItemDecoration;
import com.valsaro.minebex.imageloader.ImageLoadListener;
import com.valsaro.minebex.imageloader.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import permissions.dispatcher.PermissionUtils;

/**
 * Description:抖动表情制作页
 */
@Router(bundleName = "Tool", value = {"yb/tool/emotion_make"})
@AnalysePage(pageName = "表情制作页")
public class DynamicEmotionMakeActivity extends SwipeBackActivity implements View.OnClickListener {

    // Path of the avatar image passed in by the caller. The screen closes without it, and it is
    // given to the expression adapter and to every frame render.
    private String avatarPath;
    // Used with the expression path to name the cached GIF file in withGifFile. It falls back to
    // avatarPath when the extra is empty.
    private String avatarSourcePath;
    // Template whose tab is preselected when the list arrives; it is 0 when the intent carries
    // none.
    private int templateId;
    private PicTemplateItem.FaceInfo faceInfo;

    private GifImageView gifImageView;
    private View retryView;
    // Expression last sent for rendering. Null means nothing has been rendered yet, which share,
    // save and retry treat as "templates not loaded".
    private String currentExpressionPath;
    private YBSmartTabLayout tabLayout;
    // Index into templateList of the tab whose expressions fill the grid.
    private int selectedTabIndex;
    // Null until the first successful response. The tab, grid and preview methods index into it
    // without a null check, so they must only run after loading.
    private List<DynamicEmotionTemplate> templateList;
    private EmptyView emptyView;
    private RecyclerView recyclerView;
    private ExpressionAdapter expressionAdapter;
    // Frame renderer shared with the expression adapter. Its outstanding jobs are cancelled in
    // onDestroy.
    private SmartAlbumTemplateLoader gifMaker;
    // Kept between calls so a new request is only issued once the previous one has finished.
    private DynamicEmotionTemplateRequest templateRequest;

    //是否已经分享/保存过
    private boolean hasSavedOrShared = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before initViews because initRecyclerView hands this same instance to the
        // adapter.
        gifMaker = new SmartAlbumTemplateLoader();
        setContentView(R.layout.time_activity_dynamic_emotion_make);
        avatarPath = getIntent().getStringExtra("avatar_path");
        avatarSourcePath = getIntent().getStringExtra("avatar_path");
        if (TextUtils.isEmpty(avatarSourcePath)) {
            avatarSourcePath = avatarPath;
        }
        templateId = getIntent().getIntExtra("template_id", 0);
        faceInfo = getIntent().getParcelableExtra("face_info");
        // Rendering needs both the avatar and the face info. Without them the screen closes before
        // any view or event subscription is set up.
        if (TextUtils.isEmpty(avatarPath) || faceInfo == null) {
            ToastUtils.showShortToast("头像生成失败，请重新打开");
            finish();
            return;
        }

        setCenterTitle("宝宝专属表情");
        initViews();
        // Registered so share-cancel events reach onEventMainThread; onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    private void initViews() {
        gifImageView = (GifImageView) findViewById(R.id.gif_selected_expression);
        retryView = findViewById(R.id.rl_emotion_retry);
        retryView.setOnClickListener(this);
        findViewById(R.id.tv_change_avatar).setOnClickListener(this);
        findViewById(R.id.tv_share_weixin).setOnClickListener(this);
        findViewById(R.id.tv_share_qq).setOnClickListener(this);
        findViewById(R.id.tv_save).setOnClickListener(this);
        initRecyclerView();
        tabLayout = (YBSmartTabLayout) findViewById(R.id.tabs_dynamic_expression);
        tabLayout.setOnTabClickListener(new YBSmartTabLayout.OnTabClickListener() {
            @Override
            public void onTabClick(int position) {
                // Tapping the current tab again does nothing. A new tab replaces the grid items
                // and previews that tab's first expression.
                if (selectedTabIndex != position) {
                    selectedTabIndex = position;
                    refreshExpressions();
                    showSelectedTabExpression();
                }
            }
        });
        emptyView = (EmptyView) findViewById(R.id.ev_empty);
        emptyView.setFetchingListener(new EmptyView.FetchingListener() {
            @Override
            public void onFetchStart() {
                // Starting a fetch first asks for storage permission instead of requesting
                // templates directly.
                DynamicEmotionMakePermissions.requestStoragePermissionWithCheck(DynamicEmotionMakeActivity.this);
            }

            @Override
            public void onFetchEnd() {

            }
        });
        emptyView.showLoading();
    }

    private void loadTemplates() {

        // While a request is still running, further calls such as repeated retry taps are ignored.
        if (templateRequest == null || templateRequest.isFinished()) {
            templateRequest = new DynamicEmotionTemplateRequest();
            templateRequest.setCallback(new ResultCallback<DynamicEmotionTemplateListResult>() {

                @Override
                public void onFinish() {

                }

                @Override
                public void onSuccess(DynamicEmotionTemplateListResult result) {
                    // The response may arrive after the screen is destroyed, and its views are
                    // then left untouched.
                    if (AndroidUtils.isActivityDestroyed(DynamicEmotionMakeActivity.this)) {
                        return;
                    }
                    if (result.isSuccess()) {
                        List<DynamicEmotionTemplate> list = result.getList();
                        templateList = list;
                        // An empty list only shows a no-data text; the tabs and grid stay as they
                        // were.
                        if (CollectionUtils.isEmpty(list)) {
                            emptyView.showEmptyText(R.string.yb_no_data, -1);
                        } else {
                            List<String> tabs = new ArrayList<>(list.size());
                            for (DynamicEmotionTemplate template : list) {
                                tabs.add(template.title);
                            }
                            tabLayout.setTabs(tabs);
                            // Must run before refreshExpressions so the grid and preview use the
                            // preselected tab rather than index 0.
                            selectTabByTemplateId(list);

                            refreshExpressions();
                            // The first expression is previewed only if nothing has been rendered
                            // yet, so an earlier pick is not replaced.
                            if (currentExpressionPath == null) {
                                showSelectedTabExpression();
                            }
                            emptyView.setVisibility(View.GONE);
                        }
                    } else {
                        // A failed result and a network error (below) both show an error state
                        // whose retry calls loadTemplates again.
                        emptyView.showError(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadTemplates();
                            }
                        });
                    }
                }

                @Override
                public void onError(Exception e) {
                    if (AndroidUtils.isActivityDestroyed(DynamicEmotionMakeActivity.this)) {
                        return;
                    }
                    emptyView.showError(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadTemplates();
                        }
                    });
                }
            }).enqueue();
        }
    }

    private void showSelectedTabExpression() {
        // Relies on templateList being loaded and selectedTabIndex being in range. A tab without
        // expressions leaves the preview as it was.
        DynamicEmotionTemplate template = templateList.get(selectedTabIndex);
        if (!CollectionUtils.isEmpty(template.expressions)) {
            //默认显示第一个表情
            generateGif(template.expressions.get(0));
        }
    }

    private void selectTabByTemplateId(List<DynamicEmotionTemplate> list) {
        // The loop does not stop at a match, so with duplicate ids the last matching tab wins.
        // With no match the index stays unchanged, which is 0 on the first load.
        for (int i = 0; i < list.size(); i++) {
            DynamicEmotionTemplate template = list.get(i);
            if (template.templateId == templateId) {
                selectedTabIndex = i;
                tabLayout.setSelectedTab(selectedTabIndex);
            }
        }
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.rv_dynamic_emotion);
        // Three columns with 12dp spacing between items.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(ScreenUtils.dpToPx(12), ScreenUtils.dpToPx(12), true));
        expressionAdapter = new ExpressionAdapter(this, avatarPath, faceInfo, gifMaker);
        expressionAdapter.setOnExpressionSelectedListener(new ExpressionAdapter.OnExpressionSelectedListener() {
            @Override
            public void onSelected(String path) {
                // Picking a grid item renders it in the preview; generateGif also stores the path,
                // so this assignment repeats what it does.
                currentExpressionPath = path;
                generateGif(path);
            }
        });
        recyclerView.setAdapter(expressionAdapter);
    }

    private void refreshExpressions() {
        DynamicEmotionTemplate template = templateList.get(selectedTabIndex);
        // The grid is cleared first, so a tab without expressions shows an empty grid instead of
        // the previous tab's items.
        expressionAdapter.clearItems();
        if (!CollectionUtils.isEmpty(template.expressions)) {
            expressionAdapter.setItems(template.expressions);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Id 1 is the only item added here, and onOptionsItemSelected matches that id to close the
        // screen.
        int shareId = 1;
        menu.add(Menu.NONE, shareId, Menu.NONE, "关闭");
        menu.getItem(0).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 1) {
            // After a share or save the screen closes at once. Otherwise the user must confirm
            // that this emoticon will not be kept. Either way the caller gets RESULT_OK.
            if (hasSavedOrShared) {
                setResult(RESULT_OK);
                finish();
            } else {
                new MaterialDialog.Builder(this)
                        .content("返回首页后，本次制作的表情包将不会被保存哦~")
                        .positiveText(R.string.confirm)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction action) {
                                setResult(RESULT_OK);
                                finish();
                            }
                        })
                        .negativeText(R.string.cancel)
                        .build()
                        .show();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.tv_change_avatar == id) {//上一步
            // Goes back to the crop screen with the same avatar, face info and template id, and
            // finishes this screen so only one maker screen stays on the stack.
            Intent intent = new Intent(mContext, EmotionCropActivity.class);
            intent.putExtra("avatar_path", avatarPath);
            intent.putExtra("face_info", faceInfo);
            intent.putExtra("template_id", templateId);
            startActivity(intent);
            finish();
        } else if (R.id.tv_share_weixin == id) {//分享
            analyse("表情包微信分享");
            // withGifFile checks loading state and permission. The callbacks check the activity
            // again because the file is written asynchronously and may finish after the screen is
            // gone.
            withGifFile(new FileCallback() {
                @Override
                public void onReady(final String path) {
                    if (AndroidUtils.isActivityDestroyed(DynamicEmotionMakeActivity.this)) {
                        return;
                    }
                    File file = new File(path);
                    if (!file.exists()) {
                        ToastUtils.showShortToast("分享失败，请重试！");
                    } else {
                        // The GIF is also decoded into a bitmap, and shareEmoji receives both the
                        // path and that bitmap. The saved-or-shared flag is set only after
                        // decoding succeeds.
                        ImageLoader.with(DynamicEmotionMakeActivity.this)
                                .load("file://" + path)
                                .listener(new ImageLoadListener() {
                                    @Override
                                    public void onLoadStarted() {
                                    }

                                    @Override
                                    public void onLoadFailed() {
                                        ToastUtils.showShortToast("分享失败，请重试！");
                                    }

                                    @Override
                                    public void onLoadSuccessed(Bitmap bitmap, Object o) {
                                        if (AndroidUtils.isActivityDestroyed(DynamicEmotionMakeActivity.this)) {
                                            return;
                                        }
                                        hasSavedOrShared = true;
                                        ShareHelper.shareEmoji(DynamicEmotionMakeActivity.this, path, bitmap);
                                    }
                                })
                                .start();
                    }
                }

                @Override
                public void onFailed() {
                    if (AndroidUtils.isActivityDestroyed(DynamicEmotionMakeActivity.this)) {
                        return;
                    }
                    ToastUtils.showShortToast("分享失败，请重试！");
                }
            });
        } else if (R.id.tv_share_qq == id) {
            analyse("表情包QQ分享");
            withGifFile(new FileCallback() {
                @Override
                public void onReady(String path) {
                    if (AndroidUtils.isActivityDestroyed(DynamicEmotionMakeActivity.this)) {
                        return;
                    }
                    File file = new File(path);
                    if (!file.exists()) {
                        ToastUtils.showShortToast("分享失败，请重试！");
                    } else {
                        // QQ sharing passes only the file path, marked as an image share, with no
                        // decoded bitmap.
                        hasSavedOrShared = true;
                        ShareParams shareParams = new ShareParams();
                        shareParams.shareImage = true;
                        shareParams.imagePath = path;
                        ShareHelper.share(DynamicEmotionMakeActivity.this, shareParams, 5);
                    }
                }

                @Override
                public void onFailed() {
                    if (AndroidUtils.isActivityDestroyed(DynamicEmotionMakeActivity.this)) {
                        return;
                    }
                    ToastUtils.showToast("分享失败，请重试！", Toast.LENGTH_LONG);
                }
            });
        } else if (R.id.tv_save == id) {
            analyse("表情包本地保存");
            withGifFile(new FileCallback() {
                @Override
                public void onReady(String path) {
                    if (AndroidUtils.isActivityDestroyed(DynamicEmotionMakeActivity.this)) {
                        return;
                    }
                    hasSavedOrShared = true;
                    // The save action is reported for the current baby before copying starts, so
                    // it is sent even if the copy later fails.
                    ShareActionApi.sendShareActionWithBid(BabyManager.getInstance().getCurrentBaby().babyId, 11, 0L);
                    saveToAlbum(path);
                }

                @Override
                public void onFailed() {
                    if (AndroidUtils.isActivityDestroyed(DynamicEmotionMakeActivity.this)) {
                        return;
                    }
                    ToastUtils.showToast("保存失败", Toast.LENGTH_LONG);
                }
            });
        } else if (R.id.rl_emotion_retry == id) {
            // Without a rendered expression the retry reloads templates. Otherwise it renders the
            // last expression again.
            if (currentExpressionPath == null) {
                loadTemplates();
            } else {
                generateGif(currentExpressionPath);
            }
        }
    }

    private void saveToAlbum(final String path) {

        // An empty path does nothing and shows no message.
        if (!TextUtils.isEmpty(path)) {
            AndroidUtils.executeAsync(new AsyncTask<Void, Void, String>() {

                @Override
                protected String doInBackground(Void... voids) {
                    File file = new File(path);
                    // The copy keeps the cached file's name, so saving the same expression twice
                    // targets the same path in the save directory.
                    String targetPath = StorageDirs.getDir("smart_album_save_dir") + File.separator + file.getName();
                    boolean success = FileUtils.copyFile(path, targetPath, false);
                    if (!success) {
                        // A null result tells onSaved that the copy failed.
                        targetPath = null;
                    }
                    return targetPath;
                }

                @Override
                protected void onPostExecute(String targetPath) {
                    onSaved(targetPath);
                }

                // Runs on the main thread through onPostExecute, so it can show toasts and check
                // the activity.
                protected void onSaved(String targetPath) {
                    if (AndroidUtils.isActivityDestroyed(DynamicEmotionMakeActivity.this)) {
                        return;
                    }
                    if (!TextUtils.isEmpty(targetPath)) {
                        // The media scan makes the copied GIF visible to gallery apps.
                        FileUtils.scanMediaFile(DynamicEmotionMakeActivity.this, targetPath);
                        ToastUtils.showToast("Gif表情保存成功。路径：\n" + targetPath, Toast.LENGTH_LONG);
                    } else {
                        ToastUtils.showToast("保存失败", Toast.LENGTH_LONG);
                    }
                }
            }, new Void[0]);
        }
    }

    // POSTING mode runs the handler on the posting thread, which EventBus requires for
    // cancelEventDelivery. Priority 4 makes it run before lower-priority subscribers, and those
    // then never receive the event.
    @Subscribe(threadMode = ThreadMode.POSTING, priority = 4)
    public void onEventMainThread(ShareCancelEvent pEvent) {
        EventBus.getDefault().cancelEventDelivery(pEvent);
        // Only cancels of type 0 are reported, with the current baby's id.
        if (pEvent.type == 0) {
            ShareActionApi.sendShareActionWithBid(BabyManager.getInstance().getCurrentBaby().babyId, 16, 0L);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels outstanding frame jobs so they stop calling back into a destroyed screen.
        gifMaker.cancelAll();
        EventBus.getDefault().unregister(this);
    }

    private void generateGif(String expressionPath) {
        generateGif(expressionPath, null);
    }

    // When outCallback is given, it receives each loader event before the preview is updated;
    // withGifFile uses this to get the frames for the file.
    private void generateGif(final String expressionPath, final SmartAlbumTemplateLoader.TemplateLoadCallback outCallback) {
        currentExpressionPath = expressionPath;
        // The tag marks the latest requested expression. For example, if the user taps A and then
        // B and A's frames arrive after B was requested, the tag holds B, so A's frames are not
        // shown, though outCallback still gets them.
        retryView.setTag(expressionPath);
        // The loader takes a list of faces, and this screen always passes exactly one.
        List<PicTemplateItem.FaceInfo> list = new ArrayList<>(1);
        list.add(faceInfo);

        gifMaker.loadTemplates(this, avatarPath, expressionPath, list, new SmartAlbumTemplateLoader.TemplateLoadCallback() {
            @Override
            public void onStart() {
                if (outCallback != null) {
                    outCallback.onStart();
                }
            }

            @Override
            public void onLoaded(ConcurrentLinkedQueue<EmotionItem> items) {
                // Frames may arrive after the screen is destroyed; then neither outCallback nor
                // the views are touched.
                if (AndroidUtils.isActivityDestroyed(DynamicEmotionMakeActivity.this)) {
                    return;
                }
                if (outCallback != null) {
                    outCallback.onLoaded(items);
                }
                Object path = retryView.getTag();
                if (TextUtils.equals(expressionPath, (String) path)) {
                    retryView.setVisibility(View.GONE);
                    gifImageView.setVisibility(View.VISIBLE);
                    gifImageView.setGifFrameList(items);
                }
            }

            @Override
            public void onEmpty() {
                if (AndroidUtils.isActivityDestroyed(DynamicEmotionMakeActivity.this)) {
                    return;
                }
                if (outCallback != null) {
                    outCallback.onEmpty();
                }
                Object path = retryView.getTag();
                if (TextUtils.equals(expressionPath, (String) path)) {
                    // A render with no frames shows the retry view in place of the preview.
                    retryView.setVisibility(View.VISIBLE);
                    gifImageView.setVisibility(View.GONE);
                }
            }
        });
    }

    private void withGifFile(final FileCallback callback) {
        // Nothing has been rendered yet, so there is nothing to share or save.
        if (currentExpressionPath == null) {
            ToastUtils.showShortToast("数据加载中，请稍候");
            return;
        }

        // Without write permission the action is dropped after asking, and the user must tap again
        // once it is granted.
        if (!PermissionUtils.hasSelfPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})) {
            DynamicEmotionMakePermissions.requestStoragePermissionWithCheck(this);
            return;
        }

        // Frames are generated again for the current expression, and the file is written only from
        // that result. Because of this, sharing or saving always uses the expression selected when
        // the action was started.
        final String expressionPath = currentExpressionPath;
        generateGif(expressionPath, new SmartAlbumTemplateLoader.TemplateLoadCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onLoaded(final ConcurrentLinkedQueue<EmotionItem> items) {
                AndroidUtils.executeAsync(new AsyncTask<Void, Void, String>() {

                    @Override
                    protected String doInBackground(Void... voids) {
                        // The file name comes from the source avatar and the expression. An
                        // existing file for that pair is reused without writing it again.
                        File result = StorageDirs.getAlbumSaveFile(avatarSourcePath, expressionPath);
                        if (result.exists()) {
                            return result.getAbsolutePath();
                        } else {
                            // Frames go to a ".temp" file first and are then copied atomically.
                            // Because any existing final file is reused as finished, this keeps a
                            // half-written GIF from sitting under the final name. The && means the
                            // copy runs only after a successful write.
                            File tempFile = new File(result.getAbsoluteFile() + ".temp");
                            boolean success = StickerHelper.writeGifFile(tempFile, items) && FileUtils.atomicCopyFile(tempFile.getAbsolutePath(), result.getAbsolutePath());
                            return success ? result.getAbsolutePath() : null;
                        }
                    }

                    @Override
                    protected void onPostExecute(String path) {
                        onPrepared(path);
                    }

                    // Runs on the main thread after the background work, and an empty or null path
                    // counts as failure.
                    protected void onPrepared(String path) {
                        if (callback != null) {
                            if (!TextUtils.isEmpty(path)) {
                                callback.onReady(path);
                            } else {
                                callback.onFailed();
                            }
                        }
                    }
                }, new Void[0]);
            }

            @Override
            public void onEmpty() {
                // No frames means no file can be written, so the action reports failure.
                callback.onFailed();
            }
        });
    }

    // Public entry that runs loadTemplates, which ignores the call while a request is still
    // running.
    public void reloadTemplates() {
        loadTemplates();
    }

    void showStoragePermissionRationale() {
        // The empty view shows an error whose retry asks for storage permission again, next to a
        // dialog pointing to the settings.
        emptyView.showError(new View.OnClickListener() {
            @Override
            public void onClick(View pView) {
                DynamicEmotionMakePermissions.requestStoragePermissionWithCheck(DynamicEmotionMakeActivity.this);
            }
        });
        showPermissionDialog(this, R.string.string_permission_storage);
    }

    void showStoragePermissionDenied() {
        // Same reaction as the rationale case: a retryable error in the empty view plus the
        // settings dialog.
        emptyView.showError(new View.OnClickListener() {
            @Override
            public void onClick(View pView) {
                DynamicEmotionMakePermissions.requestStoragePermissionWithCheck(DynamicEmotionMakeActivity.this);
            }
        });
        showPermissionDialog(this, R.string.string_permission_storage);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The decision of which handler to run is left to DynamicEmotionMakePermissions.
        DynamicEmotionMakePermissions.handlePermissionResult(this, requestCode, grantResults);
    }

    private void showPermissionDialog(final Activity activity, int resMsg) {
        if (activity != null) {
            // Back presses and outside taps do not dismiss the dialog. The positive button opens
            // the system app-management settings, and the negative button only closes it.
            new AlertDialog.Builder(activity, com.valsaro.android.videosdk.R.style.PermissionsDialog)
                    .setTitle("权限申请")
                    .setCancelable(false)
                    .setMessage(resMsg)
                    .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.startActivity(new Intent("android.settings.MANAGE_APPLICATIONS_SETTINGS"));
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        }
    }

    // Result of withGifFile: onReady receives a non-empty path to the GIF file, and onFailed is
    // called when rendering or writing produced no file.
    public interface FileCallback {

        void onReady(String path);

        void onFailed();
    }
}
