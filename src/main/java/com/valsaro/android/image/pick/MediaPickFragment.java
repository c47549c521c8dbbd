/*
 * Lets the user pick images or videos from the device media store, singly or several at once, and
 * hands the choice back to the hosting activity as a result intent before finishing it. Cursor
 * loaders feed three consumers by id: the media grid, the album list shown in a bottom sheet, and
 * per-album cover previews that BucketAdapter requests through loadBucketPreview. Selection
 * changes arrive as EventBus events, which update selectedPaths and the confirm button. With face
 * detection on, a bound sync service reports progress through a callback that drives the face
 * filter banner. When showUploadTag is set, visible items get md5-based upload tags checked over
 * the network, and these tags are passed to the service in onPause.
 */
package com.valsaro.android.image.pick;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.valsaro.android.action.ActionSender;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.adapter.BaseRecyclerAdapter;
import com.valsaro.android.base.fragment.BaseFragment;
import com.valsaro.android.image.R;
import com.valsaro.android.image.pick.request.ImageMd5Info;
import com.valsaro.android.image.pick.request.ImageTagResult;
import com.valsaro.android.image.pick.request.UploadCheckRequest;
import com.valsaro.android.image.service.SyncCallbackStub;
import com.valsaro.android.image.service.SyncConnector;
import com.valsaro.android.image.service.SyncControl;
import com.valsaro.android.image.service.aidl.ImageId;
import com.valsaro.android.image.service.aidl.ImageTag;
import com.valsaro.android.image.service.aidl.ISyncImage;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.NetworkUtils;
import com.valsaro.android.utils.PreferenceUtils;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.widget.AdapterDividerItemDecoration;
import com.valsaro.minebex.imageloader.ImageLoader;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 图片、视频选择页面
 * 支持单选和多选(通过 EventBus 事件回调选择的文件路径)
 */
@AnalysePage(pageName = "图片视频选择页面",trackView = true)
public class MediaPickFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

    /**
     * Filled by the loader with id 2147483546. It gets pickType when created and again whenever
     * the face filter checkbox is toggled.
     */
    private BucketAdapter bucketAdapter;
    private MediaPickAdapter photoAdapter;
    /**
     * Maps a preview loader id to the album row waiting for its cover and count. An entry is
     * removed when that load finishes or resets. The whole map is cleared when the face filter
     * changes or the view is destroyed, so rows from an older query are not filled.
     */
    private HashMap<Integer, BucketAdapter.BucketViewHolder> pendingBucketCallbacks = new HashMap<>();
    private RecyclerView recyclerView;
    private RecyclerView bucketRecyclerView;
    private BottomSheetLayout bottomSheet;
    private ImageView backView;
    private TextView titleText;
    private TextView okText;
    private String bucketId = null;
    /**
     * Paths chosen in this session, in the order they were picked. onCreate restores it from
     * "mCurrentSelect" before onCreateView hands it to MediaPickAdapter, so the adapter receives
     * the restored list and not an empty one.
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();
    private int alreadySelectedCount = 0; //已传的照片数目，多选的时候只能传（maxSelectCount-alreadySelectedCount）张照片
    private int maxSelectCount = 0;//支持传照片的最大数目
    //多选模式
    private boolean multiSelect = false;
    //UI样式
    private int uiMode;
    /**
     * Read only for non-video pick types. It decides whether the sync service is connected and
     * whether pickType is overridden in onCreate.
     */
    private boolean detectFace = false;
    //媒体类型，2 表示人脸图片
    private int pickType = 1;
    private int timeSort;//排序方式
    private boolean useCamera;//是否可以使用拍照功能
    private boolean showUploadTag;
    /**
     * Created only when detectFace is set. aidlService is assigned once the connection reports a
     * non-null service, and faceDetectService is built lazily on first use.
     */
    private SyncConnector imageService;
    private ISyncImage aidlService;
    private SyncCallbackStub faceDetectService;
    private View faceFilterLayout;
    private View detectResultLayout;
    private View faceDetectingView;
    private ProgressBar faceDetectProgress;
    private View faceFilterCheck;
    private TextView detectResultText;
    private TextView faceDetectingText;
    private TextView checkHintText;
    private String bucketName;
    /**
     * Stores the checkbox state each time the user toggles it.
     */
    private final String faceFilterKey = "face_filter_on";
    /**
     * Counts how many fragment instances have shown detection progress, up to animationTimeLimit.
     * Once the count reaches the limit, reportUploaded shows the result at once and skips the five
     * second animation.
     */
    private final String animationTimeKey = "show_face_detect_animation_time";
    private final int animationTimeLimit = 2;
    /**
     * Makes updateDetectProgress bump the stored animation counter at most once per fragment
     * instance.
     */
    private boolean animationPlayed;
    private ObjectAnimator faceAnimator;
    /**
     * True until the check hint has been shown once. After that, showDetectResult keeps the hint
     * hidden.
     */
    private final String faceCheckHintKey = "show_face_check_hint";
    //是否是第一次加载数据
    private boolean firstLoad = true;
    /**
     * The md5 task for the current visible items. Starting a new one cancels the previous one, so
     * at most one result is acted on.
     */
    private AsyncTask<List<MediaModel>, Void, List<MediaModel>> tagTask;
    /**
     * Gives the initial checkbox state and, when detectFace is set, the pickType chosen in
     * onCreate (2 when true, 0 when false).
     */
    boolean faceCheckDefault = false;
    /**
     * The latest upload-check request. isTagging treats it as busy until it reports finished.
     */
    private UploadCheckRequest tagRequest;
    
    
    //true表示点击图片时走本地人脸检测
    private boolean localFaceCheck = false;

    /**
     * Copies extras into a new bundle so the caller's bundle is not changed. With null extras only
     * localFaceCheck=false is stored. "analyse_target" is always written last, so it replaces any
     * value passed in extras.
     */
    public static MediaPickFragment newInstance(Bundle extras) {
        MediaPickFragment fragment = new MediaPickFragment();
        Bundle args = new Bundle();
    	if(extras == null)
    		args.putBoolean("com.valsaro.android.localFaceCheck", false);
    	else
    		args.putAll(extras);
    	args.putString("analyse_target", "yb/base/pick");
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads every option from the arguments. alreadySelectedCount and maxSelectCount stay 0
        // unless multiSelect is set, and neither is consulted outside multi-select mode.
        localFaceCheck = getArguments().getBoolean("com.valsaro.android.localFaceCheck", false);
        multiSelect = getArguments().getBoolean("com.valsaro.android.multiSelect", false);
        if (multiSelect) {
            alreadySelectedCount = getArguments().getInt("com.valsaro.android.hasSelect", 0);
            maxSelectCount = getArguments().getInt("com.valsaro.android.maxCount", 0);
        }
        uiMode = getArguments().getInt("com.valsaro.android.uimode", 0);
        timeSort = getArguments().getInt("com.valsaro.android.timeSort", 0);
        pickType = getArguments().getInt("com.valsaro.android.pick_type", 0);
        useCamera = getArguments().getBoolean("com.valsaro.android.useCamera", true);
        showUploadTag = getArguments().getBoolean("com.valsaro.android.showUploadTag", false);

        // Only a recreated fragment has this state. A null list is replaced so that later code can
        // always call methods on selectedPaths.
        if (savedInstanceState != null) {
            selectedPaths = savedInstanceState.getStringArrayList("mCurrentSelect");
            if (selectedPaths == null) {
                selectedPaths = new ArrayList<>();
            }
        }

        // Video and image pickers keep separate preference keys, so each remembers its own last
        // album. A missing value leaves bucketId empty, which later means all media.
        if (MediaQueryHelper.isVideoType(pickType)) {
            bucketId = PreferenceUtils.getString(getActivity(), "video_bucket_id");
            bucketName = PreferenceUtils.getString(getActivity(), "video_bucket_name");
        } else {
            bucketId = PreferenceUtils.getString(getActivity(), "bucket_id");
            bucketName = PreferenceUtils.getString(getActivity(), "bucket_name");
            detectFace = getArguments().getBoolean("com.valsaro.android.detectFace", false);
            // When detectFace is set, this replaces the pick_type argument read above.
            if (detectFace) {
                pickType = faceCheckDefault ? 2 : 0;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the toolbar, the face filter banner, the grid and the album sheet. No loader
        // starts here; MediaPickPermissions starts loading once storage access is granted.
        View view = inflater.inflate(R.layout.image_fragment_pick_photo, container, false);

        titleText = (TextView) view.findViewById(R.id.toolbar_title);
        titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.image_ic_indicator, 0);
        titleText.setCompoundDrawablePadding(AndroidUtils.dp2px(6.0F));
        if (!TextUtils.isEmpty(bucketName)) {
            titleText.setText(bucketName);
        } else {
            // Without a remembered album the title names the whole library, for videos or images
            // according to pickType.
            titleText.setText(MediaQueryHelper.isVideoType(pickType) ? "全部视频" : "全部图片");
        }
        titleText.setOnClickListener(this);

        backView = (ImageView) view.findViewById(R.id.iv_back);
        backView.setOnClickListener(this);
        // Only the short-video flow swaps the back arrow for a close icon; the click still goes
        // through onBackPressed.
        if(getArguments().getBoolean("com.valsaro.android.shortvideo_pick")) {
        	backView.setImageResource(R.drawable.social_ic_funliner_close1);
        }

        okText = (TextView) view.findViewById(R.id.tv_ok);
        okText.setOnClickListener(this);

        // In video mode a tap on an item returns at once, so the confirm button is not needed.
        if (MediaQueryHelper.isVideoType(pickType)) {
            okText.setVisibility(View.GONE);
        }
        // This has an effect only in multi-select mode. In single mode the button keeps its layout
        // text and enabled state.
        updateConfirmButton();

        // 人脸识别
        initFaceFilter(view, faceCheckDefault);
        if (detectFace) {
            initFaceService();
        }

        // Balanced by the unregister call in onDestroyView. Both event handlers touch views that
        // exist only between these two calls.
        EventBus.getDefault().register(this);

        initRecyclerView(view);
        initBucketSheet(view);

        // Loading starts only through this call. Once storage permission is granted, it reaches
        // reloadMedia.
        MediaPickPermissions.showWithStoragePermission(this);

        return view;
    }

    /**
     * Finds the banner views and wires the checkbox. Clicking it stores the new state, switches to
     * face images when checked, and requeries both the grid and the album list.
     */
    private void initFaceFilter(View view, final boolean initiallySelected) {
        faceFilterLayout = view.findViewById(R.id.fl_face_filter);
        faceDetectingView = faceFilterLayout.findViewById(R.id.fl_face_detecting);
        faceDetectingText = (TextView) faceFilterLayout.findViewById(R.id.tv_face_detecting);
        faceDetectProgress = (ProgressBar) faceFilterLayout.findViewById(R.id.pb_face_detect_progress);
        detectResultLayout = faceFilterLayout.findViewById(R.id.ll_face_detect_result);
        detectResultText = (TextView) faceFilterLayout.findViewById(R.id.tv_face_detect_result);
        checkHintText = (TextView) faceFilterLayout.findViewById(R.id.tv_face_detect_check_hint);
        faceFilterCheck = faceFilterLayout.findViewById(R.id.fl_face_filter_check);
        faceFilterCheck.setSelected(initiallySelected);
        faceFilterCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	analyse("人脸识别开关");
                v.setSelected(!v.isSelected());
                boolean faceChecked = v.isSelected();
                if (faceChecked){
                    checkHintText.setVisibility(View.GONE);
                }
                PreferenceUtils.putBoolean(getActivity(), faceFilterKey, faceChecked);
                if (faceChecked) {
                    pickType = 2;
                }
                // Album rows waiting for previews under the old filter are dropped. Restarting
                // both loaders makes onCreateLoader read the new checkbox state and add or drop
                // the is_face=1 condition.
                pendingBucketCallbacks.clear();
                bucketAdapter.setMediaType(pickType);
                getLoaderManager().restartLoader(2147483547, null, MediaPickFragment.this);
                getLoaderManager().restartLoader(2147483546, null, MediaPickFragment.this);
            }
        });
    }

    /**
     * Connects to the sync service. If the service is already syncing, only the callback is
     * registered. Otherwise sync is started only when fewer than 100 items are pending; with more,
     * no callback is registered and the banner never appears. A RemoteException is logged and
     * otherwise ignored.
     */
    private void initFaceService() {
        imageService = new SyncConnector(getActivity());
        imageService.connect(new SyncConnector.ServiceListener() {
            @Override
            public void onConnected(ISyncImage syncImage) {
                if (syncImage != null) {
                    aidlService = syncImage;
                    try {
                        if (syncImage.isSyncing()) {
                            syncImage.registerCallback(getFaceDetectService());
                        } else if (syncImage.getPendingCount() < 100) {
                            syncImage.registerCallback(getFaceDetectService());
                            syncImage.startSync();
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Built once and reused, so registerCallback and the later submitTask in onDestroyView get the
     * same object. Every callback below touches views, so it is posted to the UI thread and
     * skipped once the activity is destroyed.
     */
    private SyncCallbackStub getFaceDetectService() {
        if (faceDetectService == null) {
            faceDetectService = new SyncCallbackStub(new SyncControl() {
                @Override
                public void stop() {
                    if (!AndroidUtils.isActivityDestroyed(getActivity())) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showDetectingLayout();
                            }
                        });
                    }
                }

                @Override
                public void setMaxSyncCount(final int count) {
                    if (!AndroidUtils.isActivityDestroyed(getActivity())) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateDetectProgress(count);
                            }
                        });
                    }
                }

                @Override
                public void reportUploaded(final List<ImageId> imageIds, final int count) {
                    if (!AndroidUtils.isActivityDestroyed(getActivity())) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!CollectionUtils.isEmpty(imageIds)) {
                                    showDetectResult(count);
                                } else if (count > 0) {
                                    // Example: with the stored counter at 2 and the limit at 2,
                                    // the result appears immediately. With the counter at 1, the
                                    // animation plays first.
                                    if (PreferenceUtils.getInt(getActivity(), animationTimeKey) >= animationTimeLimit) {
                                        showDetectResult(count);
                                    } else {
                                        startProgressAnimation(count);
                                    }
                                }
                            }
                        });
                    }
                }
            });
        }
        return faceDetectService;
    }

    /**
     * Shows the result text with the count and, the first time only, the hint, which it then turns
     * off. It then switches to face images (pickType 2) and requeries both the grid and the album
     * list.
     */
    private void showDetectResult(int count) {
        showResultLayout();
        detectResultText.setText(getString(R.string.image_pick_detect_result, count));
        boolean showHint = PreferenceUtils.getBooleanOrDefault(getActivity(), faceCheckHintKey, true);
        checkHintText.setVisibility(showHint ? View.VISIBLE : View.GONE);
        if (showHint) {
            PreferenceUtils.putBoolean(getActivity(), faceCheckHintKey, false);
        }
        pickType = 2;
        getLoaderManager().restartLoader(2147483547, null, MediaPickFragment.this);
        getLoaderManager().restartLoader(2147483546, null, MediaPickFragment.this);
    }

    /**
     * The grid's top padding is added only when the banner first becomes visible, so repeated
     * calls do not stack the padding.
     */
    private void showDetectingLayout() {
        if (faceFilterLayout.getVisibility() != View.VISIBLE) {
            faceFilterLayout.setVisibility(View.VISIBLE);
            photoAdapter.setTopPadding(ScreenUtils.dpToPx(8));
        }
        detectResultLayout.setVisibility(View.INVISIBLE);
        faceDetectingView.setVisibility(View.VISIBLE);
    }

    /**
     * Same as showDetectingLayout, but it leaves the result row visible and hides the detecting
     * row.
     */
    private void showResultLayout() {
        if (faceFilterLayout.getVisibility() != View.VISIBLE) {
            faceFilterLayout.setVisibility(View.VISIBLE);
            photoAdapter.setTopPadding(ScreenUtils.dpToPx(8));
        }
        detectResultLayout.setVisibility(View.VISIBLE);
        faceDetectingView.setVisibility(View.INVISIBLE);
    }

    /**
     * Does nothing while an animation is still running, so a later count is ignored until the
     * current run ends. The update listener drives the progress bar from 0 to progressMax over
     * 5000 ms, and the end listener shows the result with the count captured when the run started.
     */
    private void startProgressAnimation(final int count) {
        if (faceAnimator == null || !faceAnimator.isRunning()) {
            faceAnimator = ObjectAnimator.ofInt(this, "faceAnimatorProgress", 0, progressMax);
            faceAnimator.setDuration(5000);
            faceAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    updateDetectProgress((Integer) animation.getAnimatedValue());
                }
            });
            faceAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    showDetectResult(count);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            faceAnimator.setRepeatCount(0);
            faceAnimator.start();
        }
    }

    /**
     * The end value of the fake detection animation.
     */
    private final int progressMax = 100;
    private int progressValue = 0;

    /**
     * Each call shows the detecting row and the given value. The first call per instance raises
     * the stored counter by one, but never past the limit. Example: a fresh install goes 0 to 1,
     * the next instance 1 to 2, and then no further writes happen.
     */
    private void updateDetectProgress(int value) {
        showDetectingLayout();
        faceDetectProgress.setProgress(value);
        faceDetectingText.setText(getString(R.string.image_face_detecting_progress, value));
        if (!animationPlayed) {
            animationPlayed = true;

            int time = PreferenceUtils.getInt(getActivity(), animationTimeKey);
            if (time < animationTimeLimit) {
                PreferenceUtils.putInt(getActivity(), animationTimeKey, time + 1);
            }
        }
    }

    /**
     * initLoader reuses loaders that already exist, so calling this again after permission is
     * granted does not run the queries a second time. restartLoader is used where a fresh query is
     * needed.
     */
    void reloadMedia() {
        getLoaderManager().initLoader(2147483547, null, this);
        getLoaderManager().initLoader(2147483546, null, this);
    }

    /**
     * The rationale and the denial both show the same settings dialog with the storage message.
     */
    void showStorageRationale() {
        showPermissionDialog(getActivity(), R.string.string_permission_storage);
    }

    void handleStorageDenied() {
        showPermissionDialog(getActivity(), R.string.string_permission_storage);
    }

    //初始化照片的recyclerview
    private void initRecyclerView(View view) {
        // A three-column grid over MediaPickAdapter. The item click splits on the model's type:
        // the camera cell opens capture or recording, a media cell returns a video or opens an
        // image viewer.
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        photoAdapter = new MediaPickAdapter(this, selectedPaths, uiMode, multiSelect, pickType, timeSort, useCamera, localFaceCheck, showUploadTag);
        photoAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final View view, int position) {
                // Guards against a click position that is outside the adapter's current items.
                if (position >= photoAdapter.getItemCount()) {
                    return;
                }
                final MediaModel medium = photoAdapter.getItemAt(position);
                // 2 为拍摄入口，1 为图片或视频
                if (medium.type == 2) {
                    if (MediaQueryHelper.isVideoType(pickType)) {
                        Intent intent = new Intent("com.valsaro.android.video.record");
                        intent.setPackage(getActivity().getPackageName());
                        startActivityForResult(intent, 1004);
                        analyse("发布-视频录制按钮点击");
                    } else {
                        // Once the selection is full in multi-select mode, the camera is not
                        // offered, because a captured photo could not be added.
                        if (multiSelect && isSelectionFull()) {
                            ToastUtils.showToastById(R.string.string_pick_full);
                        } else {
                            MediaPickPermissions.openCameraWithPermission(MediaPickFragment.this);
                        }
                    }
                } else if (medium.type == 1) {
                    if (MediaQueryHelper.isVideoType(pickType)) {
                        Intent data = new Intent();
                        // A video pick ends the screen at once with its path; nothing is added to
                        // selectedPaths.
                        data.putExtra("com.valsaro.android.origin_type", 2);
                        data.putExtra("com.valsaro.android.OutputPath", medium.path);
                        getActivity().setResult(Activity.RESULT_OK, data);
                        if(showUploadTag && medium.hasUploadTag()) {
                            ToastUtils.showToast("该视频已上传过哦", 1);
                        }
                        getActivity().finish();
                    } else {
                    	if(localFaceCheck) {
                    		ActionSender.send("action://album_local_image_face_check?url=" + medium.path);
                    	} else {
                    		// Only media cells (type 1) are collected, so the index passed to the
                    		// viewer counts photos and skips the camera cell. The cell's screen
                    		// position and size are passed along as well.
                    		List<String> list = new ArrayList<>();
                            for (MediaModel tmp : photoAdapter.getItems()) {
                                if (tmp.type == 1) {
                                    list.add(tmp.path);
                                }
                            }
                            analyse("上传照片-大图模式");
                            int[] locationOnScreen = new int[2];
                            view.getLocationOnScreen(locationOnScreen);
                            PhotoPickViewPagerFragment.newInstance(list, list.indexOf(medium.path), locationOnScreen,
                                    view.getWidth(), view.getHeight()).show(getChildFragmentManager(), "PhotoPickViewPagerFragment");
                    	}
                    }
                }
            }
        });
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recyclerView.setAdapter(photoAdapter);
        recyclerView.addItemDecoration(new SpacingItemDecoration(3));

        // Upload tags are checked only when scrolling stops, which avoids computing md5 for rows
        // that scroll past.
        if (showUploadTag) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        List<MediaModel> items = getVisibleItems(recyclerView);
                        startTagging(items);
                    }
                }
            });
        }
    }

    /**
     * Works only with a LinearLayoutManager, which includes the GridLayoutManager used here. The
     * range from the first to the last visible position is clamped to the list, so a -1 position
     * on an empty layout is skipped. Items that already have a tag or have no path are left out.
     */
    private List<MediaModel> getVisibleItems(RecyclerView recyclerView) {
        List<MediaModel> items = new ArrayList<>();
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
            int begin = manager.findFirstVisibleItemPosition();
            int end = manager.findLastVisibleItemPosition();
            List<MediaModel> allItems = photoAdapter.getItems();
            if (!CollectionUtils.isEmpty(allItems)) {
                for (int i = begin; i <= end; i++) {
                    if (i >= 0 && i < allItems.size()) {
                        MediaModel model = allItems.get(i);
                        // 只取还没有上传标记的条目
                        if (model.uploadTag == 0 && !TextUtils.isEmpty(model.path)) {
                            items.add(model);
                        }
                    }
                }
            }
        }
        return items;
    }

    /**
     * Cancels a task that is still running so its result is dropped in onPostExecute. The new task
     * then computes md5 for the given items off the main thread and, on completion, sends one
     * check request for the remaining items.
     */
    private void startTagging(List<MediaModel> list) {
        if (tagTask == null || tagTask.isCancelled()) {
        } else {
            tagTask.cancel(true);
        }
        tagTask = new AsyncTask<List<MediaModel>, Void, List<MediaModel>>() {
            @Override
            protected List<MediaModel> doInBackground(List<MediaModel>... params) {
                List<MediaModel> list = params[0];
                fillMd5(list);
                return list;
            }

            // Runs on the worker thread and writes md5 into the same MediaModel objects the
            // adapter holds. Items whose md5 comes back empty are removed, so they are never sent
            // or recorded. Cancellation is checked before each file, so a cancelled task stops
            // between files, not inside one.
            void fillMd5(List<MediaModel> list) {
                Iterator<MediaModel> iterator = list.iterator();
                while (iterator.hasNext() && !isCancelled()) {
                    MediaModel model = iterator.next();
                    if (TextUtils.isEmpty(model.md5)) {
                        model.md5 = Md5Utils.computeFileMd5(model.path);
                        if (TextUtils.isEmpty(model.md5)) {
                            iterator.remove();
                        }
                    }
                }
            }

            @Override
            protected void onPostExecute(final List<MediaModel> resultList) {
                super.onPostExecute(resultList);
                // A cancelled task, an empty list or a destroyed activity stops here. While an
                // earlier request is unfinished, or with no network, the items are recorded with
                // their current tag values and no request is sent.
                if (!CollectionUtils.isEmpty(resultList) && !isCancelled()) {
                    if (AndroidUtils.isActivityDestroyed(getActivity())) {
                        return;
                    }
                    if (isTagging() || !NetworkUtils.isNetworkAvailable(getActivity())) {
                        recordTags(resultList);
                        return;
                    }
                    tagRequest = new UploadCheckRequest();
                    // The md5 values are joined with commas and the trailing comma removed. For
                    // example, items with md5 "a1" and "b2" give "a1,b2".
                    StringBuilder builder = new StringBuilder();
                    for (MediaModel model : resultList) {
                        builder.append(model.md5).append(",");
                    }
                    if (builder.length() > 0) {
                        builder.deleteCharAt(builder.length() - 1);
                    }
                    tagRequest.setMd5Str(builder.toString());
                    tagRequest.setCallback(new ResultCallback<ImageTagResult>() {
                        @Override
                        public void onSuccess(ImageTagResult result) {
                            if (!AndroidUtils.isActivityDestroyed(getActivity())) {
                                // A failed result still records the items, keeping whatever tag
                                // values they had before the request.
                                if (!result.isSuccess()) {
                                    recordTags(resultList);
                                    return;
                                }
                                List<ImageMd5Info> tags = result.getTags();
                                applyTags(resultList, tags);

                                // Only the visible range is redrawn, with the "upload_tag"
                                // payload, so the adapter can update the badge without rebinding
                                // whole rows.
                                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                                if (layoutManager instanceof LinearLayoutManager) {
                                    LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
                                    int begin = manager.findFirstVisibleItemPosition();
                                    int end = manager.findLastVisibleItemPosition();
                                    photoAdapter.notifyItemRangeChanged(begin, end - begin, "upload_tag");
                                }

                                // Recorded after applyTags, so the buffered ImageTag values carry
                                // the tags just received.
                                recordTags(resultList);
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            if (!AndroidUtils.isActivityDestroyed(getActivity())) {
                                recordTags(resultList);
                            }
                        }

                        @Override
                        public void onFinish() {

                        }
                    }).enqueue();
                }
            }
        };
        // The shared pool's rejection handler is set to discard only around this one submission
        // and set back to abort right after it.
        if (AsyncTask.THREAD_POOL_EXECUTOR instanceof ThreadPoolExecutor) {
            ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardPolicy());
        }
        AndroidUtils.executeAsync(tagTask, list);
        if (AsyncTask.THREAD_POOL_EXECUTOR instanceof ThreadPoolExecutor) {
            ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).setRejectedExecutionHandler(new ThreadPoolExecutor.AbortPolicy());
        }
    }

    /**
     * Matches server results to items by md5. If the server repeats an md5, the last entry wins. A
     * matched item becomes 1 when uploaded is 1 and 2 otherwise; an unmatched item keeps its
     * previous tag.
     */
    void applyTags(List<MediaModel> media, List<ImageMd5Info> tags) {
        Map<String, ImageMd5Info> map = new HashMap<>();
        for (ImageMd5Info info : tags) {
            map.put(info.md5, info);
        }

        for (MediaModel model : media) {
            ImageMd5Info md5Info = map.get(model.md5);
            if (md5Info != null) {
                // 1 为已上传，2 为未上传
                model.uploadTag = (md5Info.uploaded == 1) ? 1 : 2;
            }
        }
    }

    /**
     * Appends without removing duplicates, so the same path scanned twice is sent twice.
     */
    private void recordTags(List<MediaModel> list) {
        for (MediaModel model : list) {
            imageTags.add(new ImageTag(model.path, model.md5, model.uploadTag));
        }
    }

    /**
     * Buffer of tags waiting to be passed to the sync service; filled by recordTags and emptied by
     * uploadPendingTags.
     */
    private List<ImageTag> imageTags = new ArrayList<>();

    @Override
    public void onPause() {
        super.onPause();
        uploadPendingTags();
    }

    /**
     * Sends a copy of the buffer and clears it only after the call succeeds, so a RemoteException
     * keeps the tags for the next pause. Without a connected service (face detection off), the
     * tags stay buffered.
     */
    private void uploadPendingTags() {
        if (aidlService == null || CollectionUtils.isEmpty(imageTags)) {
            return;
        }
        List<ImageTag> tagList = new ArrayList<>(imageTags.size());
        tagList.addAll(imageTags);
        try {
            aidlService.updateTags(tagList);
            imageTags.clear();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * True while the latest request exists and has not reported finished.
     */
    private boolean isTagging() {
        return tagRequest != null && !tagRequest.isFinished();
    }

    //初始化相册列表
    private void initBucketSheet(View view) {
        // An album tap takes the id and name from the row's view tags, updates the title,
        // requeries only the media grid and closes the sheet. The album list itself is not
        // reloaded.
        bottomSheet = (BottomSheetLayout) view.findViewById(R.id.bottomsheet);
        bucketAdapter = new BucketAdapter(this, pickType);
        bucketAdapter.setMediaType(pickType);
        bucketAdapter.setItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                bucketId = (String) v.getTag(R.id.bucket_id);
                bucketName = (String) v.getTag(R.id.bucket_name);
                titleText.setText(bucketName);
                getLoaderManager().restartLoader(2147483547, null, MediaPickFragment.this);
                bottomSheet.dismissSheet();
            }
        });

        // Inflated without a parent because BottomSheetLayout attaches it each time the sheet is
        // shown.
        bucketRecyclerView = (RecyclerView) LayoutInflater.from(getActivity()).inflate(R.layout.image_layout_bucket_view, null);
        bucketRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        bucketRecyclerView.addItemDecoration(new AdapterDividerItemDecoration(getActivity(), R.drawable.divider_horizontal));
        bucketRecyclerView.setAdapter(bucketAdapter);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.toolbar_title) {
            // A title tap goes through the storage permission check rather than opening the sheet
            // directly.
            MediaPickPermissions.loadWithStoragePermission(this);
        } else if (viewId == R.id.tv_ok) {
            finishWithSelection();
        } else if (viewId == R.id.iv_back) {
            getActivity().onBackPressed();
        }
    }

    /**
     * bottomSheet is null until onCreateView has run, so an early call does nothing.
     */
    void showBucketSheet() {
        if (bottomSheet != null) {
            bottomSheet.showWithSheetView(bucketRecyclerView);
        }
    }

    /**
     * The current album is written to preferences through the application context, and the
     * selection is stored for onCreate to restore.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (MediaQueryHelper.isVideoType(pickType)) {
            PreferenceUtils.putString(AndroidUtils.getAppContext(), "video_bucket_id", bucketId);
            PreferenceUtils.putString(AndroidUtils.getAppContext(), "video_bucket_name", bucketName);
        } else {
            PreferenceUtils.putString(AndroidUtils.getAppContext(), "bucket_id", bucketId);
            PreferenceUtils.putString(AndroidUtils.getAppContext(), "bucket_name", bucketName);
        }
        outState.putStringArrayList("mCurrentSelect", selectedPaths);
    }

    /**
     * Stops everything tied to the view: previews, the md5 task, the service link, the animation
     * and the event subscription. It then stores the current album again under the key for the
     * media type.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        pendingBucketCallbacks.clear();
        if (tagTask != null && !tagTask.isCancelled()) {
            tagTask.cancel(true);
        }
        if (imageService != null) {
            if (faceDetectService != null) {
                imageService.submitTask(faceDetectService);
            }

            imageService.disconnect();
        }
        if (faceAnimator != null && faceAnimator.isRunning()) {
            faceAnimator.cancel();
            faceAnimator = null;
        }
        EventBus.getDefault().unregister(this);
        if (MediaQueryHelper.isVideoType(pickType)) {
            PreferenceUtils.putString(getActivity(), "video_bucket_id", bucketId);
            PreferenceUtils.putString(getActivity(), "video_bucket_name", bucketName);
        } else {
            PreferenceUtils.putString(getActivity(), "bucket_id", bucketId);
            PreferenceUtils.putString(getActivity(), "bucket_name", bucketName);
        }
    }

    /**
     * The caller chooses the loader id, which must differ from the two fixed ids. args must hold
     * "bucketId", or onCreateLoader returns no loader. restartLoader is used so that a rebound row
     * always triggers a fresh query.
     */
    public void loadBucketPreview(int id, Bundle bucketId, BucketAdapter.BucketViewHolder holder) {
        pendingBucketCallbacks.put(id, holder);
        getLoaderManager().restartLoader(id, bucketId, this);
    }

    /**
     * Returns the selection and finishes. An empty selection only shows a toast, even when earlier
     * uploads make the button show a non-zero count.
     */
    public void finishWithSelection() {
        if (selectedPaths.isEmpty()) {
            ToastUtils.showShortToast("您还没有选择图片");
            return;
        }

        analyse("上传照片-完成按钮");

        if (multiSelect) {
        	// The limit is applied to the length of the list's toString form, brackets and
        	// separators included.
        	if(selectedPaths.toString().length() > 786432) {
                ToastUtils.showShortToast("您选择的照片太多了");
        		return;
        	}
        	
            getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("com.valsaro.android.OutputPaths", selectedPaths));
        } else {
            Intent data = new Intent();
            // Single mode returns only the first path, which is the only one kept by the event
            // handler.
            data.putExtra("com.valsaro.android.OutputPath", selectedPaths.get(0));
            getActivity().setResult(Activity.RESULT_OK, data);
        }

        getActivity().finish();
    }

    /**
     * In multi-select mode the label shows the total against the maximum. Example: 3 already
     * uploaded, 2 picked now and a maximum of 9 give "确定(5/9)". The button is disabled only while
     * that total is 0.
     */
    private void updateConfirmButton() {
        if (multiSelect) {
            okText.setText("确定(" + getSelectedCount() + "/" + getMaxSelectCount() + ")");
            if (getSelectedCount() == 0) {
                okText.setEnabled(false);
            } else {
                okText.setEnabled(true);
            }
        }
    }

    //设置选中事件的监听
    @Subscribe
    public void onEventMainThread(ImagePathEvent event) {
        // Multi-select toggles the path: a selected path is removed, and a new one is added unless
        // the selection is full. event.selected only decides whether matching grid rows are
        // redrawn.
        String selectedPath = event.path;
        if (multiSelect) {
            if (selectedPaths.contains(selectedPath)) {
                selectedPaths.remove(selectedPath);
            } else {
                if (isSelectionFull()) {
                    ToastUtils.showToastById(R.string.string_pick_full);
                    return;
                }
                selectedPaths.add(selectedPath);
            }
            if (event.selected) {
                for (int i = 0; i < photoAdapter.getItems().size(); i++) {
                    if (TextUtils.equals(photoAdapter.getItems().get(i).path, event.path)) {
                        photoAdapter.notifyItemChanged(i);
                    }
                }
            }
        } else {
            // Single mode replaces the selection with the new path, keeping the previous one so
            // that its row can be redrawn as well.
            String lastPath = selectedPaths.size() > 0 ? selectedPaths.get(0) : null;
            selectedPaths.clear();

            if (!selectedPaths.contains(selectedPath)) {
                selectedPaths.add(selectedPath);
            }

            if (event.selected) {
                for (int i = 0; i < photoAdapter.getItems().size(); i++) {
                    if(TextUtils.equals(photoAdapter.getItems().get(i).path, event.path)) {
                        photoAdapter.notifyItemChanged(i);
                    }
                    if(TextUtils.equals(photoAdapter.getItems().get(i).path, lastPath)) {
                        photoAdapter.setSelectedPosition(i);
                        photoAdapter.notifyItemChanged(i);
                    }
                }
            }
        }
        updateConfirmButton();
    }

    @Subscribe
    public void onEventMainThread(SelectionChangeEvent event) {
        if (multiSelect) {
        	analyse("上传照片-全选");
            for (String path : event.paths) {
                if (event.selectAll) {
                    if (isSelectionFull()) {
                        ToastUtils.showToastById(R.string.string_pick_full);
                        break;
                    }
                    if (!selectedPaths.contains(path)) {
                        selectedPaths.add(path);
                    }
                } else {
                    selectedPaths.remove(path);
                }
            }
        }
        updateConfirmButton();
    }

    /**
     * Multi-select counts only this session against the room left. Example: a maximum of 9 with 3
     * already uploaded is full at 6. Single mode is full after one path.
     */
    public boolean isSelectionFull() {
        return multiSelect ? selectedPaths.size() >= maxSelectCount - alreadySelectedCount : (selectedPaths.size() >= 1);
    }

    public int getSelectedCount() {
        // Both modes add the already-uploaded count to the paths picked in this session.
        return multiSelect ? selectedPaths.size() + alreadySelectedCount : (alreadySelectedCount + selectedPaths.size());
    }

    public int getMaxSelectCount() {
        // Single mode always reports a maximum of 1.
        return multiSelect ? maxSelectCount : 1;
    }

    public List<String> getSelectedPaths() {
        return selectedPaths;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for codes 1001, 1003 and 1004 are handled. Each ends this screen with its
        // own output keys.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                //拍照返回结果
                case 1001:
                    if (data != null) {
                        // The capture screen returns a list. In single mode it replaces the
                        // current pick, and finishWithSelection returns it at once.
                        ArrayList<String> list = data.getStringArrayListExtra("com.valsaro.android.OutputPaths");
                        if (!CollectionUtils.isEmpty(list)) {
                            if (!multiSelect) {
                                selectedPaths.clear();
                            }
                            selectedPaths.addAll(list);
                            finishWithSelection();
                        }
                    }
                    break;
                //图片裁剪返回结果
                case 1003:
                    // The crop result maps each original path to its cropped path, and the
                    // original is replaced in place. Results use the "pick_extra_out..." keys, not
                    // "com.valsaro.android.OutputPath(s)".
                    if (multiSelect) {
                        Map<String, String> maps = (Map<String, String>) data.getSerializableExtra("crop_extra_out_map");
                        if (maps != null) {
                            for (String key : maps.keySet()) {
                                Collections.replaceAll(selectedPaths, key, maps.get(key));
                            }
                        }
                        getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("pick_extra_out_array", selectedPaths));
                        getActivity().finish();
                    } else {
                        getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("pick_extra_out", data.getStringExtra("crop_extra_out")));
                        getActivity().finish();
                    }
                    break;
                //视频录制返回结果
                case 1004:
                    // A recorded video is passed on with its duration, defaulting to 0, and a
                    // Camera flag of true, which sets it apart from a picked video.
                    Intent data2 = new Intent();
                    data2.putExtra("com.valsaro.android.OutputPath", data.getStringExtra("com.valsaro.android.OutputPath"));
                    data2.putExtra("com.valsaro.android.Duration", data.getLongExtra("com.valsaro.android.Duration", 0));
                    data2.putExtra("com.valsaro.android.Camera", true);
                    getActivity().setResult(Activity.RESULT_OK, data2);
                    getActivity().finish();
                    break;
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // Only a cancelled crop closes the picker. Cancelling the camera or the recorder
            // leaves the picker open.
            switch (requestCode) {
                case 1003:
                    getActivity().setResult(Activity.RESULT_CANCELED);
                    getActivity().finish();
                    break;
            }
        }
    }

    // 2147483547 为媒体列表，2147483546 为相册列表，其余 id 为单个相册的预览
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The checkbox state is read on every load, which is why the face toggle restarts the
        // loaders instead of changing the adapters.
        boolean showFace = faceFilterCheck.isSelected();
        CursorLoader loader = null;

        if (id == 2147483547) {
            String[] columns = new String[]{
                    MediaQueryHelper.getIdColumn(pickType),
                    MediaQueryHelper.getDataColumn(pickType),
                    MediaQueryHelper.getDateColumn(pickType),
                    MediaQueryHelper.getDurationColumn(pickType),
                    MediaQueryHelper.getMimeColumn(pickType),
            };

            // Face images (pickType 2) also fetch md5 and upload_tag.
            if (pickType == 2) {
                columns = new String[]{
                        MediaQueryHelper.getIdColumn(pickType),
                        MediaQueryHelper.getDataColumn(pickType),
                        MediaQueryHelper.getDateColumn(pickType),
                        MediaQueryHelper.getDurationColumn(pickType),
                        MediaQueryHelper.getMimeColumn(pickType),
                        "md5",
                        "upload_tag",
                };
            }

            String mediaSelection = MediaQueryHelper.getSelection(pickType);
            // An empty bucketId means all albums. Example: bucketId "12" gives "<bucket column>=12
            // AND <media selection>", and with the face filter on " AND is_face=1" is appended.
            String bucketSelection = TextUtils.isEmpty(bucketId) ? "" : MediaQueryHelper.getBucketIdColumn(pickType) + "=" + bucketId + " AND ";
            bucketSelection += mediaSelection;
            if (showFace && pickType == 2) {
                bucketSelection += " AND is_face=1";
            }

            loader = new CursorLoader(getActivity(), MediaQueryHelper.getContentUri(pickType),
                    columns, bucketSelection, null, MediaQueryHelper.getDateColumn(pickType) + " DESC");

        } else if (id == 2147483546) {
            Uri contentUri = MediaQueryHelper.getContentUri(pickType);
            // The album list asks for distinct rows in two ways: a "distinct" query parameter for
            // ordinary media, and a "distinct " prefix on the bucket column for face images.
            if (pickType != 2) {
                contentUri = contentUri.buildUpon().appendQueryParameter("distinct", "true").build();
            }

            loader = new CursorLoader(getActivity(), contentUri,
                    new String[]{
                            (pickType == 2 ? "distinct " : "") + MediaQueryHelper.getBucketIdColumn(pickType),
                            MediaQueryHelper.getBucketNameColumn(pickType),
                    },
                    (showFace && pickType == 2) ? "is_face=1" : null,
                    null,
                    null);
        } else if (args.containsKey("bucketId")) {

            // A preview query returns only the file path column, sorted newest first and filtered
            // like the grid. An id that is neither fixed nor carries "bucketId" leaves the loader
            // null.
            String findId = args.getString("bucketId");
            loader = new CursorLoader(getActivity(), MediaQueryHelper.getContentUri(pickType),
                    new String[]{
                            MediaQueryHelper.getDataColumn(pickType),
                    },
                    (TextUtils.isEmpty(findId) ? "" : MediaQueryHelper.getBucketIdColumn(pickType) + "=" + findId + " AND ") + MediaQueryHelper.getSelection(pickType) +
                            ((showFace && pickType == 2) ? " AND is_face=1" : ""),
                    null,
                    MediaQueryHelper.getDateColumn(pickType) + " DESC");
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A null cursor leaves the current grid, album list and pending previews untouched.
        if (data == null) {
            return;
        }

        int id = loader.getId();
        if (id == 2147483547) {
            photoAdapter.loadMedia(data);
            // The first tagging pass runs only once, after the first face-image load, and is
            // posted so the grid has laid out and reports real visible positions.
            if (firstLoad && pickType == 2 && showUploadTag) {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        List<MediaModel> items = getVisibleItems(recyclerView);
                        startTagging(items);
                    }
                });
                firstLoad = false;
            }
        } else if (id == 2147483546) {
            bucketAdapter.swapCursor(data);
        } else {
            // The holder is removed so that each request fills its row at most once. Because the
            // rows are sorted newest first, moveToLast picks the oldest item as the cover, and the
            // row count becomes the album size.
            BucketAdapter.BucketViewHolder holder = pendingBucketCallbacks.remove(Integer.valueOf(id));
            if (holder != null && data.moveToLast()) {
                ImageLoader.with(this)
                        .load("file://" + data.getString(data.getColumnIndex(MediaQueryHelper.getDataColumn(pickType))))
                        .centerCrop().into(holder.coverView);
                holder.countView.setText("(" + data.getCount() + ")");
            }
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops each cursor held by the adapters, or forgets the waiting row for a preview loader.
        int id = loader.getId();
        if (id == 2147483547) {
            photoAdapter.loadMedia((Cursor) null);
        } else if (id == 2147483546) {
            bucketAdapter.swapCursor((Cursor) null);
        } else {
            pendingBucketCallbacks.remove(Integer.valueOf(id));
        }
    }

    /**
     * Starts the app's own capture screen; its result comes back under request code 1001.
     */
    void openCamera() {
    	analyse("上传照片-拍摄按钮");
        try {
            Intent intent = new Intent("com.valsaro.android.image_capture");
            intent.setPackage(getActivity().getPackageName());
            startActivityForResult(intent, 1001);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showShortToast("系统不支持拍照功能");
        }
    }

    void showCameraRationale() {
        showPermissionDialog(getActivity(), R.string.string_permission_camera);
    }

    void handleCameraDenied() {
        showPermissionDialog(getActivity(), R.string.string_permission_camera);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes the result to MediaPickPermissions, which calls back the matching open, load,
        // rationale or denial method.
        MediaPickPermissions.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Does nothing when the activity is gone or finishing. The dialog cannot be dismissed by back
     * or outside taps. The positive button opens this app's details page in settings.
     */
    private void showPermissionDialog(final Activity activity, int message) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new MaterialDialog.Builder(activity)
                .title("权限申请")
                .content(message)
                .cancelable(false)
                .positiveText("去设置")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null)));
                    }
                })
                .negativeText("取消")
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    // The negative button adds no action of its own.
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {

                    }
                })
                .show();
    }
}
