/*
 * Builds the header of the time home screen and keeps it current. At construction it reads the
 * current baby, inflates the subclass's layout, wires every clickable view to onClick, registers
 * on EventBus and queues a one-shot idle task that connects to the image sync service.
 * loadHomeData fetches a TimeHomeResult into homeResult, and bindHomeResult turns it into entry
 * visibility, the recommend card and the invite button. Sync upload reports flow through
 * loadRecentImagePaths to a MomentListEvent and a row of thumbnails on the UI thread. The upload
 * state, new picture, recommend and ad views are shown and hidden through one HomeHintController,
 * and release() must be called to undo the idle handler, bus registration and service connection.
 */
package com.obterel.yuerbao.time.home.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.MessageQueue;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obterel.yuerbao.babymanager.BabyManager;
import com.obterel.yuerbao.babymanager.model.Baby;
import com.obterel.yuerbao.hybrid.UrlRouter;
import com.obterel.yuerbao.time.album.activity.TimeAlbumHomeActivity;
import com.obterel.yuerbao.time.baby.BreedActivity;
import com.obterel.yuerbao.time.edit.activity.MomentFirstEventActivity;
import com.obterel.yuerbao.time.home.event.MomentListEvent;
import com.obterel.yuerbao.time.home.hander.HomeHintController;
import com.obterel.yuerbao.time.home.model.StringLongPair;
import com.obterel.yuerbao.time.home.model.TimeHomeResult;
import com.obterel.yuerbao.time.home.request.TimeHomeExtraRequest;
import com.obterel.yuerbao.time.puzzle.PuzzleTemplate;
import com.obterel.yuerbao.time.puzzle.PuzzleView;
import com.obterel.yuerbao.time.smartalbum.SmartAlbumCenterActivity;
import com.obterel.yuerbao.time.smartalbum.event.IndexEvent;
import com.obterel.yuerbao.time.smartalbum.model.PicTemplateItem;
import com.obterel.yuerbao.time.smartalbum.model.PictureRecommendsResult;
import com.obterel.yuerbao.time.smartalbum.request.SmartItemDeleteRequest;
import com.obterel.yuerbao.time.smartalbum.utils.SmartAlbumTaskRunner;
import com.obterel.yuerbao.time.utils.FeatureSwitch;
import com.obterel.yuerbao.tool.R;
import com.obterel.yuerbao.tool.growth.activity.GrowthActivity;
import com.obterel.yuerbao.utils.AdActionHelper;
import com.obterel.yuerbao.utils.ViewHelper;
import com.obterel.yuerbao.widget.InviteButton;
import com.valsaro.android.ad.AdEvent;
import com.valsaro.android.ad.AdItem;
import com.valsaro.android.analyse.AnalyseManager;
import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.android.image.service.SyncCallbackStub;
import com.valsaro.android.image.service.SyncConnector;
import com.valsaro.android.image.service.SyncControl;
import com.valsaro.android.image.service.aidl.ISyncImage;
import com.valsaro.android.image.service.aidl.ImageId;
import com.valsaro.android.image.service.provider.ImageProviderConfig;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.utils.ActivityHelper;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.PreferenceUtils;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 首页Header。
 */
public abstract class HomeHeaderView extends LinearLayout implements View.OnClickListener {

    /**
     * Driven by updateUploadState, which maps sync states onto it, and by the hint controller,
     * which owns its visibility.
     */
    public TimeUploadStateView uploadStateView;
    public View headerInfoIndicator;
    /**
     * Null until the first successful load; after that it is only ever replaced by another
     * non-null successful result.
     */
    protected TimeHomeResult homeResult;
    protected long babyId;
    /**
     * 1 when the current baby is born, 2 otherwise; refreshed in initView and at every
     * loadHomeData call.
     */
    protected int babyStage = 1;
    /**
     * Set to true when the idle check found more than 100 pending images; pauseSync and resumeSync
     * act only while it is set.
     */
    private boolean needSync;
    /**
     * Built from the context cast to Activity, so the header must be created with an Activity
     * context.
     */
    private SyncConnector imageServiceClient;
    /**
     * Created lazily by getSyncImageCallback; the same instance is registered on each connection
     * and handed to the client in release.
     */
    private SyncCallbackStub syncImageCallback;
    /**
     * Kept so release can remove it from the queue if it has not run yet.
     */
    private MessageQueue.IdleHandler idleHandler;
    private View newPictureContainer;
    private TextView newPictureHint;
    private ImageView closeNewPictureButton;
    private LinearLayout newPictureContent;
    /**
     * The recommend bound to the card; click handlers and reportRecommendAction act on it, and it
     * is set only from bindRecommend.
     */
    private TimeHomeResult.FeedRecommend currentRecommend;
    private View photoAlbumContainer;
    private ImageView photoAlbumIcon;
    /**
     * The stubs inflate on first use; the container, puzzle and sticker view fields stay null
     * until then.
     */
    private ViewStub puzzleStub;
    private View puzzleContainer;
    private PuzzleView puzzleView;
    private ImageView puzzleImage;
    private ViewStub stickerStub;
    private View stickerContainer;
    private ImageView stickerImage;
    /**
     * Created on the first sticker recommend; release cancels its pending work.
     */
    private SmartAlbumTaskRunner stickerPreviewHelper;
    private View adsContainer;
    /**
     * First item of the last position-8 AdEvent, or null when that event had no items.
     */
    private AdItem bottomAd;
    private ImageView bottomAdsClose;
    private TextView bottomAdsText;
    private TextView smartAlbumEntry;
    private ImageView newTagIcon;
    private MemberAvatarView avatarsView;
    private TextView recommendTitle;
    private TextView photoAlbumUserDesc;
    private TextView photoAlbumHint;
    private ImageView photoAlbumClose;
    private HomeHintController hintController;

    private OnClickListener newPictureClickListener;

    /**
     * The latest home request; a new load starts only when this is null or finished, so calls made
     * while one is in flight are dropped.
     */
    private TimeHomeExtraRequest homeRequest;
    /**
     * Set through setTarget and attached as the "router" argument to every tracked event.
     */
    private String router;
    private View heightWeightView;


    /**
     * Every constructor chains to the three-argument one, which runs initView, so subclass
     * getLayoutResId and onInitViews run inside the superclass constructor, before subclass field
     * initializers.
     */
    public HomeHeaderView(Context context) {
        this(context, null);
    }

    public HomeHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Order matters: babyStage must be known before the height-weight view is set, the layout must
     * be inflated before any findViewById, and the hint controller needs its four containers found
     * first.
     */
    private void initView(Context context) {
        Baby baby = BabyManager.getInstance().getCurrentBaby();
        babyStage = baby.isBorn ? 1 : 2;
        babyId = baby.id;
        int layoutId = getLayoutResId();
        // Attaches the subclass layout as children of this LinearLayout.
        inflate(context, layoutId, this);
        setOrientation(VERTICAL);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                .LayoutParams.MATCH_PARENT));

        // Subclass hook runs after inflation but before this class looks up and wires its own
        // views.
        onInitViews();

        findViewById(R.id.tv_header_first).setOnClickListener(this);

        heightWeightView = findViewById(R.id.tv_height_and_weight);
        // Height and weight only apply once the baby is born (stage 1).
        if (babyStage == 2) {
            heightWeightView.setVisibility(GONE);
        } else {
            heightWeightView.setVisibility(VISIBLE);
        }
        heightWeightView.setOnClickListener(this);

        // 智能玩图入口
        smartAlbumEntry = (TextView) findViewById(R.id.tv_header_smart_album);
        smartAlbumEntry.setOnClickListener(this);
        newTagIcon = (ImageView) findViewById(R.id.iv_tag_new);

        findViewById(R.id.tv_header_album).setOnClickListener(this);
        // 新照片提醒
        newPictureContainer = findViewById(R.id.ll_new_picture_container);
        newPictureHint = (TextView) findViewById(R.id.tv_new_picture_hint);
        closeNewPictureButton = (ImageView) findViewById(R.id.iv_close_new_picture);
        newPictureContent = (LinearLayout) findViewById(R.id.ll_new_picture_show_content);
        // 头部广告
        adsContainer = findViewById(R.id.ll_ads_container);
        // 上传状态
        uploadStateView = (TimeUploadStateView) findViewById(R.id.up_load_state);
        // 问答
        momentProblemOption = findViewById(R.id.ll_moment_problem_option);
        problemOptionPercent = (TextView) findViewById(R.id.tv_problem_option_percent);
        headerInfoIndicator = findViewById(R.id.header_info_indicate);
        // smart album 推荐
        photoAlbumContainer = findViewById(R.id.ll_photo_album_container);
        findViewById(R.id.fl_smart_album_img).setOnClickListener(this);

        avatarsView = (MemberAvatarView) findViewById(R.id.photo_album_avatars_container);
        recommendTitle = (TextView) findViewById(R.id.tv_photo_album_desc);
        photoAlbumUserDesc = (TextView) findViewById(R.id.tv_photo_album_user_desc);
        photoAlbumHint = (TextView) findViewById(R.id.tv_photo_album_hint);
        photoAlbumClose = (ImageView) findViewById(R.id.iv_photo_album_close);
        photoAlbumIcon = (ImageView) findViewById(R.id.iv_photo_album_icon);

        puzzleStub = (ViewStub) findViewById(R.id.vs_puzzle);
        stickerStub = (ViewStub) findViewById(R.id.vs_sticker);

        bottomAdsClose = (ImageView) findViewById(R.id.iv_time_record_close_bottom_ads);
        bottomAdsText = (TextView) findViewById(R.id.tv_time_record_bottom_ads);


        closeNewPictureButton.setOnClickListener(this);
        newPictureContainer.setOnClickListener(this);
        bottomAdsClose.setOnClickListener(this);
        bottomAdsText.setOnClickListener(this);
        photoAlbumClose.setOnClickListener(this);
        photoAlbumContainer.setOnClickListener(this);

        // The first call creates the controller and registers the upload, new picture, recommend
        // and ad containers.
        initHintController();
        updateSmartAlbumEntry();
        setupUploadStateTracking();
        // Deferred to idle time so the sync service connection does not compete with the first
        // layout pass.
        registerIdleSyncHandler();
        // The home's ad (AdEvent) and a closed smart-album card (IndexEvent) come on the bus, until
        // release().
        EventBus.getDefault().register(this);
    }

    /**
     * Empty by default; override to find or wire extra views in the subclass layout.
     */
    protected void onInitViews() {

    }

    private View momentProblemOption;
    private TextView problemOptionPercent;

    /**
     * Builds the sync client and queues an idle task on the calling thread's queue that connects
     * once and decides whether the header starts syncing itself.
     */
    private void registerIdleSyncHandler() {
        imageServiceClient = new SyncConnector((Activity) getContext());

        idleHandler = new MessageQueue.IdleHandler() {

            @Override
            public boolean queueIdle() {
                if (!AndroidUtils.isActivityDestroyed(getContext())) {
                    imageServiceClient.connect(new SyncConnector.ServiceListener() {

                        @Override
                        public void onConnected(final ISyncImage service) {
                            // The connection answers asynchronously, so the Activity may have been
                            // destroyed in the meantime.
                            if (!AndroidUtils.isActivityDestroyed(getContext()) && service != null) {
                                try {
                                    if (!service.isSyncing()) {
                                        // 待同步数量不多时才在前台开始同步
                                        if (service.getPendingCount() <= 100) {
                                            service.registerCallback(getSyncImageCallback());
                                            service.startSync();
                                        } else {
                                            // Too many pending images: the foreground start is
                                            // skipped and the flag hands control to pauseSync and
                                            // resumeSync.
                                            needSync = true;
                                        }
                                    }
                                } catch (RemoteException e) {
                                    ThrowableExtension.printStackTrace(e);
                                }
                            }
                        }
                    });
                }

                // Returning false removes the handler after its first run, so the connection is
                // attempted once per header.
                return false;
            }
        };
        Looper.myQueue().addIdleHandler(idleHandler);
    }

    /**
     * Returns the single callback stub shared by all connections; stop and setMaxSyncCount are
     * ignored and only upload reports are acted on.
     */
    private SyncCallbackStub getSyncImageCallback() {
        if (syncImageCallback == null) {
            syncImageCallback = new SyncCallbackStub(new SyncControl() {

                @Override
                public void stop() {
                    // do nothing
                }

                @Override
                public void setMaxSyncCount(int maxCount) {
                    // do nothing
                }

                @Override
                public void reportUploaded(final List<ImageId> ids, final int totalCount) {
                    // Nothing to show for a destroyed Activity, a zero total or an empty id list.
                    if (AndroidUtils.isActivityDestroyed(getContext())
                            || totalCount <= 0 || CollectionUtils.isEmpty(ids)) {
                        return;
                    }

                    // The media provider query runs on the callback's thread rather than the UI
                    // thread.
                    final List<StringLongPair> pairs = loadRecentImagePaths(ids);
                    if (AndroidUtils.isActivityDestroyed(getContext())
                            || CollectionUtils.isEmpty(ids)) {
                        return;
                    }

                    ((Activity) getContext()).runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    // Checked again at UI time because the home data or the
                                    // Activity may have changed since the report arrived.
                                    if (AndroidUtils.isActivityDestroyed(getContext())
                                            || !canShowNewPicture() || CollectionUtils.isEmpty(pairs)) {
                                        return;
                                    }
                                    // Listeners get the full path and time pairs; the thumbnail
                                    // row only needs the paths, held in each pair's name.
                                    EventBus.getDefault().post(new MomentListEvent(pairs));
                                    List<String> showPaths = new ArrayList<>(pairs.size());
                                    for (StringLongPair pair : pairs) {
                                        showPaths.add(pair.name);
                                    }
                                    showNewPictures(showPaths);
                                }
                            });
                }
            });
        }
        return syncImageCallback;
    }

    /**
     * Collects the media ids of uploaded images that have faces, up to the thumbnail count, and
     * reads their file path and time taken from the image provider.
     */
    private List<StringLongPair> loadRecentImagePaths(final List<ImageId> ids) {
        List<StringLongPair> result = new ArrayList<>(0);
        int maxCount = getMaxThumbCount();
        List<String> idString = new ArrayList<>(0);
        for (ImageId id : ids) {
            // Stops collecting once enough face images are found; ids without faces do not count
            // toward the cap.
            if (idString.size() >= maxCount) {
                break;
            }
            if (id.hasFace) {
                idString.add(Integer.toString(id.mediaId));
            }
        }
        if (!AndroidUtils.isActivityDestroyed(getContext()) && !CollectionUtils.isEmpty(idString)) {
            // Builds a comma list for the IN clause; for face ids 12 and 20 the selection becomes
            // "_id in (12,20)".
            StringBuilder builder = new StringBuilder();
            for (String mediaId : idString) {
                builder.append(mediaId).append(",");
            }
            // The non-empty check above guarantees at least one trailing comma to drop.
            builder.deleteCharAt(builder.length() - 1);
            Cursor cursor = getContext().getContentResolver().query(
                    ImageProviderConfig.ITEM_URI, new String[]{"_data", "datetaken"},
                    "_id in (" + builder.toString() + ")", null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(
                            cursor.getColumnIndex("_data"));
                    long date = cursor.getLong(cursor.getColumnIndex(
                            "datetaken")) / 1000;
                    result.add(new StringLongPair(path, date));
                }
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Thumbnails that fit beside the hint; on a 1080 px screen at density 3 this is (1080 - 252) /
     * 159 - 1 = 5 - 1 = 4, and a zero or negative result means no thumbnails.
     */
    private int getMaxThumbCount() {
        return (ScreenUtils.getScreenWidth() - AndroidUtils.dp2px(84)) / AndroidUtils.dp2px(53) - 1;
    }


    /**
     * Stops a running sync only when the header handed sync control over at idle time.
     */
    public void pauseSync() {
        if (needSync) {
            imageServiceClient.connect(new
                                               SyncConnector.ServiceListener() {

                                                   @Override
                                                   public void onConnected(ISyncImage service) {
                                                       if (!AndroidUtils.isActivityDestroyed(getContext()) && service != null) {
                                                           try {
                                                               if (service.isSyncing()) {
                                                                   service.stopSync();
                                                               }
                                                           } catch (RemoteException e) {
                                                               ThrowableExtension.printStackTrace(e);
                                                           }
                                                       }
                                                   }
                                               });
        }
    }

    /**
     * Reconnects only while the app is not in the foreground and needSync is set, registers the
     * shared callback and starts syncing if the service is idle.
     */
    public void resumeSync() {
        if (!ActivityHelper.isAppOnForeground(getContext()) && needSync) {
            imageServiceClient.connect(new
                                               SyncConnector.ServiceListener() {

                                                   @Override
                                                   public void onConnected(ISyncImage service) {
                                                       if (!AndroidUtils.isActivityDestroyed(getContext()) && service != null) {
                                                           try {
                                                               // Registered even when a sync is already running, so
                                                               // its reports still reach this header.
                                                               service.registerCallback(getSyncImageCallback());
                                                               if (!service.isSyncing()) {
                                                                   service.startSync();
                                                               }
                                                           } catch (RemoteException e) {
                                                               ThrowableExtension.printStackTrace(e);
                                                           }
                                                       }
                                                   }
                                               });
        }
    }

    /**
     * Undoes what construction set up: the idle handler, bus registration and service connection,
     * plus pending hint and sticker work.
     */
    public void release() {
        Looper.myQueue().removeIdleHandler(idleHandler);
        EventBus.getDefault().unregister(this);
        // The callback may still be null here if no sync was ever started from this header.
        imageServiceClient.submitTask(syncImageCallback);
        imageServiceClient.disconnect();
        if (hintController != null) {
            hintController.clear();
        }
        if (stickerPreviewHelper != null) {
            stickerPreviewHelper.cancelAll();
        }
    }

    /**
     * When true, the home request always asks for the bubble, skipping the once-per-week check.
     */
    public abstract boolean isLoadForced();

    /**
     * Called from the constructor, before subclass fields are initialized.
     */
    public abstract int getLayoutResId();

    /**
     * May return null; bindHomeResult then skips the invite button.
     */
    public abstract InviteButton getInviteButton();

    /**
     * Runs at init and on every tap of the entry, so a change to the feature switch shows up at
     * the next tap.
     */
    public void updateSmartAlbumEntry() {
        if (FeatureSwitch.isSmartAlbumEnabled()) {
            smartAlbumEntry.setText(babyStage == 2 ? R.string.smart_album_pregnant : R.string.smart_album);
            smartAlbumEntry.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
                    R.drawable.social_ic_funflat_picture, 0, 0);
            newTagIcon.setVisibility(VISIBLE);
        } else {
            smartAlbumEntry.setText(R.string.video_album);
            smartAlbumEntry.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
                    R.drawable.social_ic_funflat_index_note, 0, 0);
            newTagIcon.setVisibility(GONE);
        }
    }

    /**
     * Type codes 2, 4 and 8 match the uploading, failed and paused states of updateUploadState;
     * other codes are not tracked.
     */
    private void setupUploadStateTracking() {
        TimeUploadStateView.UploadStatePageTagHelper pageTagHelper = new
                TimeUploadStateView.UploadStatePageTagHelper() {
                    @Override
                    public void onUploadStateClick(int type) {
                        if (type == 2) {
                            trackEvent("首页-上传中点击");
                        } else if (type == 4) {
                            trackEvent("首页-上传失败点击");
                        } else if (type == 8) {
                            trackEvent("首页-上传暂停点击");
                        }
                    }
                };
        uploadStateView.setUploadStatePageTagHelper(pageTagHelper);
    }

    /**
     * The first call creates the controller; each later call, made after a successful load, only
     * hides the new picture hint when the current baby may not show it.
     */
    private void initHintController() {
        if (hintController != null) {
            if (!canShowNewPicture()) {
                hintController.hideView(newPictureContainer);
            }
        } else {
            hintController = new HomeHintController();
            hintController.addView(uploadStateView);
            hintController.addView(newPictureContainer);
            hintController.addView(photoAlbumContainer);
            hintController.addView(adsContainer);
        }
    }

    /**
     * Sends one TimeHomeExtraRequest for the current baby; with forceRefresh the first request is
     * marked cacheOnly and both success and error chain a second call with forceRefresh false.
     */
    public void loadHomeData(final boolean forceRefresh, final ResultCallback<TimeHomeResult>
            callback) {
        Baby baby = BabyManager.getInstance().getCurrentBaby();
        babyStage = baby.isBorn ? 1 : 2;
        babyId = baby.id;
        // Visibility and baby state are refreshed only when a new request is actually started.
        if (homeRequest == null || homeRequest.isFinished()) {
            if (babyStage == 2) {
                heightWeightView.setVisibility(GONE);
            } else {
                heightWeightView.setVisibility(VISIBLE);
            }
            homeRequest = new TimeHomeExtraRequest();
            if (forceRefresh) {
                homeRequest.cacheOnly();
            }
            homeRequest.setBid(babyId);
            String region = PreferenceUtils.getString(AndroidUtils.getAppContext(), "time_home_region");
            homeRequest.setRegion(region);
            if (isLoadForced()) {
                homeRequest.setNeedBubble(true);
            } else {
                // 若同一周已弹过，则不再接收
                boolean sameWeek = isSameWeek(
                        PreferenceUtils.getLongOrDefault(AndroidUtils.getAppContext(),
                                "last_show_bubble_time_" + BabyManager.getInstance().getCurrentBaby().id, 0L),
                        System.currentTimeMillis());
                homeRequest.setNeedBubble(sameWeek ? false : true);
            }
            homeRequest.setCallback(new ResultCallback<TimeHomeResult>() {
                @Override
                public void onSuccess(TimeHomeResult result) {
                    if (!AndroidUtils.isActivityDestroyed(getContext())) {
                        // The caller's callback gets every result, including null and failed ones,
                        // before this class inspects it.
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                        if (result == null || !result.isSuccess()) {
                            if (result == null) {
                                return;
                            }
                            // Operation code 6000 reloads the baby list, 6001 opens BreedActivity
                            // with back press disabled, and any other failure shows the server
                            // message.
                            if (result.mOperationCode == 6000) {
                                BabyManager.getInstance().reloadBabies();
                            } else if (result.mOperationCode == 6001) {
                                Intent intent = new Intent(getContext(), BreedActivity.class);
                                intent.putExtra("can_back_press", false);
                                getContext().startActivity(intent);
                            } else {
                                ToastUtils.showShortToast(result.mMessage);
                            }
                            return;
                        }

                        // Stored first because initHintController and bindHomeResult both read
                        // homeResult.
                        homeResult = result;
                        initHintController();
                        bindHomeResult();
                        if (forceRefresh) {
                            loadHomeData(false, callback);
                        }
                    }
                }

                @Override
                public void onFinish() {

                }

                @Override
                public void onError(Exception e) {
                    if (callback != null) {
                        callback.onError(e);
                    }
                    // A failed forced request still chains the second, non-forced load.
                    if (forceRefresh) {
                        loadHomeData(false, callback);
                    }
                }
            });

            // The request is only sent when the context is a BaseActivity.
            if (getContext() instanceof BaseActivity) {
                ((BaseActivity) getContext()).addRequestToQueue(homeRequest);
            }
        }
    }

    /**
     * Protected so subclasses can extend the binding; the new picture hint is restored whenever
     * the result lacks the can_show_index_new_pic permission.
     */
    protected void bindHomeResult() {
        if (homeResult == null || homeResult.mBabyInfo == null || homeResult.mBabyInfo.permissionIds
                == null ||
                !homeResult.mBabyInfo.permissionIds.contains("can_show_index_new_pic")) {
            hintController.restoreView(newPictureContainer);
        }

        // 首页配置
        if (homeResult != null) {
            // With smart album enabled the entry keeps the look set by updateSmartAlbumEntry;
            // otherwise the server flag decides whether it is shown.
            if (!FeatureSwitch.isSmartAlbumEnabled()) {
                if (homeResult.mIsOpenAlbum) {
                    smartAlbumEntry.setVisibility(VISIBLE);
                    smartAlbumEntry.setOnClickListener(this);
                } else {
                    smartAlbumEntry.setVisibility(GONE);
                }
            }
            refreshPhotoAlbumRecommend();
            // 邀请按钮
            if (getInviteButton() != null) {
                InviteButton.InviteButtonData data = null;
                if (homeResult != null && homeResult.mBabyInfo != null) {
                    data = homeResult.mBabyInfo.inviteButton;
                }
                getInviteButton().setData(data);
            }
        }
    }

    public void hideNewPictureHint() {
        hintController.restoreView(newPictureContainer);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AdEvent event) {
        if (event.position == 8) {
            if (CollectionUtils.isEmpty(event.items)) {
                bottomAd = null;
                hintController.restoreView(adsContainer);
            } else {
                bottomAd = event.items.get(0);
                if (!TextUtils.equals(PreferenceUtils.getString(getContext(), "time_record_last_ads_content"), bottomAd.title)) {
                    hintController.showView(adsContainer);
                    bottomAdsText.setText(bottomAd.title);
                } else {
                    hintController.restoreView(adsContainer);
                }
            }
        }
    }

    /**
     * Prepends a rounded thumbnail per path, newest first, capped so the row never grows past
     * maxCount plus one child, then shows the hint.
     */
    private void showNewPictures(final List<String> paths) {
        if (getContext() == null) {
            return;
        }

        // This checks the server permission list, while the UI-thread caller already checked the
        // baby flag, so both must allow it.
        boolean canShow = homeResult != null && homeResult.mBabyInfo != null
                && homeResult.mBabyInfo.permissionIds != null
                && homeResult.mBabyInfo.permissionIds.contains("can_show_index_new_pic");
        if (!canShow) {
            // 恢复
            hintController.restoreView(newPictureContainer);
            return;
        }

        int thumbSize = AndroidUtils.dp2px(48);
        int maxCount = getMaxThumbCount();
        LinearLayout.LayoutParams iconParams = new LinearLayout
                .LayoutParams(thumbSize + AndroidUtils.dp2px(5), thumbSize);
        for (int i = 0; i < paths.size() && i < maxCount; i++) {
            RoundedImageView thumbView = new RoundedImageView(getContext());
            thumbView.setCornerRadius(3);
            thumbView.setScaleType(ImageView.ScaleType.FIT_XY);
            thumbView.setPadding(0, 0, AndroidUtils.dp2px(5), 0);
            // With maxCount 4 and five children, the child at index 3 is removed, the last child
            // stays in place, and the insert at index 0 brings the count back to five.
            if (newPictureContent.getChildCount() >= maxCount + 1) {
                // 需要移除一个
                newPictureContent.removeViewAt(newPictureContent.getChildCount() - 2);
            }
            newPictureContent.addView(thumbView, 0, iconParams);
            // Caches are skipped so each thumbnail is decoded from the local file at its own size.
            ImageLoader.with(getContext())
                    .load("file://" + paths.get(i))
                    .resize(thumbSize, thumbSize)
                    .skipDiskCache().skipMemoryCache().dontAnimate().into(thumbView);
        }
        newPictureHint.setText(babyStage == 2 ? R.string.new_pic_has_pregnant_pic : R.string.new_pic_has_baby_pic);
        hintController.showView(newPictureContainer);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSmartAlbumItemClose(IndexEvent event) {
        if (homeResult != null && !CollectionUtils.isEmpty(homeResult.mFeedRecommends)) {
            Iterator<TimeHomeResult.FeedRecommend> iterator = homeResult.mFeedRecommends.iterator();
            while (iterator.hasNext()) {
                TimeHomeResult.FeedRecommend rec = iterator.next();
                if (rec.smartId == event.position) {
                    iterator.remove();
                    refreshPhotoAlbumRecommend();
                    return;
                }
            }
        }
    }

    /**
     * Shows the first remaining recommend or hides the card; each caller reaches this only after
     * homeResult has been set.
     */
    private void refreshPhotoAlbumRecommend() {
        if (!CollectionUtils.isEmpty(homeResult.mFeedRecommends)) {
            bindRecommend(homeResult.mFeedRecommends.get(0));
        } else {
            hintController.restoreView(photoAlbumContainer);
        }
    }

    private void hidePhotoAlbumRecommend() {
        hintController.restoreView(photoAlbumContainer);
    }

    /**
     * Fills the shared card fields, switches to the view for the type and loads its content: types
     * 1 to 4 use the single icon, 5 a puzzle and 6 a sticker preview.
     */
    private void bindRecommend(final TimeHomeResult.FeedRecommend recommend) {
        currentRecommend = recommend;
        // The tag lets code holding the title view recover the bound recommend.
        recommendTitle.setTag(recommend);
        recommendTitle.setText(recommend.desc);
        photoAlbumHint.setText(recommend.targetDesc);
        ViewHelper.setTextOrHide(photoAlbumUserDesc, recommend.detailDesc);
        if (CollectionUtils.isEmpty(recommend.userAvatars)) {
            avatarsView.setVisibility(GONE);
        } else {
            avatarsView.setVisibility(VISIBLE);
            avatarsView.setAvatars(recommend.userAvatars);
        }

        switchRecommendView(recommend.type);

        switch (recommend.type) {
            case 1:
            case 2:
            case 3:
            case 4:
                ImageLoader.with(getContext())
                        .load(recommend.img)
                        .centerCrop().dontAnimate().into(photoAlbumIcon);
                break;
            case 5:
                bindPuzzle(recommend.imgs, recommend.templateInfo);
                break;
            // A sticker needs an image, a source URL and face data; without them the sticker view
            // is shown empty.
            case 6:
                if (!CollectionUtils.isEmpty(recommend.imgs)
                        && !TextUtils.isEmpty(recommend.sourceUrl)
                        && !CollectionUtils.isEmpty(recommend.faceInfo)) {
                    bindStickerPreview(recommend.imgs.get(0),
                            recommend.sourceUrl, recommend.faceInfo);
                }
                break;
        }
        // The card is shown even for an unknown type, whose views switchRecommendView has all
        // hidden.
        hintController.showView(photoAlbumContainer);
    }

    /**
     * Renders the sticker asynchronously and loads the resulting file into the sticker image if
     * the Activity is still alive; start and empty results are ignored.
     */
    private void bindStickerPreview(String imgUrl, String sourceUrl,
                                    List<PicTemplateItem.FaceInfo> faceInfos) {
        if (stickerPreviewHelper == null) {
            stickerPreviewHelper = new SmartAlbumTaskRunner();
        }
        stickerPreviewHelper.loadAlbumAsync(getContext(), imgUrl, sourceUrl, faceInfos,
                new SmartAlbumTaskRunner.LoadCallback() {
                    @Override
                    public void onEmpty() {
                        // nothing to do
                    }

                    @Override
                    public void onStart() {
                        // nothing to do
                    }

                    @Override
                    public void onResult(final String filePath) {
                        if (AndroidUtils.isActivityDestroyed(getContext())) {
                            return;
                        }
                        if (stickerImage != null) {
                            ImageLoader.with(getContext())
                                    .load("file://" + filePath).fitCenter()
                                    .dontAnimate().into(stickerImage);
                        }
                    }
                });
    }

    /**
     * 根据当前类型切换推荐的View，因为拼图和Sticker需要膨胀才可用。
     */
    private void switchRecommendView(int type) {
        // Unknown types leave targetView null, so every content view ends up hidden.
        View targetView = null;
        switch (type) {
            case 1:
            case 2:
            case 3:
            case 4:
                targetView = photoAlbumIcon;
                break;
            case 5:
                targetView = inflatePuzzleView();
                break;
            case 6:
                targetView = inflateStickerView();
                break;
        }
        if (targetView != null) {
            targetView.setVisibility(VISIBLE);
        }
        if (photoAlbumIcon != targetView) {
            photoAlbumIcon.setVisibility(GONE);
        }
        // puzzleView is assigned together with puzzleContainer, so it is non-null here; its pieces
        // are cleared when the card leaves puzzle mode.
        if (puzzleContainer != null && puzzleContainer != targetView) {
            puzzleContainer.setVisibility(GONE);
            puzzleView.clearPieces(); // 清除
        }
        if (stickerContainer != null && stickerContainer != targetView) {
            stickerContainer.setVisibility(GONE);
        }
    }

    private View inflatePuzzleView() {
        // A ViewStub leaves the hierarchy once inflated, so later calls skip inflation and return
        // the cached container.
        if (puzzleStub.getParent() != null) {
            puzzleContainer = puzzleStub.inflate();
            puzzleView = (PuzzleView) puzzleContainer.findViewById(R.id.puzzle);
            puzzleImage = (ImageView) puzzleContainer.findViewById(R.id.iv_puzzle_img);
        }
        return puzzleContainer;
    }

    private View inflateStickerView() {
        if (stickerStub.getParent() != null) {
            stickerContainer = stickerStub.inflate();
            stickerImage = (ImageView) stickerContainer.findViewById(R.id.iv_sticker_view);
        }
        return stickerContainer;
    }

    /**
     * Puzzle content is bound only when the image count equals the template's piece count and a
     * background URL is set; otherwise the container stays visible but empty.
     */
    private void bindPuzzle(List<String> imgUrls, PuzzleTemplate template) {
        if (CollectionUtils.isEmpty(imgUrls) || template == null
                || template.pieces == null
                || imgUrls.size() != template.pieces.size()
                || TextUtils.isEmpty(template.backgroundImageUrl)) {
            return;
        }
        applyPuzzleTemplate(template, imgUrls);
    }

    private void applyPuzzleTemplate(PuzzleTemplate template, List<String> images) {
        // All three views get the same fixed 69 x 90 dp size, and touch is turned off so the
        // preview is display only.
        int width = ScreenUtils.dpToPx(69);
        int height = ScreenUtils.dpToPx(90);
        puzzleContainer.getLayoutParams().width = width;
        puzzleContainer.getLayoutParams().height = height;
        puzzleView.getLayoutParams().width = width;
        puzzleView.getLayoutParams().height = height;
        puzzleImage.getLayoutParams().width = width;
        puzzleImage.getLayoutParams().height = height;
        ImageLoader.with(getContext()).load(template.backgroundImageUrl).centerCrop().into(puzzleImage);
        puzzleView.setTouchable(false);
        puzzleView.applyTemplate(template);
        puzzleView.setImageUrls(images);
    }

    /**
     * Normalizes the action, reports it to the server, drops the current recommend from the list
     * and updates the card.
     */
    private void reportRecommendAction(int action) {
        if (currentRecommend != null) {
            // 仅限特殊推荐才能进行删除，其他单图推荐统一为已处理
            if (currentRecommend.isSpecialType() && action == 1) {
                action = 2;
            } else {
                action = 1;
            }

            SmartItemDeleteRequest request = new SmartItemDeleteRequest();
            request.setSmartId(currentRecommend.smartId)
                    .setType(1)
                    .setBid(BabyManager.getInstance().getCurrentBaby().id)
                    .setRecommendType(currentRecommend.type)
                    .setAction(action)
                    .setCallback(new ResultCallback<PictureRecommendsResult>() {
                        @Override
                        public void onSuccess(PictureRecommendsResult result) {
                            // nothing to do
                        }

                        @Override
                        public void onError(Exception e) {
                            // nothing to do
                        }

                        @Override
                        public void onFinish() {

                        }
                    });
            if (getContext() instanceof BaseActivity) {
                ((BaseActivity) getContext()).addRequestToQueue(request);
            }
            if (homeResult != null && !CollectionUtils.isEmpty(homeResult.mFeedRecommends)) {
                homeResult.mFeedRecommends.remove(currentRecommend);
            }
            // Action 1 hides the card; action 2 moves on to the next recommend, if any.
            if (action == 1) {
                hidePhotoAlbumRecommend();
            } else {
                refreshPhotoAlbumRecommend();
            }
        }
    }

    /**
     * Requires loaded home data and the can_show_index_new_pic flag on the current baby.
     */
    private boolean canShowNewPicture() {
        return homeResult != null
                && BabyManager.getInstance().getCurrentBaby().hasFlag("can_show_index_new_pic");
    }

    private boolean isSameWeek(long time1, long time2) {
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTimeInMillis(time1);
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(time2);
        // Weeks are compared by WEEK_OF_YEAR from the default Calendar for times less than eight
        // days apart, so week boundaries follow the device locale's first day of week.
        return Math.abs(time1 - time2) < 8L * 24 * 60 * 60 * 1000 &&
                calendar1.get(Calendar.WEEK_OF_YEAR) == calendar2.get(Calendar.WEEK_OF_YEAR);
    }

    protected void trackEvent(String event) {
        trackEvent(event, null);
    }

    /**
     * When a router is set it is put into args, creating the map if null; a caller's map is
     * modified in place.
     */
    protected void trackEvent(String event, Map<String, Object> args) {
        if (!TextUtils.isEmpty(router)) {
            if (args == null) {
                args = new HashMap<>();
            }
            args.put("router", router);
        }
        AnalyseManager.getInstance().onEventWithPage(getContext(), event, args);
    }


    /**
     * State 1 means done and hides the view; states 2, 4 and 8 show uploading, failed and paused;
     * any other state shows the view unchanged.
     */
    public void updateUploadState(int currentState, float uploadPercent, int failCount, int finishedCount, int
            totalCount) {
        if (currentState == 1) {
            //上传已经完成
            uploadStateView.resetState();
            hintController.restoreView(uploadStateView);
        } else {
            hintController.showView(uploadStateView);
            if (currentState == 2) {
                uploadStateView.showUploadingState(uploadPercent, finishedCount, totalCount);
            } else if (currentState == 4) {
                uploadStateView.showFailState(failCount);
            } else if (currentState == 8) {
                uploadStateView.showPausedState();
            }
        }
    }

    public void setOnNewPictureClickListener(OnClickListener l) {
        this.newPictureClickListener = l;
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.tv_header_smart_album) {
            // Refreshed first so the entry's look matches the switch used for the branch below.
            updateSmartAlbumEntry();
            if (FeatureSwitch.isSmartAlbumEnabled()) {
                trackEvent("首页-智能玩图");
                Intent intent = new Intent(getContext(), SmartAlbumCenterActivity.class);
                getContext().startActivity(intent);
            } else {
                trackEvent("首页-影集");
                // This path uses homeResult, so it does nothing until home data has been loaded.
                if (homeResult != null) {
                    UrlRouter.openUrl(homeResult.mAlbumUrl, getContext());
                }
            }
        } else if (vId == R.id.ll_new_picture_container) {
            trackEvent("首页-新照片检测点击");
            hintController.restoreView(newPictureContainer);
            if (this.newPictureClickListener != null) {
                this.newPictureClickListener.onClick(v);
            }
        } else if (vId == R.id.iv_time_record_close_bottom_ads) {
            // The saved title keeps onEventMainThread from showing the same ad again.
            hintController.restoreView(adsContainer);
            if (bottomAd != null) {
                PreferenceUtils.putString(getContext(), "time_record_last_ads_content", bottomAd.title);
            }
            trackEvent("首页-广告关闭点击");
        } else if (vId == R.id.iv_close_new_picture) {
            hintController.restoreView(newPictureContainer);
            trackEvent("首页-新照片检测关闭点击");
        } else if (vId == R.id.tv_time_record_bottom_ads) {
            trackEvent("首页-广告点击");
            AdActionHelper.handleAdClick(bottomAd, getContext());
        } else if (vId == R.id.fl_smart_album_img) {
            // Target types map 1 and 2 to 3, 5 to 1, 6 to 2 and 7 to 4; other types send no target
            // type.
            if (currentRecommend != null) {
                Map<String, Object> args = new HashMap<>();
                if (currentRecommend.type == 1
                        || currentRecommend.type == 2) {
                    args.put("target_type", 3);
                } else if (currentRecommend.type == 5) {
                    args.put("target_type", 1);
                } else if (currentRecommend.type == 6) {
                    args.put("target_type", 2);
                } else if (currentRecommend.type == 7) {
                    args.put("target_type", 4);
                }
                trackEvent("智能玩图页智能推荐图片点击", args);
                // Reported before the URL opens; per reportRecommendAction this becomes action 1
                // and hides the card.
                reportRecommendAction(2);
                UrlRouter.openUrl(currentRecommend.targetUrl, getContext());
            }
        } else if (vId == R.id.ll_photo_album_container) {
            if (currentRecommend != null) {
                if (currentRecommend.type == 1
                        || currentRecommend.type == 2) {
                    trackEvent("首页-影集推荐点击");
                } else if (currentRecommend.type == 3) {
                    trackEvent("首页-即将祝福提示点击");
                } else if (currentRecommend.type == 4) {
                    trackEvent("首页-当日祝福提示点击");
                } else if (currentRecommend.type == 5) {
                    trackEvent("首页智能拼图推荐按钮点击");
                } else if (currentRecommend.type == 6) {
                    trackEvent("首页智能贴纸推荐按钮点击");
                }
                reportRecommendAction(2);
                UrlRouter.openUrl(currentRecommend.targetUrl, getContext());
            }
        } else if (vId == R.id.iv_photo_album_close) {
            if (currentRecommend != null) {
                if (currentRecommend.type == 1
                        || currentRecommend.type == 2) {
                    trackEvent("首页-影集推荐关闭点击");
                }
                // A close on a special type advances to the next recommend, while other types hide
                // the card.
                reportRecommendAction(1);
            }
        } else if (vId == R.id.tv_header_first) {
            if (babyStage == 1) {
                trackEvent("首页-第一次按钮点击");
            } else {
                trackEvent("孕期-第一次入口点击");
            }
            getContext().startActivity(new Intent(getContext(), MomentFirstEventActivity.class));
        } else if (vId == R.id.tv_height_and_weight) {
            trackEvent("首页-身高体重");
            getContext().startActivity(new Intent(getContext(), GrowthActivity.class));
        } else if (vId == R.id.tv_header_album) {
            trackEvent("首页-相册按钮点击");
            getContext().startActivity(new Intent(getContext(), TimeAlbumHomeActivity.class));
        }
    }

    /**
     * The value becomes the router argument on every later trackEvent call.
     */
    public void setTarget(String target) {
        this.router = target;
    }
}
