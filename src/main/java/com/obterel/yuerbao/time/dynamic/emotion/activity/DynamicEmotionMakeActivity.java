/*
 * Drives a screen that turns one avatar image and its face info into animated sticker GIFs,
 * grouped into template tabs with a three-column grid of GIF keys under each. The launching intent
 * supplies the avatar path, template id and face info. A network request fills the tabs, the
 * chosen tab fills the grid, and picking a key asks SmartAlbumGifMaker for frames that play in the
 * preview view. Sharing to WeChat or QQ and saving locally all go through prepareGifFile, which
 * renders the selected key again, writes its frames to a GIF file on a background task and hands
 * the path to a ResultCallback. selectedTabIndex, selectedGifKey and the retry view's tag are
 * shared state that the callbacks read to drop stale results and to decide what a retry redoes.
 */
package com.obterel.yuerbao.time.dynamic.emotion.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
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
import com.obterel.yuerbao.share.ShareUtils;
import com.obterel.yuerbao.time.dynamic.emotion.adapter.EmotionAdapter;
import com.obterel.yuerbao.time.dynamic.emotion.model.DynamicEmotionTemplate;
import com.obterel.yuerbao.time.dynamic.emotion.model.DynamicEmotionTemplateListResult;
import com.obterel.yuerbao.time.dynamic.emotion.request.EmotionTemplateRequest;
import com.obterel.yuerbao.time.dynamic.emotion.widget.GifFrame;
import com.obterel.yuerbao.time.dynamic.emotion.widget.GifImageView;
import com.obterel.yuerbao.time.dynamic.emotion.widget.YBSmartTabLayout;
import com.obterel.yuerbao.time.smartalbum.model.PicTemplateItem;
import com.obterel.yuerbao.time.smartalbum.utils.SmartAlbumFileUtils;
import com.obterel.yuerbao.time.smartalbum.utils.SmartAlbumGifMaker;
import com.obterel.yuerbao.tool.R;
import com.obterel.yuerbao.tool.utils.GalleryUtils;
import com.obterel.yuerbao.utils.TaskReportUtils;
import com.valsaro.android.analyse.annotations.PageTitle;
import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.android.net.RequestListener;
import com.valsaro.android.share.ShareInfo;
import com.valsaro.android.share.event.ShareResultEvent;
import com.valsaro.android.utils.AppContextHolder;
import com.valsaro.android.utils.FileUtils;
import com.valsaro.android.utils.ListUtils;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.widget.EmptyView;
import com.valsaro.android.widget.GridSpacingItemDecoration;
import com.valsaro.minebex.imageloader.ImageLoadListener;
import com.valsaro.minebex.imageloader.ImageLoaderBuilder;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import permissions.dispatcher.PermissionUtils;

/**
 * 动态表情制作页面
 */
@Router(bundleName = "Tool", value = {"yb/tool/emotion_make"})
@PageTitle(value = "表情制作页")
public class DynamicEmotionMakeActivity extends BaseActivity implements View.OnClickListener {

    // Read by the PatchProxy check at the top of most methods. When PatchProxy.isSupport reports a
    // redirect for that method's number and signature, accessDispatch runs it with the same
    // arguments. The method's own body is then skipped, and where the method returns a value, the
    // dispatched value is returned.
    public static ChangeQuickRedirect changeQuickRedirect;

    // Shown in place of the preview when rendering the current GIF fails. Its tag holds the key of
    // the latest render request, so callbacks that arrive late for older keys can be told apart.
    private View retryView;
    // Shows the loading, empty and error states over the content, and is hidden once templates
    // have been applied to the tabs and grid.
    private EmptyView empty_view;
    private RecyclerView recyclerView;
    // Preview that plays the frames of the current render; it is hidden whenever the retry view is
    // shown.
    private GifImageView gifView;
    private YBSmartTabLayout tabs_dynamic_expression;

    // Grid adapter holding the GIF keys of the selected tab; it receives the avatar path and face
    // info when it is constructed in initRecyclerView.
    private EmotionAdapter emotionAdapter;
    // Kept so loadTemplates can tell whether a request is still running and skip starting another.
    private EmotionTemplateRequest templateRequest;
    // Index into both templates and the tab strip. The two share one order because the tabs are
    // built from the template names in list order. Starts at 0.
    private int selectedTabIndex;
    // Templates from the last successful request, or null before one arrives. The grid and GIF
    // loaders read it by index, so they may only run after handleTemplates has set it.
    private List<DynamicEmotionTemplate> templates;
    private SmartAlbumGifMaker gifMaker;
    // Key most recently passed to renderGifWithListener, or null before the first render.
    // prepareGifFile refuses to run while it is null, and the retry click uses it to choose
    // between reloading templates and rendering again.
    private String selectedGifKey;
    // Local path of the avatar image from the intent; it is non-empty once onCreate has passed its
    // check.
    private String avatarPath;
    // Template id from the intent, 0 when absent; once templates arrive it picks which tab starts
    // selected.
    private int templateId;
    // Face info for the avatar; it is non-null after onCreate's check and is passed to the adapter
    // and to every render.
    private PicTemplateItem.FaceInfo faceInfo;

    // Becomes true once a share or save has a built GIF to work with; the close menu item then
    // exits without the warning dialog.
    private boolean hasSaved = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // When a redirect is registered for this method it runs instead, and onCreate stops here
        // without calling super.
        if (PatchProxy.isSupport(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 5874, new Class[]{Bundle.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 5874, new Class[]{Bundle.class}, Void.TYPE);
            return;
        }
        super.onCreate(savedInstanceState);
        // Created before the extras check, so it exists even when the activity finishes early;
        // onDestroy releases it without a null check.
        gifMaker = new SmartAlbumGifMaker();
        setContentView(R.layout.time_activity_dynamic_emotion_make);

        // Reads three extras: "avatar_path" as a string, "template_id" as an int defaulting to 0,
        // and "face_info" as a parcelable FaceInfo.
        avatarPath = getIntent().getStringExtra("avatar_path");
        templateId = getIntent().getIntExtra("template_id", 0);
        faceInfo = (PicTemplateItem.FaceInfo) getIntent().getParcelableExtra("face_info");
        // Nothing can be rendered without both the avatar and its face info. A missing or empty
        // path, or a null face info, ends the screen with a toast before any views are bound and
        // before event bus registration.
        if (TextUtils.isEmpty(avatarPath) || faceInfo == null) {
            ToastUtils.showToast("头像生成失败，请重新打开");
            finish();
            return;
        }

        setCenterTitle("宝宝专属表情");
        // Must follow the extras reads, because initRecyclerView hands avatarPath and faceInfo to
        // the adapter.
        initViews();
        // Registers for ShareResultEvent; this line is reached only when the extras were valid.
        EventBus.getDefault().register(this);
    }

    // Binds the preview, the retry view and the four action buttons to this activity's onClick,
    // builds the grid, and wires the tab strip and the empty view.
    private void initViews() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 5875, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 5875, new Class[0], Void.TYPE);
            return;
        }
        gifView = (GifImageView) findViewById(R.id.gif_selected_expression);
        retryView = findViewById(R.id.rl_emotion_retry);
        // Each of these views routes through the single onClick below, which switches on the view
        // id.
        retryView.setOnClickListener(this);
        findViewById(R.id.tv_change_avatar).setOnClickListener(this);
        findViewById(R.id.tv_share_weixin).setOnClickListener(this);
        findViewById(R.id.tv_share_qq).setOnClickListener(this);
        findViewById(R.id.tv_save).setOnClickListener(this);

        initRecyclerView();

        tabs_dynamic_expression = (YBSmartTabLayout) findViewById(R.id.tabs_dynamic_expression);
        // A click on the tab that is already selected does nothing. Another tab first updates
        // selectedTabIndex, because refreshGrid and loadSelectedGif both read it; then that
        // template's keys are shown and its first key is rendered.
        tabs_dynamic_expression.setOnTabClickListener(new YBSmartTabLayout.OnTabClickListener() {
            @Override
            public void onTabClick(int position) {
                if (PatchProxy.isSupport(new Object[]{new Integer(position)}, this, changeQuickRedirect, false, 5846, new Class[]{Integer.TYPE}, Void.TYPE)) {
                    PatchProxy.accessDispatch(new Object[]{new Integer(position)}, this, changeQuickRedirect, false, 5846, new Class[]{Integer.TYPE}, Void.TYPE);
                } else if (selectedTabIndex != position) {
                    selectedTabIndex = position;
                    refreshGrid();
                    loadSelectedGif();
                }
            }
        });
        empty_view = (EmptyView) findViewById(R.id.ev_empty);
        // A fetch from the empty view goes through the permissions dispatcher's
        // reloadTemplatesWithCheck rather than calling loadTemplates directly.
        empty_view.setFetchingListener(new EmptyView.OnFetchingListener() {
            @Override
            public void onFetching() {
                if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 5857, new Class[0], Void.TYPE)) {
                    PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 5857, new Class[0], Void.TYPE);
                } else {
                    DynamicEmotionMakeActivityPermissionsDispatcher.reloadTemplatesWithCheck(DynamicEmotionMakeActivity.this);
                }
            }

            @Override
            public void onFetchingComplete() {

            }
        });

        // The loading state stays up until handleTemplates hides the view or swaps it for an empty
        // or error state, or until a failed request shows an error.
        empty_view.showLoading();
    }

    /**
     * 加载表情包模版
     */
    private void loadTemplates() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 5876, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 5876, new Class[0], Void.TYPE);
            return;
        }
        // A new request starts only when none exists or the previous one has finished. Repeated
        // retries while a request is in flight are therefore ignored instead of sending
        // duplicates.
        if (null == templateRequest || templateRequest.isFinished()) {
            templateRequest = new EmotionTemplateRequest();
            templateRequest.setRequestListener(new RequestListener<DynamicEmotionTemplateListResult>() {

                @Override
                public void onRequestFailed(Exception e) {
                    // A failure that arrives after the activity began finishing is dropped.
                    // Otherwise the empty view shows an error whose click calls loadTemplates
                    // again.
                    if (PatchProxy.isSupport(new Object[]{e}, this, changeQuickRedirect, false, 5861, new Class[]{Exception.class}, Void.TYPE)) {
                        PatchProxy.accessDispatch(new Object[]{e}, this, changeQuickRedirect, false, 5861, new Class[]{Exception.class}, Void.TYPE);
                    } else if (!isFinishing()) {
                        empty_view.showError(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (PatchProxy.isSupport(new Object[]{v}, this, changeQuickRedirect, false, 5859, new Class[]{View.class}, Void.TYPE)) {
                                    PatchProxy.accessDispatch(new Object[]{v}, this, changeQuickRedirect, false, 5859, new Class[]{View.class}, Void.TYPE);
                                } else {
                                    loadTemplates();
                                }
                            }
                        });
                    }
                }

                @Override
                public void onRequestSuccess(DynamicEmotionTemplateListResult loadDataResult) {
                    handleTemplates(loadDataResult);
                }

                // Called from onRequestSuccess. The result's own isSuccess flag still decides
                // between filling the screen and showing an error state with a retry click.
                public void handleTemplates(DynamicEmotionTemplateListResult result) {
                    if (PatchProxy.isSupport(new Object[]{result}, this, changeQuickRedirect, false, 5860, new Class[]{DynamicEmotionTemplateListResult.class}, Void.TYPE)) {
                        PatchProxy.accessDispatch(new Object[]{result}, this, changeQuickRedirect, false, 5860, new Class[]{DynamicEmotionTemplateListResult.class}, Void.TYPE);
                        return;
                    }
                    if (isFinishing()) {
                        return;
                    }
                    if (result.isSuccess()) {
                        List<DynamicEmotionTemplate> actualTemplates = result.getList();
                        templates = actualTemplates;
                        // An empty or null list shows the no-data state and leaves the tab strip
                        // and grid untouched.
                        if (ListUtils.isEmpty(templates)) {
                            empty_view.showEmpty(R.string.yb_no_data, -1);
                        } else {
                            // Tab labels are built in template order, so tab i and
                            // templates.get(i) always name the same template.
                            List<String> templateNames = new ArrayList<String>(templates.size());
                            for (DynamicEmotionTemplate template : templates) {
                                templateNames.add(template.name);
                            }

                            tabs_dynamic_expression.setTabs(templateNames);
                            // The order matters: selectTabByTemplateId must set selectedTabIndex
                            // before refreshGrid and loadSelectedGif read it. For example, with
                            // template ids 7, 9 and 12 and a templateId of 9, index 1 is selected
                            // and the grid shows that template's keys.
                            selectTabByTemplateId(templates);
                            refreshGrid();
                            // A default GIF is rendered only when no key has been rendered yet. A
                            // later successful reload keeps the current preview and selection.
                            if (selectedGifKey == null) {
                                // 默认选中第一个gif
                                loadSelectedGif();
                            }
                            // Hidden only after the tabs and grid are filled, so the content
                            // behind it is ready when it disappears.
                            empty_view.setVisibility(View.GONE);
                        }
                    } else {
                        empty_view.showError(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (PatchProxy.isSupport(new Object[]{v}, this, changeQuickRedirect, false, 5858, new Class[]{View.class}, Void.TYPE)) {
                                    PatchProxy.accessDispatch(new Object[]{v}, this, changeQuickRedirect, false, 5858, new Class[]{View.class}, Void.TYPE);
                                } else {
                                    loadTemplates();
                                }
                            }
                        });
                    }
                }

                @Override
                public void onRequestComplete() {

                }
            }).executeAsync();
        }
    }

    // Renders the first key of the selected template, and renderGifWithListener records that key
    // as selectedGifKey. A template with no keys renders nothing and leaves the preview and
    // selectedGifKey as they were. Requires templates to be loaded and selectedTabIndex to be in
    // range.
    private void loadSelectedGif() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 5877, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 5877, new Class[0], Void.TYPE);
            return;
        }
        DynamicEmotionTemplate currentTemplate = templates.get(selectedTabIndex);
        if (!ListUtils.isEmpty(currentTemplate.gifKeys)) {
            // 默认选中第一个gif
            renderGif(currentTemplate.gifKeys.get(0));
        }
    }

    // Scans the whole list without stopping, so if several templates share the id, the last one
    // wins. If none matches, selectedTabIndex keeps its current value (0 on the first load) and
    // the tab strip is not told to change.
    private void selectTabByTemplateId(List<DynamicEmotionTemplate> templates) {
        if (PatchProxy.isSupport(new Object[]{templates}, this, changeQuickRedirect, false, 5878, new Class[]{List.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{templates}, this, changeQuickRedirect, false, 5878, new Class[]{List.class}, Void.TYPE);
            return;
        }
        // 根据模版id，寻找默认选中的tab
        for (int i = 0; i < templates.size(); i++) {
            DynamicEmotionTemplate template = templates.get(i);
            if (template.id == templateId) {
                selectedTabIndex = i;
                tabs_dynamic_expression.setSelectedTab(i);
            }
        }
    }

    private void initRecyclerView() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 5879, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 5879, new Class[0], Void.TYPE);
            return;
        }

        recyclerView = (RecyclerView) findViewById(R.id.rv_dynamic_emotion);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));// 3列
        // The same 12 dp value is passed for both spacing arguments of the decoration.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(ScreenUtils.dp2px(12), ScreenUtils.dp2px(12), true));

        // The adapter is built here, so avatarPath and faceInfo must already be set; onCreate
        // reads them before calling initViews.
        emotionAdapter = new EmotionAdapter(this, avatarPath, faceInfo);
        // Tapping a cell makes its key the one that share, save and retry act on, and starts
        // rendering it in the preview.
        emotionAdapter.setOnGifSelectedListener(new EmotionAdapter.OnGifSelectedListener() {
            @Override
            public void onGifSelected(String gifKey) {
                if (PatchProxy.isSupport(new Object[]{gifKey}, this, changeQuickRedirect, false, 5862, new Class[]{String.class}, Void.TYPE)) {
                    PatchProxy.accessDispatch(new Object[]{gifKey}, this, changeQuickRedirect, false, 5862, new Class[]{String.class}, Void.TYPE);
                } else {
                    selectedGifKey = gifKey;
                    renderGif(gifKey);
                }
            }
        });
        recyclerView.setAdapter(emotionAdapter);
    }

    // Replaces the grid's contents with the keys of the selected template. Clearing first ensures
    // no keys from the previous tab remain; a template with no keys leaves the grid empty.
    private void refreshGrid() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 5880, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 5880, new Class[0], Void.TYPE);
            return;
        }
        DynamicEmotionTemplate currentTemplate = templates.get(selectedTabIndex);
        emotionAdapter.clear();
        if (!ListUtils.isEmpty(currentTemplate.gifKeys)) {
            emotionAdapter.addAll(currentTemplate.gifKeys);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (PatchProxy.isSupport(new Object[]{menu}, this, changeQuickRedirect, false, 5881, new Class[]{Menu.class}, Boolean.TYPE)) {
            return (Boolean) PatchProxy.accessDispatch(new Object[]{menu}, this, changeQuickRedirect, false, 5881, new Class[]{Menu.class}, Boolean.TYPE);
        }
        // Item id 1 is the id onOptionsItemSelected checks for; the item is always shown in the
        // action bar.
        menu.add(Menu.NONE, 1, Menu.NONE, "关闭");
        menu.getItem(0).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (PatchProxy.isSupport(new Object[]{item}, this, changeQuickRedirect, false, 5882, new Class[]{MenuItem.class}, Boolean.TYPE)) {
            return (Boolean) PatchProxy.accessDispatch(new Object[]{item}, this, changeQuickRedirect, false, 5882, new Class[]{MenuItem.class}, Boolean.TYPE);
        }
        switch (item.getItemId()) {
            case 1:
                // After a share or save, the screen closes at once with RESULT_OK. Otherwise a
                // dialog warns that the sticker will not be kept, and only its callback sets
                // RESULT_OK and finishes.
                if (hasSaved) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    new MaterialDialog.Builder(this)
                            .b("返回首页后，本次制作的表情包将不会被保存哦~")
                            .f(R.string.confirm)
                            .a(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    if (PatchProxy.isSupport(new Object[]{dialog, which}, this, changeQuickRedirect, false, 5863, new Class[]{MaterialDialog.class, DialogAction.class}, Void.TYPE)) {
                                        PatchProxy.accessDispatch(new Object[]{dialog, which}, this, changeQuickRedirect, false, 5863, new Class[]{MaterialDialog.class, DialogAction.class}, Void.TYPE);
                                    } else {
                                        setResult(RESULT_OK);
                                        finish();
                                    }
                                }
                            })
                            .g(R.string.cancel)
                            .b().show();
                }

                break;
            default:
                // Any other item falls back to the base class's handling.
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        if (PatchProxy.isSupport(new Object[]{v}, this, changeQuickRedirect, false, 5883, new Class[]{View.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{v}, this, changeQuickRedirect, false, 5883, new Class[]{View.class}, Void.TYPE);
            return;
        }
        // The change-avatar button simply finishes, returning to the previous screen without
        // calling setResult here.
        int id = v.getId();
        if (R.id.tv_change_avatar == id) {
            finish();
        } else if (R.id.tv_share_weixin == id) {
            // The WeChat path needs a Bitmap as well as the path. Once the GIF file is ready, it
            // is decoded through the image loader from a file URI. Only the loader's success marks
            // the sticker as saved and starts the share.
            analyse("表情包微信分享");
            prepareGifFile(new ResultCallback() {
                @Override
                public void onSuccess(final String filePath) {
                    if (PatchProxy.isSupport(new Object[]{filePath}, this, changeQuickRedirect, false, 5866, new Class[]{String.class}, Void.TYPE)) {
                        PatchProxy.accessDispatch(new Object[]{filePath}, this, changeQuickRedirect, false, 5866, new Class[]{String.class}, Void.TYPE);
                    } else if (isFinishing()) {
                        return;
                    } else {
                        File file = new File(filePath);
                        // The file is checked again before sharing; if it is missing, the only
                        // outcome is the retry toast.
                        if (!file.exists()) {
                            ToastUtils.showToast("分享失败，请重试！");
                        } else {
                            ImageLoaderBuilder.with(DynamicEmotionMakeActivity.this).load("file://" + filePath).listener(new ImageLoadListener() {
                                @Override
                                public void onLoadStarted() {
                                    // nothing
                                }

                                @Override
                                public void onLoadSuccessed(Bitmap bitmap, Object arg1) {
                                    if (PatchProxy.isSupport(new Object[]{bitmap, arg1}, this, changeQuickRedirect, false, 5865, new Class[]{Bitmap.class, Object.class}, Void.TYPE)) {
                                        PatchProxy.accessDispatch(new Object[]{bitmap, arg1}, this, changeQuickRedirect, false, 5865, new Class[]{Bitmap.class, Object.class}, Void.TYPE);
                                    } else if (isFinishing()) {
                                        return;
                                    } else {
                                        hasSaved = true;
                                        ShareUtils.shareEmotionToWeixin(DynamicEmotionMakeActivity.this, filePath, bitmap);
                                    }
                                }

                                @Override
                                public void onLoadFailed() {
                                    if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 5864, new Class[0], Void.TYPE)) {
                                        PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 5864, new Class[0], Void.TYPE);
                                    } else {
                                        ToastUtils.showToast("分享失败，请重试！");
                                    }
                                }
                            }).fetch();
                        }
                    }
                }

                @Override
                public void onFailure() {
                    if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 5867, new Class[0], Void.TYPE)) {
                        PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 5867, new Class[0], Void.TYPE);
                    } else if (isFinishing()) {
                        return;
                    } else {
                        ToastUtils.showToast("分享失败，请重试！");
                    }
                }
            });
        } else if (R.id.tv_share_qq == id) {
            // The QQ path shares only the file path, as an image-only ShareInfo, so no decoding is
            // needed. hasSaved is set before the share call, whatever the share's outcome turns
            // out to be.
            analyse("表情包QQ分享");
            prepareGifFile(new ResultCallback() {
                @Override
                public void onSuccess(String filePath) {
                    if (PatchProxy.isSupport(new Object[]{filePath}, this, changeQuickRedirect, false, 5868, new Class[]{String.class}, Void.TYPE)) {
                        PatchProxy.accessDispatch(new Object[]{filePath}, this, changeQuickRedirect, false, 5868, new Class[]{String.class}, Void.TYPE);
                    } else if (isFinishing()) {
                        return;
                    } else {
                        File file = new File(filePath);
                        if (!file.exists()) {
                            ToastUtils.showToast("分享失败，请重试！");
                        } else {
                            hasSaved = true;
                            ShareInfo shareInfo = new ShareInfo();
                            shareInfo.imageOnly = true;
                            shareInfo.imagePath = filePath;
                            ShareUtils.share(DynamicEmotionMakeActivity.this, shareInfo, 5);
                        }
                    }
                }

                @Override
                public void onFailure() {
                    if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 5869, new Class[0], Void.TYPE)) {
                        PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 5869, new Class[0], Void.TYPE);
                    } else if (isFinishing()) {
                        return;
                    } else {
                        Toast.makeText(DynamicEmotionMakeActivity.this, "分享失败，请重试！", Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else if (R.id.tv_save == id) {
            // Saving logs the event, marks the sticker as saved, reports the task for the current
            // baby and then copies the built GIF through exportGif.
            analyse("表情包本地保存");
            prepareGifFile(new ResultCallback() {

                @Override
                public void onSuccess(final String filePath) {
                    if (PatchProxy.isSupport(new Object[]{filePath}, this, changeQuickRedirect, false, 5870, new Class[]{String.class}, Void.TYPE)) {
                        PatchProxy.accessDispatch(new Object[]{filePath}, this, changeQuickRedirect, false, 5870, new Class[]{String.class}, Void.TYPE);
                    } else if (isFinishing()) {
                        return;
                    } else {
                        hasSaved = true;
                        // This is the same task report that the share-result subscriber sends on a
                        // result code of 0.
                        TaskReportUtils.report(BabyManager.getInstance().getCurrentBaby().id, 11, 0L);
                        exportGif(filePath);
                    }
                }

                @Override
                public void onFailure() {
                    if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 5871, new Class[0], Void.TYPE)) {
                        PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 5871, new Class[0], Void.TYPE);
                    } else if (isFinishing()) {
                        return;
                    } else {
                        Toast.makeText(DynamicEmotionMakeActivity.this, "保存失败", Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else if (R.id.rl_emotion_retry == id) {
            // 重试上次的事件
            if (selectedGifKey == null) {
                // With no rendered key, nothing has been shown yet, so the templates are requested
                // again. Otherwise the last key is rendered again, which also resets the retry
                // view's tag to that key.
                loadTemplates();
            } else {
                renderGif(selectedGifKey);
            }
        }
    }

    // Copies the built GIF, under its own file name, into SmartAlbumFileUtils.getEmotionDir() on a
    // background task. It then scans the copy and toasts its path, or toasts a save failure. An
    // empty source path does nothing, not even a toast.
    private void exportGif(final String srcGifPath) {
        if (PatchProxy.isSupport(new Object[]{srcGifPath}, this, changeQuickRedirect, false, 5884, new Class[]{String.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{srcGifPath}, this, changeQuickRedirect, false, 5884, new Class[]{String.class}, Void.TYPE);
        } else {
            // 本地保存
            if (!TextUtils.isEmpty(srcGifPath)) {
                // doInBackground delegates to copyInBackground and onPostExecute delegates to
                // onPostCopy, so the copy runs off the main thread and the result is handled back
                // on it.
                AppContextHolder.executeAsyncTask(new AsyncTask<Void, Void, String>() {

                    @Override
                    public void onPostExecute(String output) {
                        onPostCopy(output);
                    }

                    @Override
                    public String doInBackground(Void... params) {
                        return copyInBackground(params);
                    }

                    public String copyInBackground(Void... params) {
                        if (PatchProxy.isSupport(new Object[]{params}, this, changeQuickRedirect, false, 5872, new Class[]{Void[].class}, String.class)) {
                            return (String) PatchProxy.accessDispatch(new Object[]{params}, this, changeQuickRedirect, false, 5872, new Class[]{Void[].class}, String.class);
                        } else {
                            File src = new File(srcGifPath);
                            // For a source named x.gif, the copy lands at the emotion directory
                            // plus the separator plus x.gif, so saving the same file twice targets
                            // the same destination.
                            String dstPath = (SmartAlbumFileUtils.getEmotionDir() + File.separator + src.getName());
                            // A failed copy returns null, which onPostCopy treats like an empty
                            // path and reports as a save failure.
                            if (FileUtils.copyFile(srcGifPath, dstPath, false)) {
                                return dstPath;
                            } else {
                                return null;
                            }
                        }
                    }

                    public void onPostCopy(String output) {
                        if (PatchProxy.isSupport(new Object[]{output}, this, changeQuickRedirect, false, 5873, new Class[]{String.class}, Void.TYPE)) {
                            // If the activity was destroyed while copying, nothing is scanned and
                            // no toast appears.
                            PatchProxy.accessDispatch(new Object[]{output}, this, changeQuickRedirect, false, 5873, new Class[]{String.class}, Void.TYPE);
                        } else if (AppContextHolder.isActivityDestroyed(DynamicEmotionMakeActivity.this)) {
                        } else {
                            if (!TextUtils.isEmpty(output)) {
                                GalleryUtils.scanFile(DynamicEmotionMakeActivity.this, output);
                                Toast.makeText(DynamicEmotionMakeActivity.this, "Gif表情保存成功。路径：\n" + output, Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(DynamicEmotionMakeActivity.this, "保存失败", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }, new Void[0]);
            }
        }
    }

    // Priority 4 lets this subscriber receive ShareResultEvent before lower-priority subscribers,
    // and cancelEventDelivery then stops the event from reaching them. EventBus allows cancelling
    // only from POSTING-mode subscribers, so this handler runs on the thread that posted the
    // event.
    @Subscribe(threadMode = ThreadMode.POSTING, priority = 4)
    public void onEventMainThread(ShareResultEvent event) {
        if (PatchProxy.isSupport(new Object[]{event}, this, changeQuickRedirect, false, 5885, new Class[]{ShareResultEvent.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{event}, this, changeQuickRedirect, false, 5885, new Class[]{ShareResultEvent.class}, Void.TYPE);
            return;
        }
        EventBus.getDefault().cancelEventDelivery(event);
        // A result code of 0 sends the same task report that the local save sends.
        if (event.resultCode == 0) {
            TaskReportUtils.report(BabyManager.getInstance().getCurrentBaby().id, 11, 0L);
        }
    }


    @Override
    public void onDestroy() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 5886, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 5886, new Class[0], Void.TYPE);
            return;
        }
        super.onDestroy();
        // onCreate may have finished before the adapter was created
        if (emotionAdapter != null) {
            emotionAdapter.release();
        }
        // gifMaker always exists here, because onCreate assigns it before its only early return.
        gifMaker.release();
        EventBus.getDefault().unregister(this);
    }

    // Renders a key with no extra listener, so only the preview reacts to the result.
    private void renderGif(final String gifKey) {
        if (PatchProxy.isSupport(new Object[]{gifKey}, this, changeQuickRedirect, false, 5887, new Class[]{String.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{gifKey}, this, changeQuickRedirect, false, 5887, new Class[]{String.class}, Void.TYPE);
        } else {
            renderGifWithListener(gifKey, null);
        }
    }

    // Starts frame generation for gifKey and routes the result both to the optional listener and
    // to the preview. Before the call, it makes gifKey current in selectedGifKey and in the retry
    // view's tag. Each callback compares its own key with the tag, so only the latest request
    // changes the views. For example, picking A and then B before A's frames arrive sets the tag
    // to B; A's late onFramesReady still reaches its listener but leaves the preview alone.
    private void renderGifWithListener(final String gifKey, final SmartAlbumGifMaker.GifListener listener) {
        if (PatchProxy.isSupport(new Object[]{gifKey, listener}, this, changeQuickRedirect, false, 5888, new Class[]{String.class, SmartAlbumGifMaker.GifListener.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{gifKey, listener}, this, changeQuickRedirect, false, 5888, new Class[]{String.class, SmartAlbumGifMaker.GifListener.class}, Void.TYPE);
        } else {
            selectedGifKey = gifKey;
            // 设置一个tag，方便后面获取
            retryView.setTag(gifKey);
            // The maker takes a list of faces; this screen always passes exactly one.
            List<PicTemplateItem.FaceInfo> faceInfos = new ArrayList<>(1);
            faceInfos.add(faceInfo);

            gifMaker.makeGif(this, avatarPath, gifKey, faceInfos, new SmartAlbumGifMaker.GifListener() {

                @Override
                public void onFramesReady(ConcurrentLinkedQueue<GifFrame> gifFrameList) {
                    if (PatchProxy.isSupport(new Object[]{gifFrameList}, this, changeQuickRedirect, false, 5847, new Class[]{ConcurrentLinkedQueue.class}, Void.TYPE)) {
                        PatchProxy.accessDispatch(new Object[]{gifFrameList}, this, changeQuickRedirect, false, 5847, new Class[]{ConcurrentLinkedQueue.class}, Void.TYPE);
                        return;
                    }
                    // After destruction, the callback does nothing, not even forward to the
                    // listener. A prepareGifFile request started before leaving therefore never
                    // reports back.
                    if (AppContextHolder.isActivityDestroyed(DynamicEmotionMakeActivity.this)) {
                        return;
                    }

                    // The extra listener hears first, whether or not this key is still current.
                    // prepareGifFile relies on this to build the file for the key it captured.
                    if (listener != null) {
                        listener.onFramesReady(gifFrameList);
                    }

                    Object tag = retryView.getTag();
                    if (TextUtils.equals(gifKey, (String) tag)) {
                        // On success for the current key, the retry view is hidden and the preview
                        // plays the new frames.
                        retryView.setVisibility(View.GONE);
                        gifView.setVisibility(View.VISIBLE);

                        gifView.setGifFrameList(gifFrameList);
                    }
                }

                @Override
                public void onFailed() {
                    if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 5848, new Class[0], Void.TYPE)) {
                        PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 5848, new Class[0], Void.TYPE);
                        return;
                    }
                    if (AppContextHolder.isActivityDestroyed(DynamicEmotionMakeActivity.this)) {
                        return;
                    }

                    if (listener != null) {
                        listener.onFailed();
                    }

                    Object tag = retryView.getTag();
                    if (TextUtils.equals(gifKey, (String) tag)) {
                        // On failure for the current key, the preview is swapped for the retry
                        // view, whose click renders selectedGifKey again.
                        retryView.setVisibility(View.VISIBLE);
                        gifView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onComplete() {
                    if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 5849, new Class[0], Void.TYPE)) {
                        PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 5849, new Class[0], Void.TYPE);
                    } else if (listener != null) {
                        listener.onComplete();
                    }
                }
            });
        }
    }

    /**
     * 准备Gif文件，需要先检查存储权限
     *
     * @param callback 结果回调
     */
    private void prepareGifFile(final ResultCallback callback) {
        if (PatchProxy.isSupport(new Object[]{callback}, this, changeQuickRedirect, false, 5889, new Class[]{ResultCallback.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{callback}, this, changeQuickRedirect, false, 5889, new Class[]{ResultCallback.class}, Void.TYPE);
            return;
        }
        // Without a rendered key there is nothing to build, so the user is told data is still
        // loading and the callback is never called.
        if (selectedGifKey == null) {
            ToastUtils.showToast("数据加载中，请稍候");
            return;
        }

        // 保存gif需要用到存储权限
        if (!PermissionUtils.hasSelfPermissions((Context) this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})) {
            // Without the permission, the dispatcher's reloadTemplatesWithCheck is called and this
            // request ends without calling the callback. The share or save has to be started
            // again.
            DynamicEmotionMakeActivityPermissionsDispatcher.reloadTemplatesWithCheck(this);
            return;
        }

        // The key is captured now, so the file built later matches this request's frames even if
        // the user picks another key meanwhile.
        final String gifKey = selectedGifKey;
        // The key is rendered again rather than taken from the preview. The frames written below
        // are the ones delivered for this request, and the preview also refreshes if the key is
        // still current.
        renderGifWithListener(gifKey, new SmartAlbumGifMaker.GifListener() {

            @Override
            public void onFramesReady(final ConcurrentLinkedQueue<GifFrame> gifFrameList) {
                if (PatchProxy.isSupport(new Object[]{gifFrameList}, this, changeQuickRedirect, false, 5852, new Class[]{ConcurrentLinkedQueue.class}, Void.TYPE)) {
                    PatchProxy.accessDispatch(new Object[]{gifFrameList}, this, changeQuickRedirect, false, 5852, new Class[]{ConcurrentLinkedQueue.class}, Void.TYPE);
                } else {
                    // Writing a GIF is file work, so it runs as a background task, and the
                    // callback is invoked from onPostExecute.
                    AppContextHolder.executeAsyncTask(new AsyncTask<Void, Void, String>() {

                        @Override
                        public String doInBackground(Void... params) {
                            return buildGifInBackground(params);
                        }

                        @Override
                        public void onPostExecute(String s) {
                            onGifBuilt(s);
                        }

                        public String buildGifInBackground(Void... params) {
                            if (PatchProxy.isSupport(new Object[]{params}, this, changeQuickRedirect, false, 5850, new Class[]{Void[].class}, String.class)) {
                                return (String) PatchProxy.accessDispatch(new Object[]{params}, this, changeQuickRedirect, false, 5850, new Class[]{Void[].class}, String.class);
                            } else {
                                // The output file depends on avatarPath and the requested gifKey. If it
                                // already exists, it is reused without writing the frames again.
                                // gifKey is the key captured when this request started, so it
                                // always matches the frames delivered here.
                                File gifFile = SmartAlbumFileUtils.getGifFile(avatarPath, gifKey);
                                if (gifFile.exists()) {
                                    return gifFile.getAbsolutePath();
                                }

                                // Frames go to a ".temp" file first and are copied to the final
                                // name only after writeGif succeeds. A failed write therefore
                                // leaves the final name absent, and the next attempt writes again
                                // instead of reusing a bad file.
                                File tempGifFile = new File(gifFile.getAbsoluteFile() + ".temp");
                                if (SmartAlbumFileUtils.writeGif(tempGifFile, gifFrameList)) {
                                    if (FileUtils.copyFile(tempGifFile.getAbsolutePath(), gifFile.getAbsolutePath(), false)) {
                                        return gifFile.getAbsolutePath();
                                    }
                                }

                                // A failed write or a failed copy both end here as null, which
                                // onGifBuilt turns into onFailure.
                                return null;
                            }
                        }

                        // A null or empty path counts as failure. If no callback was given, the
                        // result is dropped.
                        public void onGifBuilt(String gifPath) {
                            if (PatchProxy.isSupport(new Object[]{gifPath}, this, changeQuickRedirect, false, 5851, new Class[]{String.class}, Void.TYPE)) {
                                PatchProxy.accessDispatch(new Object[]{gifPath}, this, changeQuickRedirect, false, 5851, new Class[]{String.class}, Void.TYPE);
                            } else if (callback != null) {
                                if (!TextUtils.isEmpty(gifPath)) {
                                    callback.onSuccess(gifPath);
                                } else {
                                    callback.onFailure();
                                }
                            }
                        }
                    }, new Void[0]);
                }
            }

            @Override
            public void onFailed() {
                if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 5853, new Class[0], Void.TYPE)) {
                    PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 5853, new Class[0], Void.TYPE);
                } else {
                    // A render failure goes straight to onFailure, without any background step.
                    callback.onFailure();
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    // Result of prepareGifFile: onSuccess receives the absolute path of the built GIF file, which
    // the share and save handlers check or copy. onFailure covers render, write and copy failures
    // alike.
    public static interface ResultCallback {

        void onSuccess(String gifPath);

        void onFailure();

    }

    // Public so that code outside this class can start a template load, since loadTemplates itself
    // is private.
    public void reloadTemplates() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 5890, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 5890, new Class[0], Void.TYPE);
        } else {
            loadTemplates();
        }
    }

    // Puts the empty view into an error state whose click goes back through the dispatcher's
    // reloadTemplatesWithCheck. It also opens the dialog that leads the user to the app's settings
    // for storage access.
    void showStoragePermissionError() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 5891, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 5891, new Class[0], Void.TYPE);
        } else {
            empty_view.showError(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (PatchProxy.isSupport(new Object[]{view}, this, changeQuickRedirect, false, 5854, new Class[]{View.class}, Void.TYPE)) {
                        PatchProxy.accessDispatch(new Object[]{view}, this, changeQuickRedirect, false, 5854, new Class[]{View.class}, Void.TYPE);
                    } else {
                        DynamicEmotionMakeActivityPermissionsDispatcher.reloadTemplatesWithCheck(DynamicEmotionMakeActivity.this);
                    }
                }
            });

            showPermissionDialog(this, R.string.string_permission_storage);
        }
    }

    // Does exactly what showStoragePermissionError does: the same error state, the same retry
    // route and the same settings dialog.
    void showStoragePermissionRetry() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 5892, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 5892, new Class[0], Void.TYPE);
        } else {
            empty_view.showError(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (PatchProxy.isSupport(new Object[]{view}, this, changeQuickRedirect, false, 5855, new Class[]{View.class}, Void.TYPE)) {
                        PatchProxy.accessDispatch(new Object[]{view}, this, changeQuickRedirect, false, 5855, new Class[]{View.class}, Void.TYPE);
                    } else {
                        DynamicEmotionMakeActivityPermissionsDispatcher.reloadTemplatesWithCheck(DynamicEmotionMakeActivity.this);
                    }
                }
            });
            showPermissionDialog(this, R.string.string_permission_storage);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (PatchProxy.isSupport(new Object[]{new Integer(requestCode), permissions, grantResults}, this, changeQuickRedirect, false, 5893, new Class[]{Integer.TYPE, String[].class, int[].class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{new Integer(requestCode), permissions, grantResults}, this, changeQuickRedirect, false, 5893, new Class[]{Integer.TYPE, String[].class, int[].class}, Void.TYPE);
        } else {
            // The base class handles the result first; then the request code and grant results are
            // handed to the dispatcher class.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            DynamicEmotionMakeActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
        }
    }

    // Shows a dialog with the given message string resource. It cannot be cancelled by back or
    // outside taps, so one of its two buttons must be pressed; the negative button only dismisses
    // it. A null activity shows nothing.
    private void showPermissionDialog(final Activity activity, int message) {
        if (PatchProxy.isSupport(new Object[]{activity, new Integer(message)}, this, changeQuickRedirect, false, 5894, new Class[]{Activity.class, Integer.TYPE}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{activity, new Integer(message)}, this, changeQuickRedirect, false, 5894, new Class[]{Activity.class, Integer.TYPE}, Void.TYPE);
        } else if (activity != null) {
            new AlertDialog.Builder(activity, com.valsaro.android.videosdk.R.style.PermissionsDialog).setTitle("权限申请").setCancelable(false).setMessage(message).setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (PatchProxy.isSupport(new Object[]{dialog, new Integer(which)}, this, changeQuickRedirect, false, 5856, new Class[]{DialogInterface.class, Integer.TYPE}, Void.TYPE)) {
                        PatchProxy.accessDispatch(new Object[]{dialog, new Integer(which)}, this, changeQuickRedirect, false, 5856, new Class[]{DialogInterface.class, Integer.TYPE}, Void.TYPE);
                    } else {
                        // This opens this app's details page in settings, from which the user can
                        // grant the storage permission.
                        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null)));
                    }
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }).show();
        }
    }
}
