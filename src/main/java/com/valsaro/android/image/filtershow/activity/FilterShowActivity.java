/*
 * Lets the user edit one or more images in turn (crop, beauty, filter and stickers) and returns
 * the rendered output paths to the caller. Per-image edit state lives in filterShowObjects, and
 * currentIndex selects which entry the crop, beauty, sticker and filter actions change. Each
 * change of index or path, and each return from system settings, goes through
 * FilterShowPermissions.requestStoragePermission; loadImage decodes, filters and displays the
 * current image and then reapplies its stickers. Saving renders every entry either in-process or
 * through the bound ImageProcessService, and both routes end in a ProcessedPathsEvent that sets
 * the result and finishes.
 */
package com.valsaro.android.image.filtershow.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.minebex.android.hbrouter.annotations.Router;
import com.valsaro.android.analyse.PageInfo;
import com.valsaro.android.analyse.PageTracker;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.activity.SwipeBackActivity;
import com.valsaro.android.base.adapter.BaseRecyclerAdapter;
import com.valsaro.android.image.R;
import com.valsaro.android.image.crop.ImageCropActivity;
import com.valsaro.android.image.filtershow.adapter.FilterAdapter;
import com.valsaro.android.image.sticker.adapter.StickerAdapter;
import com.valsaro.android.image.filtershow.event.FilterTypeChangedEvent;
import com.valsaro.android.image.filtershow.event.ProcessedPathsEvent;
import com.valsaro.android.image.filtershow.event.StickerRemovedEvent;
import com.valsaro.android.image.filtershow.fragment.FilterTemplateDialogFragment;
import com.valsaro.android.image.filtershow.model.FilterShowObject;
import com.valsaro.android.image.filtershow.service.ImageProcessService;
import com.valsaro.android.image.filtershow.util.FilterImageUtils;
import com.valsaro.android.image.filtershow.util.StickerUtils;
import com.valsaro.android.image.filtershow.views.DrawableOverlay;
import com.valsaro.android.image.sticker.activity.StickerHomeActivity;
import com.valsaro.android.image.sticker.model.Sticker;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.FileUtils;
import com.valsaro.android.utils.GsonUtils;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.widget.DividerItemDecoration;
import com.sensetime.stmobile.utils.STLicenseUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Tracked as an analytics page and registered with the router under the shown path, so the page
 * can be opened by route as well as by explicit intent.
 */
@AnalysePage(pageName = "图片编辑页面", trackView = true)
@Router(bundleName = "ImageSdk", value = "yb/base/image_edit")
public class FilterShowActivity extends SwipeBackActivity implements OnClickListener {
    /**
     * Request codes for onActivityResult; crop and beauty both replace the current item's path,
     * while the sticker code adds a sticker and shows its group.
     */
    private static final int REQUEST_CODE_CROP = 10011;
    private static final int REQUEST_CODE_BEAUTY = 10012;
    private static final int REQUEST_CODE_STICKER = 1001;

    private View nextButton;
    private View okButton;
    private RecyclerView filterRecyclerView;
    private DrawableOverlay drawableOverlay;
    private LinearLayout filtershowContainer;
    private RelativeLayout drawingViewContainer;
    private ImageView editPic;
    private View progressView;
    /**
     * Scaled decode of the current image before any filter, kept so a filter change in
     * onEventMainThread(FilterTypeChangedEvent) can be applied to it without decoding again;
     * recycled in onDestroy.
     */
    private Bitmap processedBitmap;
    private FilterAdapter filterAdapter;
    private View stickerGroupView;
    private RecyclerView stickerGroupRecyclerView;
    private StickerAdapter stickerAdapter;
    private List<FilterShowObject> filterShowObjects;
    /**
     * Index into filterShowObjects of the image being edited; it starts at 0 and changes only
     * through the thumbnail strip, which exists only when there is more than one image.
     */
    private int currentIndex = 0;
    /**
     * Set when the user leaves for the app settings screen from the permission dialog, so onResume
     * asks for storage permission again exactly once on return.
     */
    private boolean returnedFromSettings = false;
    private String sourceRouter;
    private FilterTemplateDialogFragment filterTemplateDialog;

    private Messenger serviceMessenger;
    /**
     * True only if bindService succeeded, which is what onDestroy checks before unbinding.
     */
    private boolean serviceBound;

    /**
     * Receives the service's replies through replyMessenger and turns them into a
     * ProcessedPathsEvent, the same event the in-process save path posts.
     */
    private static Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(@NonNull Message msg) {
            // Only a message whose what is 10011 is handled; its output_paths list, which may be
            // null, is forwarded unchanged and the handler for the event treats null or empty as
            // failure.
            switch (msg.what) {
                case 10011:
                    Bundle data = msg.getData();
                    ArrayList<String> resultPaths = data.getStringArrayList("output_paths");
                    EventBus.getDefault().post(new ProcessedPathsEvent(resultPaths));
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Passed as message.replyTo in sendToService so the service can answer into messageHandler.
     */
    private Messenger replyMessenger = new Messenger(messageHandler);
    /**
     * serviceMessenger is non-null only while connected; saveAndFinish uses that to choose between
     * rendering through the service and rendering in this process.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            serviceMessenger = new Messenger(iBinder);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            serviceMessenger = null;
        }
    };

    /**
     * Reads the input paths from the launching intent on first start, or the parcelled edit state
     * after recreation, so crops, filters and stickers survive a configuration change. An empty or
     * missing list finishes the activity before any view is set up. EventBus is registered first
     * so events posted during setup are received, and the matching unregister is in onDestroy,
     * which also runs after an early finish. initViews must run before initAdapters, because
     * initAdapters may call showStickerGroup, which uses the sticker views and buttons found in
     * initViews.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.filtershow_activity_filtershow);

        if (savedInstanceState == null) {
            Intent intent = getIntent();
            ArrayList<String> paths = intent.getStringArrayListExtra("com.valsaro.android.InputPaths");
            if (CollectionUtils.isEmpty(paths)) {
                ToastUtils.showShortToast("数据异常，请推出重试");
                finish();
                return;
            }
            filterShowObjects = FilterShowObject.fromPaths(paths);
        } else {
            filterShowObjects = savedInstanceState.getParcelableArrayList("filter_show_data");
        }
        if (CollectionUtils.isEmpty(filterShowObjects)) {
            finish();
            return;
        }

        initViews();
        initAdapters();

        // 权限
        FilterShowPermissions.requestStoragePermission(this);

        // bind service
        Intent service = new Intent(mContext, ImageProcessService.class);
        // Unbound in onDestroy whenever the bind succeeded.
        serviceBound = bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Looks up the views and wires their clicks. The next button stays disabled until loadImage
     * has shown a bitmap, so saving cannot start before an image is on screen. The ok button
     * closes the sticker group panel or the filter dialog, whichever is open, and swaps back to
     * the next button. The beauty space and tab are shown only when STLicenseUtils.checkLicense
     * passes. The sticker strip is a horizontal list with 4.5 dp of space on each side of every
     * item.
     */
    private void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        nextButton = findViewById(R.id.iv_next);
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAndFinish();
            }
        });
        nextButton.setEnabled(false);

        okButton = findViewById(R.id.iv_ok);
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stickerGroupView.isShown()) {
                    stickerGroupView.setVisibility(View.GONE);
                }
                if (filterTemplateDialog != null && filterTemplateDialog.isVisible()) {
                    filterTemplateDialog.dismiss();
                }
                nextButton.setVisibility(View.VISIBLE);
                okButton.setVisibility(View.GONE);
            }
        });

        filterRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        drawableOverlay = (DrawableOverlay) findViewById(R.id.drawable_overlay);

        filtershowContainer = (LinearLayout) findViewById(R.id.filtershow_container);
        drawingViewContainer = (RelativeLayout) findViewById(R.id.drawing_view_container);
        editPic = (ImageView) findViewById(R.id.edit_pic);
        View stBeautySpace = findViewById(R.id.filtershow_beauty_space);
        View stBeautyTabbar = findViewById(R.id.filtershow_tabbar_beauty);

        boolean hasBeautyLicense = STLicenseUtils.checkLicense(this);
        stBeautySpace.setVisibility(hasBeautyLicense ? View.VISIBLE : View.GONE);
        stBeautyTabbar.setVisibility(hasBeautyLicense ? View.VISIBLE : View.GONE);
        findViewById(R.id.filtershow_tabbar_crop).setOnClickListener(this);
        findViewById(R.id.filtershow_tabbar_beauty).setOnClickListener(this);
        findViewById(R.id.filtershow_tabbar_filter).setOnClickListener(this);
        findViewById(R.id.filtershow_tabbar_sticker).setOnClickListener(this);

        progressView = findViewById(R.id.progress_view);

        stickerGroupView = findViewById(R.id.sticker_group_view);
        findViewById(R.id.iv_more_sticker).setOnClickListener(this);
        stickerGroupRecyclerView = (RecyclerView) findViewById(R.id.sticker_group_recyclerview);
        stickerGroupRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        stickerGroupRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int padding = AndroidUtils.dp2px(mContext, 4.5f);
                outRect.set(padding, 0, padding, 0);
            }
        });
    }

    /**
     * A sticker passed in the launching intent is attached to the item at currentIndex, which is 0
     * here, and a sticker group passed with it opens the sticker panel at once. The thumbnail
     * strip is built only when there is more than one image; with a single image the recycler view
     * gets no adapter.
     */
    private void initAdapters() {
        Sticker selectedSticker = getIntent().getParcelableExtra("sticker");
        ArrayList<Sticker> stickerGroup = getIntent().getParcelableArrayListExtra("sticker_group");
        if (selectedSticker != null) {
            filterShowObjects.get(currentIndex).stickers.add(selectedSticker);
        }
        if (!CollectionUtils.isEmpty(stickerGroup)) {
            showStickerGroup(stickerGroup);
        }

        if (filterShowObjects.size() != 1) {
            filterRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
            filterAdapter = new FilterAdapter(mContext, filterShowObjects);
            filterRecyclerView.setAdapter(filterAdapter);
            filterRecyclerView.addItemDecoration(new DividerItemDecoration(mContext, -1, 16));

            // Tapping the thumbnail already being edited does nothing; any other tap moves
            // currentIndex and goes through the permission request again so the new image can be
            // loaded.
            filterAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    if (currentIndex == position) {
                        return;
                    }
                    currentIndex = position;
                    FilterShowPermissions.requestStoragePermission(FilterShowActivity.this);
                }
            });
        }
    }

    /**
     * Decodes the current image off the main thread, scaled to a pixel budget taken from the
     * screen height, then applies the item's filter and shows the result. The progress view stays
     * visible until onPostExecute, and that visibility also stops onBackPressed from offering to
     * exit.
     */
    public void loadImage() {
        AndroidUtils.executeAsync(new AsyncTask<Object, Void, Bitmap>() { // 异步加载图片
            @Override
            protected void onPreExecute() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            protected Bitmap doInBackground(Object... params) {
                FilterShowObject filterShowObject = filterShowObjects.get(currentIndex);

                // 编辑图片
                int maxPixels = (int) (ScreenUtils.getScreenHeight() * 0.66f);
                // The budget is an area, the square of 66% of the screen height: a 1920-pixel-high
                // screen gives (int)(1920 × 0.66) = 1267, then 1267 × 1267 = 1,605,289 pixels.
                maxPixels = maxPixels * maxPixels;
                processedBitmap = FilterImageUtils.decodeScaledBitmap(filterShowObject.path, maxPixels);
                // processedBitmap keeps the unfiltered decode and only the returned bitmap carries
                // the filter; a failed decode returns null, which makes onBitmapLoaded finish the
                // activity.
                return processedBitmap != null
                        ? FilterImageUtils.applyFilter(mContext, processedBitmap, filterShowObject.filterType, true) : null;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                onBitmapLoaded(bitmap);
            }

            // Does nothing if the activity was destroyed while decoding, since the views it
            // touches would no longer be shown.
            protected void onBitmapLoaded(Bitmap bitmap) {
                if (AndroidUtils.isActivityDestroyed(mContext)) {
                    return;
                }

                progressView.setVisibility(View.GONE);
                if (bitmap != null) {
                    showBitmap(bitmap);
                    // applyStickers is posted 20 ms later through the image view rather than
                    // called directly, so it runs after showBitmap has resized the container.
                    // Because it clears the overlay first, reloading the same image does not
                    // duplicate its stickers.
                    editPic.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            applyStickers();
                        }
                    }, 20);
                    nextButton.setEnabled(true);
                } else {
                    finish();
                    ToastUtils.showShortToast("图片加载失败");
                }
            }
        }, new Object[0]);
    }

    /**
     * Both request paths show the same settings dialog, whether this is the first refusal or a
     * retry.
     */
    void requestStoragePermission() {
        showPermissionDialog(this, R.string.string_permission_storage);
    }

    void requestStoragePermissionRetry() {
        showPermissionDialog(this, R.string.string_permission_storage);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        FilterShowPermissions.handlePermissionResult(this, requestCode, grantResults);
    }

    /**
     * A non-cancelable dialog: the positive button opens this app's system settings page and sets
     * returnedFromSettings so onResume asks again; the negative button finishes the activity.
     * Nothing is shown if the activity is already finishing.
     */
    private void showPermissionDialog(final Activity activity, int messageId) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new MaterialDialog.Builder(activity)
                .title("权限申请")
                .content(messageId)
                .cancelable(false)
                .positiveText("去设置")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        returnedFromSettings = true;
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                    }
                })
                .negativeText("取消")
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        finish();
                    }
                })
                .show();
    }

    /**
     * Sizes the drawing container to the full container width and to the height that keeps the
     * bitmap's aspect ratio, then chooses a scale type by comparing the bitmap's ratio with the
     * container's. Example: a 2000×1500 bitmap in a 1080×1600 container gives height 1080 × 1500 /
     * 2000 = 810; its ratio 1.33 is above 1080/1600 = 0.675, so FIT_CENTER is used; a bitmap
     * narrower than the container ratio gets CENTER_CROP. The width times height product is
     * computed as an int before the cast to float.
     */
    private void showBitmap(Bitmap processedBitmap) {
        // 保持比例
        float processedRatio = (float) processedBitmap.getWidth() / processedBitmap.getHeight();
        int newDrawingViewHeight = (int) ((float) (filtershowContainer.getWidth() * processedBitmap.getHeight()) / processedBitmap.getWidth());
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) drawingViewContainer.getLayoutParams();
        params.height = newDrawingViewHeight;
        params.width = filtershowContainer.getWidth();
        drawingViewContainer.setLayoutParams(params);

        if (processedRatio > ((float) filtershowContainer.getWidth() / filtershowContainer.getHeight())) {
            editPic.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            editPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        editPic.setImageBitmap(processedBitmap);
    }

    /**
     * Each tab click first records an analytics event with the source router, when one is known.
     * The filter tab opens a dialog seeded with the current item's filter type and shows the ok
     * button instead of next until the dialog is dismissed; the chosen filter comes back through
     * FilterTypeChangedEvent. The more-stickers button opens the sticker home screen exactly as
     * the sticker tab does.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.filtershow_tabbar_crop) {
            analyse("图片编辑裁剪点击", buildAnalyseParams());
            startCrop();
        } else if (v.getId() == R.id.filtershow_tabbar_beauty) {
            analyse("图片编辑美颜点击", buildAnalyseParams());
            startBeauty();
        } else if (v.getId() == R.id.filtershow_tabbar_filter) {
            analyse("图片编辑滤镜点击", buildAnalyseParams());
            filterTemplateDialog = FilterTemplateDialogFragment.newInstance(filterShowObjects.get(currentIndex).filterType);
            filterTemplateDialog.show(getSupportFragmentManager(), "FilterTemplateDialogFragment");
            filterTemplateDialog.addRequest(new FilterTemplateDialogFragment.DismissListener() {
                @Override
                public void onDismissed() {
                    nextButton.setVisibility(View.VISIBLE);
                    okButton.setVisibility(View.GONE);
                }
            });
            nextButton.setVisibility(View.GONE);
            okButton.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.filtershow_tabbar_sticker) {
            analyse("图片编辑贴纸点击", buildAnalyseParams());
            startStickerHome();
        } else if (v.getId() == R.id.iv_more_sticker) {
            Intent intent = new Intent(FilterShowActivity.this, StickerHomeActivity.class);
            intent.putExtra("from_source", 0);
            startActivityForResult(intent, REQUEST_CODE_STICKER);
        }
    }

    /**
     * Resuming after the settings screen re-runs the permission request once, then clears the
     * flag. The source router is looked up again on each resume until a value has been found.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (returnedFromSettings) {
            returnedFromSettings = false;
            FilterShowPermissions.requestStoragePermission(FilterShowActivity.this);
        }
        if (TextUtils.isEmpty(sourceRouter)) {
            updateSourceRouter();
        }
    }

    /**
     * Records the router of the page shown before this one, if PageTracker has both pages and that
     * router is not empty.
     */
    private void updateSourceRouter() {
        PageInfo info = PageTracker.getInstance().getCurrentPage();
        if (info != null) {
            PageInfo prePage = PageTracker.getInstance().getPreviousPage(info);
            if (prePage != null && !TextUtils.isEmpty(prePage.router)) {
                sourceRouter = prePage.router;
            }
        }
    }

    /**
     * Holds at most one entry, source_router, and is empty when no previous page router was found.
     */
    private HashMap<String, String> buildAnalyseParams() {
        HashMap<String, String> analyseParams = new HashMap<>(1);
        if (!TextUtils.isEmpty(sourceRouter)) {
            analyseParams.put("source_router", sourceRouter);
        }
        return analyseParams;
    }

    /**
     * Crop and beauty both hand the current item's path to an activity in this package; the result
     * path comes back in onActivityResult under the REQUEST_CODE_CROP or REQUEST_CODE_BEAUTY
     * branch.
     */
    private void startCrop() {
        Intent intent = new Intent(this, ImageCropActivity.class);
        intent.setPackage(getPackageName());
        intent.putExtra("com.valsaro.android.InputPath", filterShowObjects.get(currentIndex).path);
        startActivityForResult(intent, REQUEST_CODE_CROP);
    }

    private void startBeauty() {
        Intent intent = new Intent(this, ImageBeautyActivity.class);
        intent.setPackage(getPackageName());
        intent.putExtra("com.valsaro.android.InputPath", filterShowObjects.get(currentIndex).path);
        startActivityForResult(intent, REQUEST_CODE_BEAUTY);
    }

    private void startStickerHome() {
        Intent intent = new Intent(FilterShowActivity.this, StickerHomeActivity.class);
        intent.putExtra("from_source", 0);
        startActivityForResult(intent, REQUEST_CODE_STICKER);
    }

    /**
     * Rebuilds the overlay from the current item's sticker list, so it shows exactly the stickers
     * stored for that item.
     */
    private void applyStickers() {
        drawableOverlay.clearOverlays();
        for (Sticker sticker : filterShowObjects.get(currentIndex).stickers) {
            StickerUtils.loadSticker(drawableOverlay, mContext, sticker, false);
        }
    }

    /**
     * The image view width is read on the main thread before any background work and used as the
     * render width for every item. When the service is not connected, all items are rendered in
     * this process; otherwise the edit state is serialized to JSON and sent to
     * ImageProcessService. Both routes show the progress view and end in a ProcessedPathsEvent.
     */
    private void saveAndFinish() {
        final int viewWidth = editPic.getWidth();
        if (serviceMessenger == null) {
            AndroidUtils.executeAsync(new AsyncTask<Void, Void, List<String>>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    progressView.setVisibility(View.VISIBLE);
                }

                @Override
                protected List<String> doInBackground(Void... params) {
                    return processImages(params);
                }

                // Renders each item in list order, so output paths line up with filterShowObjects.
                // Any exception or OutOfMemoryError discards all results by returning null, which
                // the ProcessedPathsEvent handler reports as failure.
                protected List<String> processImages(Void[] params) {
                    List<String> outputPaths = new ArrayList<>();
                    try {
                        for (FilterShowObject object : filterShowObjects) {
                            String resultPath = FilterImageUtils.renderToFile(viewWidth, object);
                            outputPaths.add(resultPath);

                            // A working file is deleted only if it is not the original input and
                            // not the file just rendered, so a render that wrote back to the same
                            // path keeps its output.
                            if (!TextUtils.equals(object.path, object.originalPath) && !TextUtils.equals(resultPath, object.path)) {
                                // 删除中间结果（如裁剪、美颜生成的图片），原图除外
                                new File(object.path).delete();
                            }
                        }
                    } catch (Exception | OutOfMemoryError e) {
                        e.printStackTrace();
                        outputPaths = null;
                    }
                    return outputPaths;
                }

                @Override
                protected void onPostExecute(List<String> outputPaths) {
                    onImagesProcessed(outputPaths);
                }

                protected void onImagesProcessed(List<String> outputPaths) {
                    super.onPostExecute(outputPaths);
                    EventBus.getDefault().post(new ProcessedPathsEvent(outputPaths));
                }
            }, new Void[0]);
        } else {
            AndroidUtils.executeAsync(new AsyncTask<Void, Void, String>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    progressView.setVisibility(View.VISIBLE);
                }

                @Override
                protected String doInBackground(Void... params) {
                    return buildJson(params);
                }

                @Override
                protected void onPostExecute(String json) {
                    sendToService(json);
                }

                // Serializes the whole list, every item's path, filter type and stickers, so the
                // service can render all items from this one string.
                protected String buildJson(Void[] params) {
                    return GsonUtils.toJson(filterShowObjects);
                }

                // The message carries the JSON and the render width, and replyTo points at
                // replyMessenger. serviceMessenger is checked again because the service may have
                // disconnected while the JSON was built; in that case the progress view is hidden
                // and a failure toast is shown instead of an event. A RemoteException posts a null
                // result, which the event handler reports as failure.
                protected void sendToService(String json) {
                    super.onPostExecute(json);

                    Message message = Message.obtain(null, 10010, 1, 2);
                    Bundle bundle = new Bundle();
                    bundle.putString("filter_show_data", json);
                    bundle.putInt("view_width", viewWidth);
                    message.setData(bundle);
                    message.replyTo = replyMessenger;
                    if (serviceMessenger != null) {
                        try {
                            serviceMessenger.send(message);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            EventBus.getDefault().post(new ProcessedPathsEvent(null));
                        }
                    } else {
                        progressView.setVisibility(View.GONE);
                        ToastUtils.showShortToast("图片处理失败，请退出重试");
                    }
                }
            }, new Void[0]);
        }
    }

    /**
     * Back first closes an open sticker panel and empties its adapter. Otherwise, while the
     * progress view is visible, back does nothing, so a load or save in progress cannot be
     * abandoned. When idle, it asks for confirmation and, if confirmed, deletes every crop or
     * beauty output that differs from the original input before finishing.
     */
    @Override
    public void onBackPressed() {
        if (stickerGroupView.isShown()) {
            stickerGroupView.setVisibility(View.GONE);
            if (stickerAdapter != null) {
                stickerAdapter.clearItems();
            }
            nextButton.setVisibility(View.VISIBLE);
            okButton.setVisibility(View.GONE);
        } else if (progressView.getVisibility() != View.VISIBLE) {
            new MaterialDialog.Builder(this)
                    .content("是否退出图片处理")
                    .positiveText("确认")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            for (FilterShowObject filterShowObject : filterShowObjects) {
                                if (!TextUtils.equals(filterShowObject.path, filterShowObject.originalPath)) {
                                    // 删除中间结果（如裁剪、美颜生成的图片），原图除外
                                    FileUtils.deleteRecursively(new File(filterShowObject.path));
                                }
                            }
                            finish();
                        }
                    })
                    .negativeText("取消")
                    .show();
        }
    }

    /**
     * Cancelled or failed results are ignored. A crop or beauty result deletes the previous
     * working file, unless it is the original, before taking the new output path, so at most one
     * intermediate file exists per item. The permission request then leads to the image being
     * loaded again. A sticker result adds the chosen sticker to the current item and shows its
     * group.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == REQUEST_CODE_CROP) {
            FilterShowObject filterShowObject = filterShowObjects.get(currentIndex);
            if (!TextUtils.equals(filterShowObject.path, filterShowObject.originalPath)) {
                // 删除中间结果（如裁剪、美颜生成的图片），原图除外
                new File(filterShowObject.path).delete();
            }
            filterShowObject.path = intent.getStringExtra("com.valsaro.android.OutputPath");
            FilterShowPermissions.requestStoragePermission(FilterShowActivity.this);
        } else if (requestCode == REQUEST_CODE_BEAUTY) {
            FilterShowObject filterShowObject = filterShowObjects.get(currentIndex);
            if (!TextUtils.equals(filterShowObject.path, filterShowObject.originalPath)) {
                // 删除中间结果（如裁剪、美颜生成的图片），原图除外
                new File(filterShowObject.path).delete();
            }
            filterShowObject.path = intent.getStringExtra("com.valsaro.android.OutputPath");
            FilterShowPermissions.requestStoragePermission(FilterShowActivity.this);
        } else if (requestCode == REQUEST_CODE_STICKER && intent != null) {
            Sticker selectedSticker = intent.getParcelableExtra("sticker");
            ArrayList<Sticker> stickerGroup = intent.getParcelableArrayListExtra("sticker_group");
            Log.d("dev", "selectedSticker " + selectedSticker + " stickerGroup:" + stickerGroup);
            addSticker(selectedSticker);
            showStickerGroup(stickerGroup);
        }
    }

    /**
     * Clears the image view before recycling processedBitmap so the view never draws a recycled
     * bitmap. The service is unbound only when the bind succeeded, and pending messages on the
     * shared static handler are removed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        if (editPic != null) {
            editPic.setImageBitmap(null); // 释放 bitmap
        }
        if (processedBitmap != null && !processedBitmap.isRecycled()) {
            processedBitmap.recycle();
            processedBitmap = null;
        }
        // Unbinds whenever the bind succeeded.
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
            serviceMessenger = null;
        }
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Saves the edit list so onCreate can restore it after recreation; the cast requires the list
     * to be an ArrayList.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("filter_show_data", (ArrayList<? extends Parcelable>) filterShowObjects);
    }

    /**
     * Keeps the current item's sticker list in step with stickers removed from the overlay, so a
     * later applyStickers or save leaves them out.
     */
    @Subscribe
    public void onEventMainThread(StickerRemovedEvent event) {
        filterShowObjects.get(currentIndex).stickers.remove(event.sticker);
    }

    /**
     * Adds the sticker to both the current item's saved list and the on-screen overlay.
     */
    private void addSticker(Sticker sticker) {
        filterShowObjects.get(currentIndex).stickers.add(sticker);
        StickerUtils.loadSticker(drawableOverlay, mContext, sticker, false);
    }

    /**
     * Creates the sticker strip adapter the first time and afterwards replaces its items, so one
     * adapter and one click listener are reused. Showing the panel also swaps the next button for
     * the ok button, which hides the panel again.
     */
    private void showStickerGroup(List<Sticker> stickerGroup) {
        if (stickerAdapter == null) {
            stickerAdapter = new StickerAdapter(mContext, new ArrayList<Object>(stickerGroup));
            stickerAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    addSticker((Sticker) stickerAdapter.getItemAt(position));
                }
            });
            stickerGroupRecyclerView.setAdapter(stickerAdapter);
        } else {
            stickerAdapter.clearItems();
            stickerAdapter.addItems(stickerGroup);
        }

        if (!stickerGroupView.isShown()) {
            stickerGroupView.setVisibility(View.VISIBLE);
        }
        nextButton.setVisibility(View.GONE);
        okButton.setVisibility(View.VISIBLE);
    }

    /**
     * Stores the new filter type on the current item and reapplies it to processedBitmap, the
     * unfiltered decode, so filters replace each other rather than stacking.
     */
    @Subscribe
    public void onEventMainThread(FilterTypeChangedEvent event) {
        filterShowObjects.get(currentIndex).filterType = event.filterType;
        editPic.setImageBitmap(FilterImageUtils.applyFilter(mContext, processedBitmap, event.filterType, true));
    }

    /**
     * Shared end point of both save routes. A non-empty path list becomes the RESULT_OK data under
     * the OutputPaths key and the activity finishes; a null or empty list only hides the progress
     * view and shows a failure toast, leaving the user on this screen.
     */
    @Subscribe
    public void onEventMainThread(ProcessedPathsEvent event) {
        progressView.setVisibility(View.GONE);
        List<String> outputPaths = event.paths;
        if (!CollectionUtils.isEmpty(outputPaths)) {
            Intent data = new Intent();
            data.putStringArrayListExtra("com.valsaro.android.OutputPaths", (ArrayList<String>) outputPaths);
            setResult(Activity.RESULT_OK, data);
            finish();
        } else {
            ToastUtils.showShortToast("图片处理失败,请推出重试");
        }
    }
}
