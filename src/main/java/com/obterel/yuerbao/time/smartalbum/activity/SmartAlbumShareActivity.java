/*
 * Shows the finished result of a photo-play flow and lets the user save, share or publish it. The
 * result is either a puzzle poster built from several photos over a template background, or one
 * photo with a generated sticker overlay. onCreate reads the router target and intent extras to
 * choose shareMode. loadPuzzle or setupSticker then loads images on AsyncTasks and sizes the
 * display views to fit the screen. Saving and sharing share the saved, savedPath and resultBitmap
 * state: edits or a new sticker reset it, and the menu label follows it through
 * invalidateOptionsMenu. Puzzle saves go through autoSaveTask and autoSaveComposite, while sticker
 * saves copy the processed file through saveToAlbum.
 */
package com.obterel.yuerbao.time.smartalbum.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.babymanager.BabyManager;
import com.obterel.yuerbao.share.ShareHelper;
import com.obterel.yuerbao.time.home.model.Moment;
import com.obterel.yuerbao.time.post.helper.MomentBuilder;
import com.obterel.yuerbao.time.post.helper.PostServiceConnector;
import com.obterel.yuerbao.time.post.service.MomentPostManager;
import com.obterel.yuerbao.time.puzzle.PuzzlePieceView;
import com.obterel.yuerbao.time.puzzle.PuzzleTemplate;
import com.obterel.yuerbao.time.puzzle.PuzzleView;
import com.obterel.yuerbao.time.smartalbum.model.PicTemplateItem;
import com.obterel.yuerbao.time.smartalbum.model.SmartAlbumRandomStickerResult;
import com.obterel.yuerbao.time.smartalbum.request.SmartSourceGetRequest;
import com.obterel.yuerbao.time.smartalbum.utils.StickerHelper;
import com.obterel.yuerbao.tool.R;
import com.obterel.yuerbao.tool.utils.ToolUtils;
import com.obterel.yuerbao.utils.PermissionDialogHelper;
import com.obterel.yuerbao.utils.ShareActionApi;
import com.obterel.yuerbao.utils.StorageDirs;
import com.obterel.yuerbao.utils.ViewHelper;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.activity.SwipeBackActivity;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.share.ShareParams;
import com.valsaro.android.share.event.ShareCancelEvent;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.BitmapUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.FileUtils;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.minebex.imageloader.ImageLoader;

import permissions.dispatcher.PermissionRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Three router targets are registered, but onCreate tests only the puzzle and sticker ones; any
 * other target leaves shareMode at 0 and takes the sticker branch.
 */
@AnalysePage(pageName = "玩图频道-分享")
@Router(bundleName = "Tool", value = {"yb/smartalbum/puzzle_share","yb/smartalbum/album_share", "yb/smartalbum/sticker_share"})
public class SmartAlbumShareActivity extends SwipeBackActivity {

    private PuzzleView puzzleView;
    private FrameLayout puzzleLayout;
    private ImageView puzzleImage;
    private PuzzleTemplate puzzleTemplate;
    // Each entry is either an http(s) URL or a local file path; local files are decoded to fit
    // within 800x800.
    private List<String> puzzleUrls;
    // When true, the puzzle is saved about 100 ms after it first loads, without a tap on the menu.
    private boolean puzzleAutoSave = false;

    private FrameLayout stickerLayout;
    private ImageView stickerImage;
    private TextView refreshText;
    private TextView originText;
    private int stickerId;
    private String sourceUrl;
    // Location of the sticker package fed to StickerHelper; a successful refresh replaces it with
    // the server's mZipUrl.
    private String stickerUrl;
    // Local file path of the composed sticker image, written by processSticker and returned to the
    // caller in finish.
    private String stickerResult;
    private List<PicTemplateItem.FaceInfo> faceInfos;
    private boolean stickerAutoSave = false;
    // Tracks whether the compare button is held, so repeated touch events for the same state do
    // not reload the image.
    private boolean showingSource;
    // Set only when a sticker result was produced without auto-saving; finish returns a result
    // only when this and saved are both true.
    private boolean resultReady;
    // Chosen in the save dialog and consumed by publishRecord, which clears it.
    private boolean saveToRecord = false;

    // Absolute path of the last written puzzle file; null until autoSaveComposite succeeds and
    // reset to null by any puzzle edit.
    private String savedPath;
    // Drives the save menu label and makes repeated save taps do nothing.
    private boolean saved;
    // True when the first image is remote; then saving is direct, otherwise the save-options
    // dialog is shown.
    private boolean hasRemoteUrl = false;
    // Bitmap handed to the share SDK: the captured puzzle layout, or the decoded sticker result.
    private Bitmap resultBitmap;

    // These sizes are static, so they are computed once when the class loads and reused by every
    // instance.
    private static final int screenWidth = ScreenUtils.getScreenWidth();//屏幕宽度
    //可用高度 = 屏幕高度 - 顶部占用高度 - 虚拟导航栏高度 - 196dp
    private static final int availableHeight = ScreenUtils.getScreenHeight()
            - ScreenUtils.getStatusBarHeight() - ScreenUtils.getNavigationBarHeight(AndroidUtils.getAppContext())
            - ScreenUtils.dpToPx(196);
    // Connection to the moment-posting service, used only by publishRecord and released in
    // onDestroy.
    private PostServiceConnector postHelper;

    //玩图保存模式
    private int shareMode;

    private View imageContainer;
    // Filled on a worker thread in loadPuzzle, then handed to puzzleView on the main thread.
    private List<Bitmap> sourceBitmaps = new ArrayList<>();

    // Menu id of the single save item added in onCreateOptionsMenu.
    private static final int MENU_SAVE = Menu.FIRST;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.time_activity_album_share);
        // Paired with the unregister in onDestroy; it lets this activity receive ShareCancelEvent.
        EventBus.getDefault().register(this);
        if(TextUtils.equals(getIntent().getStringExtra("router_target"), "yb/smartalbum/puzzle_share")) {
            shareMode = 2;//拼图
            puzzleUrls = getIntent().getStringArrayListExtra("puzzle_urls");
            puzzleTemplate = getIntent().getParcelableExtra("puzzle_template");
            puzzleAutoSave = getIntent().getBooleanExtra("puzzle_auto_save", false);
            // Only the first URL decides hasRemoteUrl; the others are not checked.
            if(!CollectionUtils.isEmpty(puzzleUrls)) {
                //若第一个不是http开头，则相册图片为本地路径，点保存时将调起保存方式Dialog
                hasRemoteUrl = puzzleUrls.get(0).startsWith("http://") || puzzleUrls.get(0).startsWith("https://");
            }
        } else if(TextUtils.equals(getIntent().getStringExtra("router_target"), "yb/smartalbum/sticker_share")) {
            shareMode = 3;//贴纸
            stickerId = getIntent().getIntExtra("sticker_id", 0);
            sourceUrl = getIntent().getStringExtra("source_url");
            stickerUrl = getIntent().getStringExtra("sticker_url");
            faceInfos = getIntent().getParcelableArrayListExtra("face_infos");
            stickerResult = getIntent().getStringExtra("sticker_result");
            stickerAutoSave = getIntent().getBooleanExtra("sticker_auto_save", false);
            if(!TextUtils.isEmpty(sourceUrl)) {
                //若第一个不是http开头，则相册图片为本地路径，点保存时将调起保存方式Dialog
                hasRemoteUrl = sourceUrl.startsWith("http://") || sourceUrl.startsWith("https://");
            }
        }

        // Its height is later set to the displayed image's height through setContainerHeight.
        imageContainer = findViewById(R.id.fl_smart_img_container);

        puzzleLayout = (FrameLayout) findViewById(R.id.puzzle_layout);
        puzzleView = (PuzzleView) findViewById(R.id.puzzle);
        puzzleImage = (ImageView) findViewById(R.id.iv_puzzle_img);

        stickerLayout = (FrameLayout) findViewById(R.id.fl_sticker);
        stickerImage = (ImageView) findViewById(R.id.iv_sticker);
        refreshText = (TextView) findViewById(R.id.tv_refresh);
        originText = (TextView) findViewById(R.id.tv_origin);

        //分享
        findViewById(R.id.iv_share_friends).setOnClickListener(shareClickListener);
        findViewById(R.id.iv_share_wechat).setOnClickListener(shareClickListener);
        findViewById(R.id.iv_share_qq).setOnClickListener(shareClickListener);

        //标题
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.getPaint().setFakeBoldText(true);
        if(shareMode == 2) {
            title.setText("为你的照片智能合成有范海报");
            setCenterTitle("拼图");
            loadPuzzle();
        } else {
            title.setText("为你的人物照片加上了趣味贴纸");
            setCenterTitle("智能贴纸");
            setupSticker();
        }

        // Used only when publishing, so it is created after the UI is set up.
        postHelper = new PostServiceConnector(this);
    }

    private void loadPuzzle() {
        puzzleLayout.setVisibility(View.VISIBLE);
        stickerLayout.setVisibility(View.GONE);

        // The dialog stays up until onPostExecute dismisses it, on both success and failure.
        showLoadingDialog("数据处理中……");
        AndroidUtils.executeAsync(new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                sourceBitmaps.clear();
                Object drawable;
                //加载各相册图片
                for (String url : puzzleUrls) {
                    // The "http" prefix also covers https; every other string is treated as a file
                    // path.
                    if (url.startsWith("http")) {
                        drawable = ImageLoader.with(mContext).load(url).fitCenter().getSync();
                    } else {
                        drawable = ImageLoader.with(mContext).load(new File(url)).resize(800, 800).fitCenter().getSync();
                    }
                    // A single failed photo aborts the whole load, and onPostExecute then shows
                    // the load-error toast; non-bitmap drawables are left out of sourceBitmaps.
                    if(drawable == null) {
                        return null;
                    }
                    if(drawable instanceof BitmapDrawable) {
                        sourceBitmaps.add(((BitmapDrawable)drawable).getBitmap());
                    }
                }
                //加载模板背景图
                drawable = ImageLoader.with(mContext).load(puzzleTemplate.backgroundImageUrl).getSync();
                // The template background must decode to a bitmap, otherwise the load counts as
                // failed.
                if(drawable instanceof BitmapDrawable) {
                    return ((BitmapDrawable)drawable).getBitmap();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                dismissLoadingDialog();
                if(bitmap == null) {
                    ToastUtils.showShortToast("数据加载错误");
                } else {
                    //根据背景图尺寸计算拼图容器大小
                    float imageRatio = bitmap.getWidth()*1.0f / bitmap.getHeight();
                    // Example: with screenWidth 1080 and availableHeight 1500, screenRatio is
                    // 0.72; a 1000x2000 background gives imageRatio 0.5, so the height is fixed at
                    // 1500 and the width becomes 750.
                    float screenRatio = screenWidth * 1.0f / availableHeight;
                    int puzzleWidth, puzzleHeight;
                    if(screenRatio > imageRatio) {//图片较高，容器定高，宽度对应设置
                        puzzleHeight = availableHeight;
                        puzzleWidth = (int) (availableHeight * imageRatio);
                    } else {//图片较宽，容器定宽，高度对应设置
                        puzzleWidth = screenWidth;
                        puzzleHeight = (int) (screenWidth*1.0f / imageRatio);
                    }

                    // Container, puzzle view and puzzle layout all get the same size, so
                    // captureView(puzzleLayout) covers exactly the poster.
                    setContainerHeight(puzzleHeight);
                    puzzleView.getLayoutParams().width = puzzleWidth;
                    puzzleView.getLayoutParams().height = puzzleHeight;
                    puzzleLayout.getLayoutParams().width = puzzleWidth;
                    puzzleLayout.getLayoutParams().height = puzzleHeight;

                    //显示背景图
                    puzzleImage.setImageBitmap(bitmap);

                    //拼图布局
                    puzzleView.setTouchable(true);
                    // Any piece change makes earlier saves stale, so the saved state, cached
                    // capture and path are reset; the next share recaptures, and the menu shows
                    // the unsaved label again.
                    puzzleView.setOnChangedListener(new PuzzlePieceView.PieceChangedListener() {
                        @Override
                        public void onChanged() {
                            saved = false;
                            resultBitmap = null;
                            savedPath = null;
                            invalidateOptionsMenu();//刷新保存按钮状态
                        }
                    });
                    puzzleView.applyTemplate(puzzleTemplate);
                    puzzleView.setSrcBitmaps(sourceBitmaps);

                    //自动保存
                    if(puzzleAutoSave) {
                        // The delay lets the layout pass apply the new sizes first; a view with
                        // zero width or height makes captureView return null.
                        puzzleView.postDelayed(autoSaveTask, 100);
                    }
                }
            }
        }, new Void[0]);
    }

    // Only the height is set; the width is left to the layout.
    private void setContainerHeight(int height) {
        imageContainer.getLayoutParams().height = height;
    }

    /**
     * 智能贴纸
     */
    private void setupSticker() {
        puzzleLayout.setVisibility(View.GONE);
        stickerLayout.setVisibility(View.VISIBLE);
        refreshText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analyse("智能贴纸换效果按钮点击");
                // Fetches a new sticker package; processSticker then rebuilds the image from it.
                requestRandomSticker();
            }
        });

        // Holding the button shows the original photo, and releasing or cancelling shows the
        // sticker result again.
        originText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                analyse("智能贴纸对比按钮点击");
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        toggleStickerSource(true);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        toggleStickerSource(false);
                        break;
                }
                // Returning true consumes the gesture, so the later ACTION_UP or ACTION_CANCEL
                // reaches this listener.
                return true;
            }
        });

        processSticker(true);
    }

    private void toggleStickerSource(boolean showSource) {
        if(showingSource != showSource) {
            showingSource = showSource;
            // showingSource is updated before this check, so with no result yet a touch only
            // records the state.
            if (TextUtils.isEmpty(stickerResult)) {
                return;
            }
            if (showSource) {
                // The original is loaded from the network or from a file, matching how
                // hasRemoteUrl was chosen, and is fitted inside the view.
                if(sourceUrl.startsWith("http://") || sourceUrl.startsWith("https://")) {
                    ImageLoader.with(this)
                            .load(sourceUrl)
                            .fitCenter()
                            .dontAnimate()
                            .into(stickerImage);
                } else {
                    ImageLoader.with(this)
                            .load(new File(sourceUrl))
                            .fitCenter()
                            .dontAnimate()
                            .into(stickerImage);
                }
            } else {
                // The result is loaded without fitCenter, because the layout has already been
                // sized to its aspect ratio.
                ImageLoader.with(this)
                        .load(new File(stickerResult))
                        .dontAnimate()
                        .into(stickerImage);
            }
        }

    }

    // Kept so that requestRandomSticker can tell whether a request is still in flight.
    SmartSourceGetRequest stickerRequest;

    private void requestRandomSticker() {
        // Taps are ignored while an earlier request is unfinished.
        if(stickerRequest != null && !stickerRequest.isFinished()) {
            return;
        }
        stickerRequest = new SmartSourceGetRequest();
        stickerRequest.setRequestListener(new ResultCallback<SmartAlbumRandomStickerResult>() {
            @Override
            public void onSuccess(SmartAlbumRandomStickerResult result) {
                // A failed result shows the server's message; transport errors are ignored without
                // feedback.
                if(result.isSuccess()) {
                    stickerUrl = result.mZipUrl;
                    // Passing false means a refreshed sticker is never auto-saved, and resultReady
                    // becomes true once it is processed.
                    processSticker(false);
                } else {
                    ToastUtils.showShortToast(result.mMessage);
                }
            }

            @Override
            public void onError(Exception e) {}

            @Override
            public void onFinish() {}
        });
        addRequestToQueue(stickerRequest);
    }

    // Composes the sticker image on a worker thread, optionally auto-saves it, then sizes the
    // layout to the bitmap on the main thread; autoSave is true only for the first run from
    // setupSticker.
    private void processSticker(final boolean autoSave) {
        // The new result is not stored yet, so the menu must offer saving again.
        saved = false;
        showLoadingDialog("正在处理图片");
        AndroidUtils.executeAsync(new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                // Runs on the worker thread; an empty path means composing failed, and null is
                // returned to onPostExecute.
                stickerResult = StickerHelper.createSmartStickerImage(sourceUrl, stickerUrl, faceInfos);
                if(TextUtils.isEmpty(stickerResult)) {
                    return null;
                }
                //自动保存
                if(autoSave && stickerAutoSave) {
                    // Called off the main thread, so saveToAlbum copies synchronously and shows no
                    // toast; onPostExecute shows the auto-save toast and sets saved.
                    saveToAlbum(stickerResult);
                }
                Object drawable = ImageLoader.with(mContext).load(new File(stickerResult)).getSync();
                if(drawable instanceof BitmapDrawable) {
                    return ((BitmapDrawable)drawable).getBitmap();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                dismissLoadingDialog();
                super.onPostExecute(bitmap);
                if(bitmap == null) {
                    ToastUtils.showShortToast("图片处理失败，请重试");
                    // A failure on the first load closes the screen; a failed refresh keeps the
                    // previous image.
                    if(autoSave) {
                        finish();
                    }
                } else {
                    resultBitmap = bitmap;
                    // Sizes are compared by integer cross-multiplication. Example: screen
                    // 1080x1500 and bitmap 600x1000 give 1080000 > 900000, so the height is 1500
                    // and the width is 1500*600/1000 = 900.
                    if(screenWidth*resultBitmap.getHeight() > availableHeight*resultBitmap.getWidth()) {//图片较竖直
                        stickerLayout.getLayoutParams().width = availableHeight*resultBitmap.getWidth()/resultBitmap.getHeight();
                        stickerLayout.getLayoutParams().height = availableHeight;
                    } else {
                        stickerLayout.getLayoutParams().width = screenWidth;
                        stickerLayout.getLayoutParams().height = screenWidth*resultBitmap.getHeight()/resultBitmap.getWidth();
                    }
                    setContainerHeight(stickerLayout.getLayoutParams().height);
                    // The layout already has the bitmap's aspect ratio, so CENTER_CROP fills it
                    // with at most rounding loss.
                    stickerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    stickerImage.setImageBitmap(resultBitmap);

                    if(autoSave && stickerAutoSave) {
                        ToastUtils.showShortToast("已经为您自动保存");
                        saved = true;
                    } else {
                        resultReady = true;
                    }
                    // Rebuilds the menu so the save label matches saved.
                    invalidateOptionsMenu();
                }
            }
        }, new Void[0]);
    }

    // Copies a composed file into the app's save directory and registers it with the media
    // scanner. On the main thread it does this on an AsyncTask and reports the outcome; elsewhere
    // it copies inline without UI.
    private void saveToAlbum(final String path) {
        if(TextUtils.isEmpty(path)) {
            return;
        }
        if(Looper.myLooper() == Looper.getMainLooper()) {
            AndroidUtils.executeAsync(new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    File srcFile = new File(path);
                    // The destination keeps the source file's name inside the directory returned
                    // for the smart_album_save_dir key.
                    String destPath = StorageDirs.getDir("smart_album_save_dir") + File.separator + srcFile.getName();
                    boolean success = FileUtils.copyFile(path, destPath, false);
                    if(!success) {
                        return null;
                    } else {
                        return destPath;
                    }
                }

                @Override
                protected void onPostExecute(String destPath) {
                    if (!TextUtils.isEmpty(destPath)) {
                        FileUtils.scanMediaFile(SmartAlbumShareActivity.this, destPath);
                        // When saved is already true, the caller has shown its own toast, so none
                        // is repeated here.
                        if (!saved) {
                            ToastUtils.showShortToast("保存成功");
                            saved = true;
                            invalidateOptionsMenu();
                        }
                    } else {
                        ToastUtils.showShortToast("保存失败，请重试");
                        saved = false;
                        invalidateOptionsMenu();
                    }
                }
            }, new Void[0]);
        } else {
            // Synchronous branch used from worker threads; a failed copy is silent here.
            File srcFile = new File(path);
            String destPath = StorageDirs.getDir("smart_album_save_dir") + File.separator + srcFile.getName();
            boolean success = FileUtils.copyFile(path, destPath, false);
            if (success) {
                FileUtils.scanMediaFile(SmartAlbumShareActivity.this, destPath);
            }
        }
    }

    // Builds a moment from one image path and hands it to the posting service once the service is
    // bound.
    private void publishRecord(final String path) {
        // Cleared before the empty check, so the flag is consumed even when there is nothing to
        // publish.
        saveToRecord = false;
        if(TextUtils.isEmpty(path)) {
            return;
        }
        final Moment moment = MomentBuilder.buildMoment(ToolUtils.createMediaList(this, Arrays.asList(path)));
        if(moment != null){
            // Sticker results mark their first photo as using a sticker.
            if (shareMode == 3 && !CollectionUtils.isEmpty(moment.getPhotos())) {
                moment.getPhotos().get(0).useSticker = 1;
            }
            // Publishing waits until postHelper reports the service ready.
            postHelper.whenServiceReady(new PostServiceConnector.PostServiceCallback() {
                @Override
                public void onServiceReady(MomentPostManager momentPostManager) {
                    momentPostManager.publishMoment(moment);
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Mode 0 gets no save item.
        if(shareMode == 2 || shareMode == 3) {
            // The label is read each time the menu is rebuilt after invalidateOptionsMenu.
            menu.add(0, MENU_SAVE, 0, saved ? "已保存" : "保存").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == MENU_SAVE) {
            // After a save the tap is still consumed but does nothing.
            if(!saved) {
                if(hasRemoteUrl) {
                    if(shareMode == 2) {
                        analyse("智能拼图保存按钮点击");
                        // Puzzle saves go through autoSaveTask and its storage permission request,
                        // after the same 100 ms delay used for auto-save.
                        puzzleView.postDelayed(autoSaveTask, 100);
                    } else {
                        analyse("智能贴纸保存按钮点击");
                        // The toast and the saved flag are set when the background copy succeeds.
                        saveToAlbum(stickerResult);
                    }
                } else {
                    // Local images first ask whether to also publish the result as a record.
                    showSaveOptionsDialog();
                }
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * 为本地图片时，保存时做选择
     */
    private void showSaveOptionsDialog() {
        new MaterialDialog.Builder(this)
                .items(new CharSequence[]{"保存并备份到育儿宝", "保存到本地", "取消"})
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog materialDialog, View view, int which, CharSequence charSequence) {
                        // Index 0 saves and publishes, 1 only saves, and 2 cancels with only the
                        // analytics event.
                        if (which == 0 || which == 1) {
                            saveToRecord = (which == 0);
                            if (shareMode == 2) {
                                // For the puzzle, autoSaveComposite reads saveToRecord after the
                                // file is written.
                                puzzleView.postDelayed(autoSaveTask, 100);
                            } else {
                                saveToAlbum(stickerResult);
                                if (saveToRecord) {
                                    publishRecord(stickerResult);
                                    ToastUtils.showShortToast("成功保存并自动发布到记录");
                                } else {
                                    ToastUtils.showShortToast("保存成功");
                                }
                                // saved is set before the background copy ends, so saveToAlbum's
                                // success callback skips its toast; a failed copy still resets
                                // saved.
                                saved = true;
                                invalidateOptionsMenu();
                            }
                        }
                        if (which == 0) {
                            analyse("保存并备份到育儿宝按钮点击");
                        } else if (which == 1) {
                            analyse("智能玩图保存到本地按钮点击");
                        } else {
                            analyse("智能玩图保存取消按钮点击");
                        }
                    }
                }).build()
                .show();
    }

    @Override
    public void finish() {
        // The caller gets the sticker id, package and result only when a refreshed sticker was
        // produced and saved; otherwise no result is set.
        if(resultReady && saved) {
            Intent intent = new Intent();
            intent.putExtra("sticker_id", stickerId);
            intent.putExtra("sticker_url", stickerUrl);
            intent.putExtra("sticker_result", stickerResult);
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the references to the source and result bitmaps.
        sourceBitmaps.clear();
        resultBitmap = null;
        // Removes a pending autoSaveTask so that no permission request starts after destruction.
        puzzleView.removeCallbacks(autoSaveTask);
        postHelper.release();
        EventBus.getDefault().unregister(this);
    }

    // Maps each share button to the channel code passed to ShareHelper.share.
    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.iv_share_friends) {// 朋友圈
                shareImage(3);
            } else if (v.getId() == R.id.iv_share_wechat) {// 微信
                shareImage(2);
            } else if (v.getId() == R.id.iv_share_qq) {// qq
                shareImage(5);
            }
        }
    };

    // Posted with a delay; it starts the storage permission request through
    // StoragePermissionHelper.
    private Runnable autoSaveTask = new Runnable() {
        @Override
        public void run() {
            StoragePermissionHelper.requestStoragePermission(SmartAlbumShareActivity.this);
        }
    };

    /**
     * 分享拼图至指定渠道
     * @param type do share by type
     */
    private void shareImage(int type) {
        if ((shareMode == 2 || shareMode == 3)) {
            // A puzzle is captured lazily when no capture is cached; a sticker uses the bitmap
            // decoded by processSticker.
            if(shareMode == 2 && resultBitmap == null) {
                resultBitmap =  captureView(puzzleLayout);
            }
            if(resultBitmap == null) {
                ToastUtils.showShortToast("图片保存失败，请退出重试");
                return;
            }

            if(type == 2) {
                analyse("智能拼图分享微信按钮点击");
            } else if(type == 3){
                analyse("智能拼图分享朋友圈按钮点击");
            } else if(type == 5) {
                analyse("智能拼图分享QQ按钮点击");
            }

            // savedPath is null when the puzzle has not been saved since its last edit; the bitmap
            // is always supplied.
            ShareParams params = new ShareParams();
            params.imagePath = savedPath;
            params.isImageShare = true;
            params.bitmap = resultBitmap;

            ShareHelper.share(mContext, params, type);
        }
    }

    /**
     * 自动保存合成拼图
     */
    public void autoSaveComposite(){
        // Captures the puzzle layout on the main thread, writes it as a JPEG on a worker thread,
        // then publishes it if requested, registers it with the media scanner and updates the
        // menu.
        showLoadingDialog("正在自动保存……");
        // Capturing draws the view, so it stays on the main thread; only the file write is moved
        // to the background.
        resultBitmap = captureView(puzzleLayout);
        if(resultBitmap == null) {
            dismissLoadingDialog();
            ToastUtils.showShortToast("拼图保存失败，请退出重试");
        } else {
            AndroidUtils.executeAsync(new AsyncTask<Void, Void, File>() {
                @Override
                protected File doInBackground(Void... params) {
                    File dir = new File(Environment.getExternalStorageDirectory(),
                            "yuerbao/picture");
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }

                    // File names carry the current milliseconds, so each save creates a new file.
                    String fileName = "saved_" + System.currentTimeMillis() + ".jpg";
                    File file = new File(dir, fileName);
                    boolean success = BitmapUtils.saveBitmap(resultBitmap, file);
                    if (!success) {
                        return null;
                    }
                    return file;
                }

                @Override
                protected void onPostExecute(File file) {
                    // When the activity is gone no UI is touched, and the dialog is not dismissed.
                    if (ViewHelper.isActivityDead(SmartAlbumShareActivity.this)) {
                        return;
                    }
                    dismissLoadingDialog();
                    if (file != null) {
                        savedPath = file.getAbsolutePath();
                        // saveToRecord comes from the save dialog; publishRecord clears it.
                        if(saveToRecord) {
                            publishRecord(savedPath);
                            ToastUtils.showShortToast("成功保存并自动发布到记录");
                        }
                        FileUtils.scanMediaFile(SmartAlbumShareActivity.this, file);
                        // The first save shows the auto-save toast and flips the menu label; later
                        // saves show a plain success toast.
                        if(!saved) {
                            ToastUtils.showShortToast("已经为您自动保存");
                            saved = true;
                            invalidateOptionsMenu();
                        } else {
                            ToastUtils.showShortToast("保存成功");
                        }
                    } else {
                        ToastUtils.showShortToast("拼图处理失败，请重试");
                    }
                }
            }, new Void[0]);
        }
    }

    // Renders the view onto a white ARGB_8888 bitmap; it returns null when the view has not been
    // laid out yet.
    private Bitmap captureView(View view) {
        Bitmap bmp = null;
        // An OutOfMemoryError is caught; if it is thrown by createBitmap, bmp stays null and null
        // is returned.
        try {
            view.setDrawingCacheEnabled(true);
            view.setDrawingCacheQuality(1048576);// DRAWING_CACHE_QUALITY_HIGH
            view.setDrawingCacheBackgroundColor(Color.WHITE);
            int width = view.getWidth();
            int height = view.getHeight();
            if (width == 0 || height == 0) {
                return null;
            }
            bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            // The white fill keeps transparent areas from turning black in the saved JPEG.
            canvas.drawColor(Color.WHITE);
            view.draw(canvas);
            view.destroyDrawingCache();
        } catch (OutOfMemoryError e) {
            System.gc();
        }
        return bmp;
    }

    // With ThreadMode.POSTING the handler runs on the thread that posted the event, whatever the
    // method name says.
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEventMainThread(ShareCancelEvent event) {
        // Only status 0 is reported, with the current baby's id and a code that depends on
        // shareMode.
        if (event.status == 0) {
            if (shareMode == 2) {
                ShareActionApi.sendShareActionWithBid(BabyManager.getInstance().getCurrentBaby().babyId, 15, 0L);
            } else if (shareMode == 3) {
                ShareActionApi.sendShareActionWithBid(BabyManager.getInstance().getCurrentBaby().babyId, 17, 0L);
            }
        }
    }

    /**
     * 储存权限回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,String permissions[],int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result with its request code and grants to StoragePermissionHelper.
        StoragePermissionHelper.onStoragePermissionResult(this, requestCode, grantResults);
    }

    // Explains why read and write access is needed; the positive button continues the pending
    // request through request.proceed().
    void showRationaleDialog(final PermissionRequest request) {
        //说明需要读写权限
        new MaterialDialog.Builder(this)
                .content("请允许使用读写权限,以正常使用该功能")
                .positiveText("去设置")
                .onPositive(new MaterialDialog.SingleButtonCallback(){
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        request.proceed();
                    }
                })
                .show();
    }

    // Shows the storage-permission dialog from PermissionDialogHelper.
    void showPermissionDeniedToast() {
        PermissionDialogHelper.showPermissionDialog(this, R.string.string_permission_storage);
    }
}
