/*
 * Drives the home timeline screen for the current baby: a pull-to-zoom header with profile, cards
 * and banners sits above a paged list of moments that merges server pages with moments from the
 * local post store. Loading starts in onCreateView through loadHome, which sends the home-info
 * request, the first moments page and an ad request side by side. Their results fill homeResult
 * and the adapter, and bindHomeData with its update helpers decides which header cards are
 * visible. Upload, post, baby, theme, ad and share events arrive through EventBus and patch the
 * header or the list in place. Header cards are shown and hidden through one shared
 * TimeHomeViewHandler, and many one-time dismissals are remembered in preferences keyed by user,
 * baby or day.
 */
package com.obterel.yuerbao.tool.time.home.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.os.RemoteException;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obterel.yuerbao.account.AccountManager;
import com.obterel.yuerbao.babymanager.BabyManager;
import com.obterel.yuerbao.babymanager.event.BabyEvent;
import com.obterel.yuerbao.babymanager.model.BabyList;
import com.obterel.yuerbao.dialog.InputDialog;
import com.obterel.yuerbao.dialog.YBDialogAction;
import com.obterel.yuerbao.event.HideCommentEvent;
import com.obterel.yuerbao.event.SwitchBabyEvent;
import com.obterel.yuerbao.hybrid.HybridRouter;
import com.obterel.yuerbao.theme.ThemeChangedEvent;
import com.obterel.yuerbao.theme.ThemeConfig;
import com.obterel.yuerbao.theme.ThemeManager;
import com.obterel.yuerbao.tool.R;
import com.obterel.yuerbao.tool.time.album.activity.TimeAlbumHomeActivity;
import com.obterel.yuerbao.tool.time.baby.BabyProfileActivity;
import com.obterel.yuerbao.tool.time.baby.BreedActivity;
import com.obterel.yuerbao.tool.time.baby.PregnantBabyProfileActivity;
import com.obterel.yuerbao.tool.time.edit.activity.MomentFirstEventActivity;
import com.obterel.yuerbao.tool.time.event.StarChangeEvent;
import com.obterel.yuerbao.tool.time.home.adapter.MomentAdapter;
import com.obterel.yuerbao.tool.time.home.event.ClearNewPictureEvent;
import com.obterel.yuerbao.tool.time.home.event.PublishRequestEvent;
import com.obterel.yuerbao.tool.time.home.hander.TimeHomeViewHandler;
import com.obterel.yuerbao.tool.time.home.model.Moment;
import com.obterel.yuerbao.tool.time.home.model.MomentFeedItem;
import com.obterel.yuerbao.tool.time.home.model.MomentListResult;
import com.obterel.yuerbao.tool.time.home.model.Photo;
import com.obterel.yuerbao.tool.time.home.model.TimeHomeResult;
import com.obterel.yuerbao.tool.time.home.request.CommentRequest;
import com.obterel.yuerbao.tool.time.home.request.FansPushRequest;
import com.obterel.yuerbao.tool.time.home.request.MomentListRequest;
import com.obterel.yuerbao.tool.time.home.request.TimeHomeRequest;
import com.obterel.yuerbao.tool.time.home.widget.AddLikeAnimVeiw;
import com.obterel.yuerbao.tool.time.home.widget.CommentRecyclerView;
import com.obterel.yuerbao.tool.time.home.widget.CommentView;
import com.obterel.yuerbao.tool.time.home.widget.TimeUploadStateView;
import com.obterel.yuerbao.tool.time.post.db.MomentQueryCallback;
import com.obterel.yuerbao.tool.time.post.event.MomentChangedEvent;
import com.obterel.yuerbao.tool.time.post.event.MomentPostEvent;
import com.obterel.yuerbao.tool.time.post.event.PostEvent;
import com.obterel.yuerbao.tool.time.post.event.RedPacketEvent;
import com.obterel.yuerbao.tool.time.post.event.StatusChangeEvent;
import com.obterel.yuerbao.tool.time.post.helper.EventPostHelper;
import com.obterel.yuerbao.tool.time.post.helper.MomentLoader;
import com.obterel.yuerbao.tool.time.post.model.PostStatus;
import com.obterel.yuerbao.tool.time.post.service.MomentPostService2;
import com.obterel.yuerbao.tool.time.utils.TimeRecordUtils;
import com.obterel.yuerbao.tool.tool.growth.activity.GrowthActivity;
import com.obterel.yuerbao.tool.tool.home.widget.PullZoomFrameLayout;
import com.obterel.yuerbao.tool.tool.utils.StarAnimHelper;
import com.obterel.yuerbao.tool.utils.ActivityUtils;
import com.obterel.yuerbao.utils.AdUtils;
import com.obterel.yuerbao.utils.TrackUtils;
import com.obterel.yuerbao.widget.FixedScrollerLinearLayoutManager;
import com.minebex.common.share.event.ShareEvent;
import com.valsaro.android.ad.AdEvent;
import com.valsaro.android.ad.AdItem;
import com.valsaro.android.ad.AdManager;
import com.valsaro.android.analyse.annotations.PageName;
import com.valsaro.android.base.activity.StatusBarHelper;
import com.valsaro.android.base.adapter.BaseListAdapter;
import com.valsaro.android.base.fragment.BaseFragment;
import com.valsaro.android.image.service.ImageServiceCallback;
import com.valsaro.android.image.service.ImageServiceConnector;
import com.valsaro.android.image.service.ImageServiceListener;
import com.valsaro.android.image.service.aidl.IImageService;
import com.valsaro.android.image.service.aidl.ImageId;
import com.valsaro.android.image.service.provider.ImageProvider;
import com.valsaro.android.net.NetCallback;
import com.valsaro.android.net.model.BaseModel;
import com.valsaro.android.utils.BitmapUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.DensityUtils;
import com.valsaro.android.utils.NetworkUtils;
import com.valsaro.android.utils.PrefUtils;
import com.valsaro.android.utils.StatusBarUtils;
import com.valsaro.android.utils.TimeUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.utils.UiUtils;
import com.valsaro.android.widget.CenteredImageSpan;
import com.valsaro.android.widget.EmptyView;
import com.valsaro.minebex.imageloader.ImageLoadListener;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.valsaro.minebex.imageloader.ImageUrlSuffix;
import com.makeramen.roundedimageview.RoundedImageView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment behind the home timeline; it registers itself on EventBus in onCreateView and
 * unregisters in onDestroyView, so every subscriber below only runs while its view exists.
 */
@PageName("时光首页")
public class TimeHomeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * 4 * 60 * 60 * 1000 = 14,400,000 ms; onResume reloads the whole page once the last moments
     * load is older than this.
     */
    private static final long REFRESH_TIME = 4 * 60 * 60 * 1000L;

    private View pushContainer;

    private TextView pushView;

    private View adsContainer;

    private ImageView closeBottomAdsView;

    private TextView adsContentView;

    private View headerFirstView;

    private View heightAndWeightView;

    private View headerAlbumView;

    private View headerVideoAlbumView;

    private View specialDayContainer;

    private TextView babyNameCenterView;

    private ImageView squareView;

    PullZoomFrameLayout pullZoomView;

    // 右上角状态容器
    private View rightTopInfoContainer;

    private View rightTopRedPacketContainer;

    private TextView rightTopUploadView;

    private View profileTopView;

    private ImageView babyBgView;

    private ImageView babyBgForegroundView;

    private View babyInfoView;

    private RoundedImageView babyAvatarView;

    private TextView babyNameLeftView;

    private TextView babyDateView;

    // 状态容器－备孕信息
    private RelativeLayout babyStateView;

    private LinearLayout starAniBelowLayout;

    private TextView statusView;

    private LinearLayout starAniAboveLayout;

    private View pregnantInfoView;

    private TextView pregnantInfoTextView;

    // 邀请亲友容器
    private View inviteBubbleView;

    private ImageView specialAvatarView;

    private TextView specialDayTextView;

    private ImageView specialDayCloseView;

    private TextView growUpContentView;

    private View growChangeDetailView;

    private View headerIndicatorView;

    // 红包 view
    private View redPacketContainer;
    private TextView redPacketContentView;
    private ImageView redPacketCloseView;
    // 上传状态view
    private TimeUploadStateView uploadStateView;
    // 邀请亲友提示容器
    private TextView inviteParentHintView;

    private View bottomPublishContainer;

    private ImageView bottomPublishView;

    private ImageView goToPublishView;

    private View growStarView;
    private TextView growStarNumView;
    private ImageView growStarIconView;

    private View newPictureContainer;
    private LinearLayout newPictureLayout;
    private ImageView newPictureCloseView;

    // 相册容器
    private ImageView photoAlbumIconView;
    private TextView photoAlbumDescView;
    private TextView photoAlbumHintView;
    private ImageView photoAlbumCloseView;
    private View photoAlbumContainer;

    private TextView familyFansCountView;
    private View familyFansContainer;
    /**
     * 动态列表
     */
    CommentRecyclerView recyclerView;
    MomentAdapter adapter;
    private LinearLayoutManager layoutManager;

    /**
     * Main-looper handler for the delayed loading placeholder and for local-store work that must
     * touch views.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 点赞动画图片列表
     */
    ArrayList<Bitmap> likeBitmaps;
    /**
     * Guards the download of the special-day like images so it happens at most once per fragment
     * instance, even though loadHome runs many times.
     */
    private boolean likeBitmapsLoaded;
    FrameLayout.LayoutParams likeAnimParams;
    AddLikeAnimVeiw likeAnimView;

    // 评论框
    CommentView commentView;
    CommentRequest commentRequest;

    /**
     * Current baby id, refreshed at the start of each loadHome; event handlers compare incoming
     * baby ids against it to decide whether to reload.
     */
    private long babyId;
    /**
     * Record-time window of local moments still to merge, kept when a server page arrives before
     * the local post service is ready; syncPostStatus consumes it once, and pendingLoad marks that
     * it is waiting.
     */
    private long pendingStartTime;
    private long pendingEndTime;
    private boolean pendingLoad;
    private int userId;
    private long lastRefreshTime;
    private EmptyView emptyView;

    /**
     * Page of the moments request in flight; 1 means a fresh first page that clears the list,
     * higher values append.
     */
    private int pageIndex = 1;
    private String growUpTargetUrl;
    /**
     * Day string (yyyyMMdd) joined with the baby id to form the preference key that hides the
     * special-day banner for the rest of that day only.
     */
    private String todayKey;

    private MomentLoader momentLoader;

    int toolbarHeight;

    /**
     * Last offset from getScrollOffset; kept so onHiddenChanged can reapply toolbar alpha without
     * a new scroll.
     */
    private int scrollY;

    int screenHeight;

    /**
     * Set when a post lands in the list and reset by each successful home load; the next
     * MomentChangedEvent then hides and remembers the special-day banner.
     */
    private boolean momentPosted;
    /**
     * Height of the zoomable header, reported by the pull-zoom layout and saved in
     * onSaveInstanceState so a recreated fragment restores it.
     */
    private int zoomViewHeight;

    private ImageView toolbarBgView;

    private ImageView toolbarBgForegroundView;

    private View switchBabyView;

    private ImageView switchBabyIconView;

    private View babyAvatarDotView;

    private ObjectAnimator squareAnimator;

    private TimeHomeResult homeResult;

    /**
     * Every animator started through addAnimator; onDestroyView cancels the running ones so none
     * keeps animating detached views.
     */
    private ArrayList<Animator> animators;

    private Moment shareMoment;

    /**
     * Whether the invite bubble may still show; cleared once its link opens and set again when a
     * BabyEvent moves the page to another baby.
     */
    private boolean showInviteBubble = true;

    private ImageServiceConnector imageServiceConnector;

    private ImageServiceCallback imageServiceCallback;

    private StarAnimHelper starAnimHelper;

    private MessageQueue.IdleHandler idleHandler;

    /**
     * 1 for a born baby, 2 otherwise, taken from isBorn in loadHome; it picks between the born and
     * pregnancy header layouts and profile screens.
     */
    private int babyType ;

    /**
     * Concatenated keys of album hints the user closed, loaded lazily from preferences in
     * updateAlbumHint and appended on each close.
     */
    private String albumHintIds;
    private String albumTargetUrl;

    /**
     * True once the header indicator has scrolled above headerTopThreshold; upload and red-packet
     * handlers use it to decide whether to mirror their state in the top-right container.
     */
    private boolean headerScrolledPast;

    /**
     * Reused buffer for getLocationOnScreen so the scroll listener allocates nothing per frame.
     */
    private int[] indicatorLocation = new int[2];

    private View refreshView;

    private AdItem adItem;

    private TimeHomeViewHandler viewHandler;

    /**
     * Screen y, 45dp plus the status bar height, below which the header indicator counts as
     * scrolled past.
     */
    private int headerTopThreshold = UiUtils.dip2px(45) + DensityUtils.getStatusBarHeight();

    private ImageView postGuideView;

    /**
     * Preference key prefix; the user id is appended so the publish guide is remembered per
     * account.
     */
    private final String postGuideKey;

    private TimeHomeRequest homeRequest;

    private MomentListRequest momentListRequest;

    /**
     * toolbarHeight is the scroll distance in pixels (100dp) over which the toolbar fades from
     * clear to opaque.
     */
    public TimeHomeFragment() {
        toolbarHeight = UiUtils.dip2px(100);
        postGuideKey = "is_post_moment_guide_showed";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Screen height is read once here; a saved zoom height is restored only when positive, so
        // a stored 0 keeps the layout default.
        super.onCreate(savedInstanceState);
        screenHeight = UiUtils.getScreenHeight(getContext());
        if (savedInstanceState != null && savedInstanceState.getInt("zoom_view_height") > 0) {
            zoomViewHeight = savedInstanceState.getInt("zoom_view_height");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: initViews creates the adapter that initAdapter configures, and the list
        // must exist before startLoading fills it.
        View root = inflater.inflate(R.layout.time_home_fragment, container, false);
        initViews(root);
        initAdapter();
        initImageService();
        startLoading();
        // Registered after loading starts; any event posted before this line is not delivered to
        // this fragment.
        EventBus.getDefault().register(this);
        // When offline, a full-width custom toast is shown at the top, 45dp down, instead of
        // waiting for the requests to fail.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            Toast toast = new Toast(getActivity().getApplicationContext());
            View toastView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_custom_toast, null);
            ((TextView) toastView.findViewById(R.id.toast_textview)).getLayoutParams().width = UiUtils.getScreenWidth(UiUtils.getApp());
            toast.setView(toastView);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, UiUtils.dip2px(45));
            toast.show();
        }
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // userId and momentLoader are set here, after onCreateView; loadHome refreshes userId
        // again on every load.
        userId = AccountManager.getInstance().getUser().mUId;
        momentLoader = new MomentLoader(getActivity());
        todayKey = new SimpleDateFormat("yyyyMMdd").format(System.currentTimeMillis());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result handling for the post flow is delegated to EventPostHelper, which was handed this
        // fragment in startPost.
        EventPostHelper.onActivityResult(requestCode, resultCode, data, this);
    }

    /**
     * Defers connecting to the image scanning service until the main queue is idle, so first
     * layout and loading are not slowed by the bind.
     */
    private void initImageService() {
        imageServiceConnector = new ImageServiceConnector(getActivity());
        idleHandler = new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                // Each stage rechecks the fragment, because the idle callback, the connect
                // callback and the new-image callback can each run after the fragment was torn
                // down.
                if (!ActivityUtils.isInvalid(TimeHomeFragment.this)) {
                    imageServiceConnector.connect(new ImageServiceConnector.ConnectCallback() {
                        @Override
                        public void onConnected(IImageService service) {
                            if (!ActivityUtils.isInvalid(TimeHomeFragment.this)) {
                                // The callback wrapper is built only once, so reconnecting
                                // registers the same listener object instead of stacking new ones.
                                if (imageServiceCallback == null) {
                                    imageServiceCallback = new ImageServiceCallback(new ImageServiceListener() {
                                        @Override
                                        public void onNewImages(List<ImageId> imageIds, int count) {
                                            if (ActivityUtils.isInvalid(TimeHomeFragment.this)) {
                                                return;
                                            }
                                            // Scans that report no new images are ignored, leaving
                                            // the new-picture card as it was.
                                            if (count <= 0 || CollectionUtils.isEmpty(imageIds)) {
                                                return;
                                            }
                                            final List<String> paths = getImagePaths(imageIds);
                                            if (!CollectionUtils.isEmpty(paths) && !ActivityUtils.isInvalid(TimeHomeFragment.this)) {
                                                // The path query runs in the callback, and only the
                                                // view update is posted to the UI thread.
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        showNewPictures(paths);
                                                    }
                                                });
                                            }
                                        }

                                        @Override
                                        public void onScanStart() {

                                        }

                                        @Override
                                        public void onScanProgress(int progress) {

                                        }
                                    });
                                }
                                // Remote calls can throw RemoteException if the service process
                                // dies; the error is logged and the card simply stays hidden.
                                try {
                                    service.registerCallback(imageServiceCallback);
                                    if (!service.isScanning()) {
                                        service.startScan();
                                    }
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
                // Returning false removes the idle handler after its first run, so the connection
                // is attempted only once per view.
                return false;
            }
        };
        Looper.myQueue().addIdleHandler(idleHandler);
    }

    /**
     * Number of thumbnails that fit in the new-picture row: width minus 48dp, divided by 53dp per
     * slot, minus one slot. At density 3 on a 1080px screen: (1080 − 144) / 159 = 5, minus 1 gives
     * 4.
     */
    private int getMaxImageCount() {
        return (DensityUtils.getScreenWidth() - UiUtils.dip2px(48)) / UiUtils.dip2px(53) - 1;
    }

    /**
     * Turns scan results into file paths: keeps at most getMaxImageCount ids flagged new, then
     * asks the image provider for their _data column.
     */
    private List<String> getImagePaths(List<ImageId> imageIds) {
        int max = getMaxImageCount();
        List<String> paths = new ArrayList<>(0);
        List<String> validIds = new ArrayList<>(0);
        for (ImageId id : imageIds) {
            // Stops once the cap is reached; a cap of 0 or less collects nothing, so the method
            // returns an empty list.
            if (validIds.size() >= max) {
                break;
            }
            if (id.isNew) {
                validIds.add(Integer.toString(id.id));
            }
        }
        // Empty ids return early, which also keeps the trailing-comma removal below from running
        // on an empty builder.
        if (ActivityUtils.isInvalid(this) || CollectionUtils.isEmpty(validIds)) {
            return paths;
        }
        StringBuilder ids = new StringBuilder();
        for (String id : validIds) {
            ids.append(id).append(",");
        }
        // Drops the last comma, so ids 12 and 15 produce the selection _id in (12,15).
        ids.deleteCharAt(ids.length() - 1);
        Cursor cursor = getActivity().getContentResolver().query(ImageProvider.CONTENT_URI, new String[]{"_data"}, "_id in (" + ids.toString() + ")", null, null);
        // A null cursor is treated as no paths; the cursor is closed after reading all rows.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String oriPath = cursor.getString(cursor.getColumnIndex("_data"));
                paths.add(oriPath);
            }
            cursor.close();
        }
        return paths;
    }

    /**
     * Inflates the list header, binds its views to fields and routes their clicks to onClick; it
     * runs before the root views are looked up, so header fields exist before initViews uses them.
     */
    private View createHeaderView() {
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.time_home_header, null);

        profileTopView = headerView.findViewById(R.id.rl_baby_profile_top);
        babyAvatarView = (RoundedImageView) headerView.findViewById(R.id.iv_baby_avatar);
        babyNameLeftView = (TextView) headerView.findViewById(R.id.tv_baby_name_left);
        babyInfoView = headerView.findViewById(R.id.ll_baby_info);
        babyDateView = (TextView) headerView.findViewById(R.id.tv_baby_date);
        newPictureLayout = (LinearLayout) headerView.findViewById(R.id.ll_new_picture_show_content);
        newPictureContainer = headerView.findViewById(R.id.ll_new_picture_container);
        adsContainer = headerView.findViewById(R.id.ll_ads_container);
        pushContainer = headerView.findViewById(R.id.ll_fans_push_container);
        pushView = (TextView) headerView.findViewById(R.id.tv_fans_push);
        babyBgForegroundView = (ImageView) headerView.findViewById(R.id.iv_baby_bg_foreground);
        goToPublishView = (ImageView) headerView.findViewById(R.id.iv_go_to_publish);
        newPictureCloseView = (ImageView) headerView.findViewById(R.id.iv_close_new_picture);
        babyBgView = (ImageView) headerView.findViewById(R.id.iv_baby_bg);
        inviteBubbleView = headerView.findViewById(R.id.fl_invite_parent_hint_container);
        familyFansContainer = headerView.findViewById(R.id.fl_family_fans_count_container);
        familyFansCountView = (TextView) headerView.findViewById(R.id.tv_family_fans_count);
        inviteParentHintView = (TextView) headerView.findViewById(R.id.tv_invite_parent_hint);
        uploadStateView = (TimeUploadStateView) headerView.findViewById(R.id.up_load_state);
        redPacketContainer = headerView.findViewById(R.id.ll_red_packet_container);
        redPacketContentView = (TextView) headerView.findViewById(R.id.tv_red_packet_context);
        redPacketCloseView = (ImageView) headerView.findViewById(R.id.iv_red_packet_close);
        pregnantInfoView = headerView.findViewById(R.id.ll_pregnant_info);
        pregnantInfoTextView = (TextView) headerView.findViewById(R.id.tv_pregnant_info);
        growUpContentView = (TextView) headerView.findViewById(R.id.tv_time_record_grow_up_content);
        growChangeDetailView = headerView.findViewById(R.id.tv_grow_change_deteail);
        headerIndicatorView = headerView.findViewById(R.id.header_info_indicate);
        photoAlbumContainer = headerView.findViewById(R.id.ll_photo_album_container);
        photoAlbumDescView = (TextView) headerView.findViewById(R.id.tv_photo_album_desc);
        photoAlbumHintView = (TextView) headerView.findViewById(R.id.tv_photo_album_hint);
        photoAlbumCloseView = (ImageView) headerView.findViewById(R.id.iv_photo_album_close);
        photoAlbumIconView = (ImageView) headerView.findViewById(R.id.iv_photo_album_icon);

        babyStateView = (RelativeLayout) headerView.findViewById(R.id.rl_baby_state);
        statusView = (TextView) headerView.findViewById(R.id.tv_status);
        starAniAboveLayout = (LinearLayout) headerView.findViewById(R.id.ll_star_ani_imgs_above);
        starAniBelowLayout = (LinearLayout) headerView.findViewById(R.id.ll_star_ani_imgs_below);
        headerFirstView = headerView.findViewById(R.id.tv_header_first);
        heightAndWeightView = headerView.findViewById(R.id.tv_height_and_weight);
        headerAlbumView = headerView.findViewById(R.id.tv_header_album);
        headerVideoAlbumView = headerView.findViewById(R.id.tv_header_video_album);
        closeBottomAdsView = (ImageView) headerView.findViewById(R.id.iv_time_record_close_bottom_ads);
        adsContentView = (TextView) headerView.findViewById(R.id.tv_time_record_bottom_ads);
        profileTopView.setOnClickListener(this);
        pushView.setOnClickListener(this);
        goToPublishView.setOnClickListener(this);
        newPictureCloseView.setOnClickListener(this);
        familyFansCountView.setOnClickListener(this);
        babyInfoView.setOnClickListener(this);
        growUpContentView.setOnClickListener(this);
        inviteBubbleView.setOnClickListener(this);
        familyFansContainer.setOnClickListener(this);
        inviteParentHintView.setOnClickListener(this);
        redPacketContentView.setOnClickListener(this);
        redPacketCloseView.setOnClickListener(this);
        headerFirstView.setOnClickListener(this);
        heightAndWeightView.setOnClickListener(this);
        headerAlbumView.setOnClickListener(this);
        closeBottomAdsView.setOnClickListener(this);
        adsContentView.setOnClickListener(this);
        pregnantInfoView.setOnClickListener(this);
        photoAlbumCloseView.setOnClickListener(this);
        photoAlbumContainer.setOnClickListener(this);
        // Hooks upload-state taps to analytics once the upload view exists.
        bindUploadStateHelper();
        return headerView;
    }

    private void bindUploadStateHelper() {
        TimeUploadStateView.UploadStatePageTagHelper pageTagHelper = new TimeUploadStateView.UploadStatePageTagHelper() {
            @Override
            public void onStateClick(int stateFlag) {
                // The flags match the upload states in updateUploadState: 2 is in progress, 4
                // failed, 8 paused, each tracked under its own event name.
                if (stateFlag == 2) {
                    trackEvent("首页-上传中点击");
                } else if (stateFlag == 4) {
                    trackEvent("首页-上传失败点击");
                } else if (stateFlag == 8) {
                    trackEvent("首页-上传暂停点击");
                }
            }
        };
        uploadStateView.setUploadStatePageTagHelper(pageTagHelper);
    }

    /**
     * Builds the root layout: header first, then the list with its adapter, header handler, paging
     * and pull-zoom, then scroll and comment listeners, then the theme.
     */
    private void initViews(View root) {
        View header = createHeaderView();
        pullZoomView = (PullZoomFrameLayout) root.findViewById(R.id.pull_zoom_view);
        rightTopInfoContainer = root.findViewById(R.id.rl_right_top_info_container);
        // From Lollipop on, the top bar and the top-right container each grow by the status bar
        // height so their content sits below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View timeRecordTopView = root.findViewById(R.id.rl_time_record_top_view);
            ViewGroup.LayoutParams layoutParams = timeRecordTopView.getLayoutParams();
            int statusHeight = DensityUtils.getStatusBarHeight();
            layoutParams.height = timeRecordTopView.getLayoutParams().height + statusHeight;
            rightTopInfoContainer.getLayoutParams().height += DensityUtils.getStatusBarHeight();
        }
        recyclerView = (CommentRecyclerView) root.findViewById(R.id.recycler_view);
        toolbarBgView = (ImageView) root.findViewById(R.id.time_record_toolbar_bg);
        toolbarBgForegroundView = (ImageView) root.findViewById(R.id.time_record_toolbar_bg_foreground);
        switchBabyView = root.findViewById(R.id.rl_switch_baby);
        switchBabyIconView = (ImageView) root.findViewById(R.id.iv_switch_baby);
        refreshView = root.findViewById(R.id.iv_refresh_view);
        babyAvatarDotView = root.findViewById(R.id.view_baby_avatar_dot);
        babyNameCenterView = (TextView) root.findViewById(R.id.tv_baby_name_center);
        squareView = (ImageView) root.findViewById(R.id.iv_square);
        bottomPublishContainer = root.findViewById(R.id.ll_time_record_bottom_publis_view);
        bottomPublishView = (ImageView) root.findViewById(R.id.iv_bottom_publish);
        growStarView = root.findViewById(R.id.rl_grow_star);
        growStarIconView = (ImageView) root.findViewById(R.id.iv_grow_star_icon);
        growStarNumView = (TextView) root.findViewById(R.id.tv_grow_star_num);
        rightTopUploadView = (TextView) root.findViewById(R.id.tv_right_top_upload_container);
        rightTopRedPacketContainer = root.findViewById(R.id.ll_right_top_red_packet_container);
        squareView.setOnClickListener(this);
        switchBabyView.setOnClickListener(this);
        bottomPublishView.setOnClickListener(this);
        rightTopUploadView.setOnClickListener(this);
        rightTopRedPacketContainer.setOnClickListener(this);
        adapter = new MomentAdapter(this);
        // Vertical list whose first adapter item is the header added below; getScrollOffset and
        // the PostEvent scroll depend on that header being position 0.
        layoutManager = new FixedScrollerLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.addHeaderView(header);
        // The foreground mask over the baby background loads once here; only the background itself
        // changes per baby.
        ImageLoader.with(this).load(R.drawable.shequ_img_top_zhezhao).noFade().centerCrop().noPlaceholder().into(babyBgForegroundView);
        initHeaderHandler();
        initLoadMore();
        initPullZoom();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Each scroll recomputes the header offset and the indicator's screen position,
                // which drive toolbar fading and the top-right mirror.
                scrollY = getScrollOffset();
                headerIndicatorView.getLocationOnScreen(indicatorLocation);
                // A visible like animation is anchored to a list item, so its top margin moves
                // with the list by dy to stay over it.
                if (likeAnimView != null && likeAnimView.getVisibility() == View.VISIBLE) {
                    likeAnimParams.topMargin -= dy;
                    likeAnimView.requestLayout();
                }
                // Indicator still below the threshold: header cards are on screen, so the
                // top-right mirror is hidden.
                if (indicatorLocation[1] >= headerTopThreshold) {
                    if (rightTopInfoContainer.getVisibility() == View.VISIBLE) {
                        rightTopInfoContainer.setVisibility(View.GONE);
                    }
                    headerScrolledPast = false;
                } else {
                    // Header scrolled past: an active upload wins the top-right slot over a red
                    // packet; with neither, the slot is hidden.
                    if (uploadStateView.getVisibility() == View.VISIBLE) {
                        rightTopRedPacketContainer.setVisibility(View.GONE);
                        rightTopInfoContainer.setVisibility(View.VISIBLE);
                        rightTopUploadView.setVisibility(View.VISIBLE);
                    } else if (redPacketContainer.getVisibility() == View.VISIBLE) {
                        rightTopInfoContainer.setVisibility(View.VISIBLE);
                        rightTopRedPacketContainer.setVisibility(View.VISIBLE);
                    } else if (rightTopInfoContainer.getVisibility() == View.VISIBLE) {
                        rightTopInfoContainer.setVisibility(View.GONE);
                    }
                    headerScrolledPast = true;
                }
                updateToolbarAlpha(scrollY);
                // Pull-to-zoom is allowed only when the list is exactly at its top.
                if (scrollY == 0) {
                    ((PullZoomFrameLayout) pullZoomView).setZoomable(true);
                } else {
                    ((PullZoomFrameLayout) pullZoomView).setZoomable(false);
                }
            }
        });
        // The list asks before hiding the comment box; true means a visible box was closed and the
        // touch was used for that.
        recyclerView.setHideCommentViewListener(new CommentRecyclerView.HideCommentViewListener() {
            @Override
            public boolean canHide() {
                if (commentView != null) {
                    if (commentView.hide()) {
                        return true;
                    }
                }
                return false;
            }
        });
        applyTheme();
    }

    /**
     * Lazily creates the animator list; every long-running animation goes through here so
     * onDestroyView can cancel it.
     */
    private void addAnimator(Animator animator) {
        if (animators == null) {
            animators = new ArrayList<>();
        }
        animators.add(animator);
    }

    /**
     * The loading placeholder appears only if data takes longer than 100 ms; a page-1 success or
     * showEmptyView removes the pending runnable.
     */
    private void startLoading() {
        //延迟100毫秒显示空页面，列表加载成功后会取消
        mainHandler.postDelayed(showEmptyRunnable, 100);
        loadHome(true);
    }

    private Runnable showEmptyRunnable = new Runnable() {
        @Override
        public void run() {
            inflateEmptyView();
            emptyView.showLoading();
        }
    };

    /**
     * Replaces any pending loading state with an error view whose retry button reloads.
     */
    private void showEmptyView() {
        mainHandler.removeCallbacks(showEmptyRunnable);
        inflateEmptyView();
        emptyView.showError(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry reads the baby id again; with no baby (id 0) it reloads the baby list and
                // shows the error again if that fails, while success does nothing here.
                babyId = BabyManager.getInstance().getCurrentBaby().id;
                if (babyId == 0) {
                    BabyManager.getInstance().loadBabyList(new NetCallback<BabyList>() {
                        @Override
                        public void onSuccess(BabyList result) {

                        }

                        @Override
                        public void onError(Exception e) {
                            showEmptyView();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                } else {
                    loadHome(false);
                }
            }
        });
    }

    /**
     * A ViewStub can be inflated only once, so the non-null emptyView guards against a second
     * inflate.
     */
    private void inflateEmptyView() {
        if (emptyView == null) {
            ((ViewStub) pullZoomView.findViewById(R.id.vs_empty_view)).inflate();
            emptyView = (EmptyView) pullZoomView.findViewById(R.id.empty_view);
        }
    }

    private void initLoadMore() {
        adapter.setNoMoreView(LayoutInflater.from(getActivity()).inflate(R.layout.time_layout_record_home_no_more_view, null));
        adapter.attachRecyclerView(recyclerView);
        adapter.setLoadMoreCallback(new BaseListAdapter.LoadMoreCallback() {
            @Override
            public boolean canLoadMore() {
                return adapter.hasMore();
            }

            @Override
            public void onLoadMore() {
                // Offline, the load-more footer is completed at once instead of sending a request
                // that would fail.
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    adapter.loadMoreCompleted();
                } else {
                    loadMoments(pageIndex + 1, false);
                }
            }
        });
    }

    /**
     * Sets the profile area as the zoom view with its saved height, swaps the switch-baby button
     * for the refresh icon while pulling, and reloads the page when a pull ends.
     */
    private void initPullZoom() {
        ((PullZoomFrameLayout) pullZoomView).setZoomView(profileTopView, zoomViewHeight);
        ((PullZoomFrameLayout) pullZoomView).setRefreshHideView(switchBabyView);
        ((PullZoomFrameLayout) pullZoomView).setRefreshShowView(refreshView);
        ((PullZoomFrameLayout) pullZoomView).setClickView(bottomPublishView);
        ((PullZoomFrameLayout) pullZoomView).setOnPullZoomEndListener(new PullZoomFrameLayout.OnPullZoomEndListener() {
            @Override
            public void onPullZoomEnd() {
                loadHome(false);
            }
        });
        ((PullZoomFrameLayout) pullZoomView).setOnSetHeightListener(new PullZoomFrameLayout.OnSetHeightListener() {
            @Override
            public void onSetHeight(int height) {
                // The reported height is kept so onSaveInstanceState can restore the same zoom
                // height after recreation.
                zoomViewHeight = height;
            }
        });
    }

    /**
     * Merges locally stored moments of the current baby whose record time lies in the given window
     * into the list, redrawing only when some were found.
     */
    private void loadMomentsBetween(MomentPostService2 service, long startTime, long endTime) {
        List<Moment> momentList = service.queryMoments(BabyManager.getInstance().getCurrentBaby().id, startTime, endTime);
        if (!CollectionUtils.isEmpty(momentList)) {
            adapter.addMoments(momentList);
            adapter.notifyMomentsChanged(true);
        }
    }

    /**
     * Searches local moments by keyword; the search waits until momentLoader has its service, so
     * the callback may fire later.
     */
    public void queryMoments(final String keyword, final MomentQueryCallback<Moment> callback) {
        momentLoader.load(new MomentLoader.LoadCallback() {
            @Override
            public void onLoaded(final MomentPostService2 service) {
                service.searchMoments(keyword, callback);
            }

        });
    }

    /**
     * Type 1 clears the upload card and mirror; 2, 4 and 8 show progress, failure count or pause
     * in both the header card and the top-right text.
     */
    private void updateUploadState(int type, float progress, int failCount, int currentPos, int totalPos) {
        if (type == 1) {
            uploadStateView.reset();
            viewHandler.hide(uploadStateView);
            rightTopUploadView.setVisibility(View.GONE);
            // With the upload mirror gone, a visible red packet may take the top-right slot, but
            // only once the header is scrolled past.
            if (redPacketContainer.getVisibility() == View.VISIBLE && headerScrolledPast) {
                rightTopRedPacketContainer.setVisibility(View.VISIBLE);
            }
        } else {
            viewHandler.show(uploadStateView);
            if (headerScrolledPast) {
                rightTopInfoContainer.setVisibility(View.VISIBLE);
            }
            // While uploading, the upload text owns the top-right slot, so the red-packet mirror
            // is hidden.
            rightTopRedPacketContainer.setVisibility(View.GONE);
            rightTopUploadView.setVisibility(View.VISIBLE);
            if (type == 2) {
                uploadStateView.showProgress(progress, currentPos ,totalPos);
                // Percent for the mirror, capped at 99 so it never shows 100 before the final
                // state: 0.5 gives 50, 1.0 gives 100 and becomes 99.
                int pro = (int) (progress * 100);
                if (pro >= 100) {
                    pro = 99;
                }
                rightTopUploadView.setText(getString(R.string.upload_progress, pro));
            } else if (type == 4) {
                uploadStateView.showFail(failCount);
                rightTopUploadView.setText(getString(R.string.upload_fail, failCount));
            } else if (type == 8) {
                uploadStateView.showPause();
                rightTopUploadView.setText(getString(R.string.upload_stop));
            }
        }
    }
    /**
     * Once the local post service is ready, work hops to the main thread, merges any window left
     * pending by loadMoments and refreshes the upload state.
     */
    private void syncPostStatus() {
        momentLoader.load(new MomentLoader.LoadCallback() {
            @Override
            public void onLoaded(final MomentPostService2 service) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        long t = System.currentTimeMillis();
                        // The service may become ready after the fragment was detached; the early
                        // return keeps view updates off a dead fragment.
                        if (!isAdded()) {
                            return;
                        }
                        if (pendingLoad) {
                            pendingLoad = false;
                            loadMomentsBetween(service, pendingStartTime, pendingEndTime);
                        }
                        updatePostStatus(service);
                        int cost = (int) (System.currentTimeMillis() - t);
                        // Runs slower than 200 ms are reported to analytics with their duration.
                        if (cost > 200) {
                            MobclickAgent.onEventValue(UiUtils.getApp(), "kTimeHomeOnResumeCostTime", null, cost);
                        }
                    }
                });
            }
        });
    }

    private void updatePostStatus(MomentPostService2 service) {
        PostStatus postStatus = service.getPostStatus();
        updateUploadState(postStatus.state, postStatus.progress, postStatus.failCount, postStatus.current, postStatus.total);
    }

    private void initAdapter() {
        adapter.setMomentActionListener(new MomentActionListener(this));
    }

    @Override
    public void onPause() {
        setLikeAnimHidden(true);
        super.onPause();
    }

    /**
     * Requests one page of moments: page 1 reads newest first from record time 0, later pages read
     * older moments before the adapter's last record time. With retry on page 1, the first answer
     * may come from cache and a second call without retry then fetches fresh data.
     */
    private void loadMoments(final int page, final boolean retry) {
        // The field, not the parameter, is what the callback reads, so it reflects the page of the
        // most recent call.
        pageIndex = page;
        lastRefreshTime = TimeUtils.currentTimeMillis();
        momentListRequest = new MomentListRequest();
        if (page == 1) {
            momentListRequest.setBabyId(babyId).setDirection(2).setRecordTime(0);
            if (retry) {
                momentListRequest.enableCache();
            }
        } else {
            momentListRequest.setBabyId(babyId).setDirection(1).setRecordTime(adapter.getLastRecordTime());
        }
        addRequest(momentListRequest, new NetCallback<MomentListResult>() {
            @Override
            public void onSuccess(MomentListResult result) {
                if (result.isSuccess()) {
                    if (ActivityUtils.isInvalid(TimeHomeFragment.this)) {
                        return;
                    }
                    // A first page replaces the list: it cancels the loading placeholder, clears
                    // items and hides the error view.
                    if (pageIndex == 1) {
                        mainHandler.removeCallbacks(showEmptyRunnable);
                        adapter.clear();
                        if (emptyView != null) {
                            emptyView.setVisibility(View.GONE);
                        }
                        boolean growChanged = false;
                        if (!CollectionUtils.isEmpty(result.mFeedItems)) {
                            for (MomentFeedItem item : result.mFeedItems) {
                                // The render-type 3 item is the grow-up card; it fills the header
                                // card and leaves the list, and the break right after remove keeps
                                // the for-each loop from iterating a modified list.
                                if (item.mRenderType == 3) {
                                    growUpTargetUrl = item.getMomentInfo().getTargetUrl();
                                    showGrowUpContent(item.getMomentInfo().getContent());
                                    growChanged = true;
                                    result.mFeedItems.remove(item);
                                    break;
                                }
                            }
                        }
                        if (!growChanged) {
                            showGrowUpContent(null);
                        }
                        updatePublishView();
                    }
                    // Any returned item means there may be more; an empty page ends paging.
                    adapter.setHasMore(!CollectionUtils.isEmpty(result.mFeedItems));
                    // The window for local moments runs from the new page's oldest record time
                    // back to the list's previous last time; with no more pages the start is 0, so
                    // all older local moments are included.
                    long endTime = adapter.getLastRecordTime();
                    MomentPostService2 service = momentLoader.getService();
                    long startTime = adapter.hasMore() ? result.mFeedItems.get(result.mFeedItems.size() - 1).getMomentInfo().getRecordTime() : 0;
                    // Without a ready service the window is stored, and syncPostStatus merges it
                    // later.
                    if (service == null) {
                        pendingLoad = true;
                        pendingStartTime = startTime;
                        pendingEndTime = endTime;
                    } else {
                        loadMomentsBetween(service, startTime, endTime);
                    }
                    if (!CollectionUtils.isEmpty(result.mFeedItems)) {
                        List<Moment> moments = new ArrayList<>(result.mFeedItems.size());
                        for (MomentFeedItem item :
                                result.mFeedItems) {
                            Moment moment = item.getMomentInfo();
                            // Server moments are stamped with the signed-in user's id before they
                            // reach the adapter.
                            moment.setLocalUserId(AccountManager.getInstance().getUser().mUId);
                            moments.add(moment);
                        }
                        adapter.addMoments(moments);
                        adapter.notifyMomentsChanged(true);
                    } else if (pageIndex == 1) {
                        adapter.showEmpty();
                    }
                    adapter.loadMoreCompleted();
                    // A fresh first page returns the list to its top.
                    if (pageIndex == 1) {
                        layoutManager.scrollToPosition(0);
                    }
                    // After a cache-enabled first page, the same page is fetched again without
                    // cache, so at most two requests are made per refresh.
                    if (pageIndex == 1 && retry) {
                        loadMoments(pageIndex, false);
                    }
                } else {
                    // A failed answer on a cache-enabled first page retries once without cache;
                    // otherwise the server message is toasted and the error view shown.
                    if (pageIndex == 1 && retry) {
                        loadMoments(pageIndex, false);
                    } else {
                        ToastUtils.show(result.mMessage);
                        showEmptyView();
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                if (retry && pageIndex == 1) {
                    loadMoments(pageIndex, false);
                } else {
                    showEmptyView();
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Reloads the whole page for the current baby: home info, first moments page and the
     * position-8 ad. With no baby (id 0) it only shows the error view.
     */
    private void loadHome(final boolean fromcreate) {
        userId = AccountManager.getInstance().getUser().mUId;
        babyId = BabyManager.getInstance().getCurrentBaby().id;
        if (babyId == 0) {
            showEmptyView();
            return;
        }
        // 1 means born, 2 means not yet born; header binding and click routing branch on this.
        babyType = BabyManager.getInstance().getCurrentBaby().isBorn ? 1 : 2;
        homeRequest = new TimeHomeRequest();
        homeRequest.setBabyId(babyId);
        addRequest(homeRequest, new NetCallback<TimeHomeResult>() {
            @Override
            public void onSuccess(TimeHomeResult result) {
                if (result.isSuccess() && result != null) {
                    // Storing the result is what lets onClick handle taps, since onClick ignores
                    // everything while homeResult is null.
                    homeResult = result;
                    momentPosted = false;
                    // When the server's publish permission differs from the cached baby, the
                    // cached permissions are replaced and the publish button updated.
                    if (BabyManager.getInstance().getCurrentBaby().canPublish() != result.hasPublishPermission() ) {
                        BabyManager.getInstance().getCurrentBaby().permissions = result.mBabyInfo.mPermissions;
                        updatePublishView();
                    }
                    // Resets header cards that must be re-decided on every load before
                    // bindHomeData shows them again.
                    initHeaderHandler();
                    bindHomeData();
                    if (homeResult.mMoreInfo != null) {
                        adapter.setSpecialDay(homeResult.mMoreInfo.mIsSpecialDay);
                        if (homeResult.mMoreInfo.mIsSpecialDay &&
                                (!CollectionUtils.isEmpty(homeResult.mMoreInfo.mLikeAnimImages)) && !likeBitmapsLoaded) {

                            likeBitmaps = new ArrayList<>();
                            likeBitmapsLoaded = true;

                            // Like images for special days are loaded synchronously on a plain
                            // background thread, each resized to a 40dp square; failed loads are
                            // skipped.
                            new Thread() {
                                @Override
                                public void run() {
                                    if (getActivity() == null) {
                                        return;
                                    }

                                    int size = UiUtils.dip2px(40);

                                    for (String url : homeResult.mMoreInfo.mLikeAnimImages) {
                                        Object anim = ImageLoader.with(TimeHomeFragment.this).load(url).resize(size, size).getSync();

                                        if (anim != null) {
                                            likeBitmaps.add((Bitmap) anim);
                                        }
                                    }

                                }
                            }.start();


                        }
                    }
                } else if (result.mOperationCode == 6000) {
                    // Operation codes 6000 and 6001 are handled without showing the page: the
                    // first refreshes the baby list, the second opens BreedActivity with back
                    // press disabled and a request to jump home.
                    BabyManager.getInstance().refreshBabyList();
                } else if (result.mOperationCode == 6001) {
                    Intent intent = new Intent(getActivity(), BreedActivity.class);
                    intent.putExtra("can_back_press", false);
                    intent.putExtra("should_jump_home", true);
                    startActivity(intent);
                } else {
                    ToastUtils.show(result.mMessage);
                }
            }

            @Override
            public void onError(Exception e) {
                showEmptyView();
            }

            @Override
            public void onComplete() {

            }
        });
        // The moments page and ad request go out without waiting for home info; fromcreate enables
        // the cache-then-network first load.
        loadMoments(1, fromcreate);
        AdManager.of(8).createRequest().execute();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("zoom_view_height", zoomViewHeight);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        // Every click is ignored until the first home result arrives, since many branches read
        // URLs from it.
        if (homeResult == null) {
            return;
        }
        if (v.getId() == R.id.rl_switch_baby) {
            trackEvent("首页-切换宝宝");
            EventBus.getDefault().post(new SwitchBabyEvent(0));

        } else if (v.getId() == R.id.iv_square) {
            trackEvent("首页-活动礼包");
            // The first tap on the square stops its wobble for good by storing a per-user flag
            // that bindHomeData checks.
            if (squareAnimator != null && squareAnimator.isStarted()) {
                squareAnimator.cancel();
                squareView.clearAnimation();
            }
            PrefUtils.putBoolean(getActivity(), "had_go_square" + userId, true);
            // Opens the server's activity URL, or a fixed fallback when the result has none.
            HybridRouter.open(TextUtils.isEmpty(homeResult.mActivityUrl) ? "http://m.babyapp.example/i/task.html" : homeResult.mActivityUrl, getActivity());

        } else if (v.getId() == R.id.tv_fans_push) {
            // Asks the server to notify family; on success the time is stored so updatePushView
            // hides the card until the push interval passes.
            FansPushRequest request = new FansPushRequest(babyId);
            addRequest(request, new NetCallback<BaseModel>() {
                @Override
                public void onComplete() {

                }

                @Override
                public void onSuccess(BaseModel result) {
                    if (!result.isSuccess()) {
                        ToastUtils.show(result.mMessage);
                        return;
                    }
                    ToastUtils.show("很快就会有人来记录啦!");
                    PrefUtils.putLong(getActivity(), "time_record_last_push_time", System.currentTimeMillis());
                    viewHandler.hide(pushContainer);
                }

                @Override
                public void onError(Exception e) {

                }
            });
            trackEvent("首页-催一下点击");
        } else if (v.getId() == R.id.iv_go_to_publish || v.getId() == R.id.iv_bottom_publish || v.getId() == R.id.iv_home_post_gudie) {
            if (v.getId() == R.id.iv_go_to_publish) {
                trackEvent("首页-新照片检测点击");
            } else if (v.getId() == R.id.iv_bottom_publish) {
                trackEvent("首页-右下角上传");
            }
            hidePostGuide(true);
            EventPostHelper.startPost(this, EventPostHelper.getDefaultPostType());
        } else if (v.getId() == R.id.iv_time_record_close_bottom_ads) {
            viewHandler.hide(adsContainer);
            if (adItem != null) {
                // Remembering the closed ad's content makes the AdEvent handler hide that same ad
                // the next time it arrives.
                PrefUtils.putString(getActivity(), "time_record_last_ads_content", adItem.content);
            }

            trackEvent("首页-广告关闭点击");
        } else if (v.getId() == R.id.iv_close_new_picture) {
            viewHandler.hide(newPictureContainer);
            trackEvent("首页-新照片检测关闭点击");
        } else if (v.getId() == R.id.tv_invite_parent_hint) {
            trackEvent("首页-邀请亲友");
            if (homeResult != null && homeResult.mBabyInfo != null && !TextUtils.isEmpty(homeResult.mBabyInfo.mBubbleUrl)) {
                openBubbleUrl(homeResult.mBabyInfo.mBubbleUrl);
            }

        } else if (v.getId() == R.id.tv_family_fans_count) {
            trackEvent("首页-邀请亲友");
            if (homeResult != null && homeResult.mBabyInfo != null && !TextUtils.isEmpty(homeResult.mBabyInfo.mInviteUrl)) {
                openBubbleUrl(homeResult.mBabyInfo.mInviteUrl);
            }

        } else if (v.getId() == R.id.tv_time_record_bottom_ads) {
            trackEvent("首页-广告点击");
            AdUtils.handleAdClick(adItem, this);
        } else if (v.getId() == R.id.ll_baby_info) {
            trackEvent("首页-宝宝资料页");
            Intent intent;
            // Born babies open their profile by id; otherwise the pregnancy profile opens without
            // an id.
            if (babyType == 1) {
                intent = new Intent(getActivity(), BabyProfileActivity.class);
                intent.putExtra("baby_id", babyId);
            } else {
                intent = new Intent(getActivity(), PregnantBabyProfileActivity.class);
            }
            startActivity(intent);

        } else if (v.getId() == R.id.tv_red_packet_context ||
                v.getId() == R.id.ll_right_top_red_packet_container) {
            // The red-packet URL was stored as the view tag by the RedPacketEvent handler; either
            // tap opens it and hides both the card and its mirror.
            String url = (String)redPacketContentView.getTag();
            if (!TextUtils.isEmpty(url)) {
                HybridRouter.open(url, getActivity());
            }
            if (v.getId() == R.id.tv_red_packet_context) {
                trackEvent("首页-上传成功领红包点击");
            } else {
                trackEvent("首页-领红包点击");
            }
            viewHandler.hide(redPacketContainer);
            rightTopRedPacketContainer.setVisibility(View.GONE);
        } else if (v.getId() == R.id.iv_red_packet_close) {
            viewHandler.hide(redPacketContainer);
            rightTopRedPacketContainer.setVisibility(View.GONE);
            trackEvent("首页-红包关闭点击");
        } else if (v.getId() == R.id.tv_header_first) {
            trackEvent("首页-“第一次”按钮点击");
            Intent intent = new Intent(getActivity(), MomentFirstEventActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.tv_height_and_weight) {
            Intent intent = new Intent(getActivity(), GrowthActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.tv_header_album) {
            trackEvent("首页-“相册”按钮点击");
            Intent intent = new Intent(getActivity(), TimeAlbumHomeActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.iv_close_baby_special_day) {
            specialDayContainer.setVisibility(View.GONE);
            // The close flag uses todayKey plus baby id, so the banner stays hidden only for the
            // current day and that baby.
            PrefUtils.putBoolean(getActivity(), todayKey + babyId, true);
        } else if (v.getId() == R.id.tv_header_video_album) {
            trackEvent("首页-影集");
            HybridRouter.open(homeResult.mAlbumUrl, getActivity());
        } else if (v.getId() == R.id.ll_pregnant_info) {
            Intent intent = new Intent(getActivity(), PregnantBabyProfileActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.tv_status) {
            Intent intent = new Intent(getActivity(), BabyProfileActivity.class);
            intent.putExtra("baby_id", babyId);
            startActivity(intent);
        } else if (v.getId() == R.id.rl_grow_star) {
            HybridRouter.open(getGrowStarUrl(), getActivity());
            trackEvent("首页-成长之星点击");
        } else if (v.getId() == R.id.rl_baby_profile_top) {
            trackEvent("首页-宝宝资料页");
            Intent intent;
            if (babyType == 1) {
                intent = new Intent(getActivity(), BabyProfileActivity.class);
                intent.putExtra("baby_id", babyId);
            } else {
                intent = new Intent(getActivity(), PregnantBabyProfileActivity.class);
            }
            startActivity(intent);
        } else if (v.getId() == R.id.fl_invite_parent_hint_container
                || v.getId() == R.id.fl_family_fans_count_container) {

        } else if (v.getId() == R.id.tv_time_record_grow_up_content) {
            // Opens the target URL taken from the grow-up item of the last first page.
            HybridRouter.open(growUpTargetUrl, getActivity());
            trackEvent("首页-成长变化卡片");
        } else if (v.getId() == R.id.tv_right_top_upload_container) {
            // The top-right upload text forwards to the header card's own state click, so both
            // places behave alike.
            uploadStateView.performStateClick();
        } else if (v.getId() == R.id.ll_photo_album_container) {
            trackEvent("首页-影集推荐点击");
            HybridRouter.open(albumTargetUrl, getContext());
        } else if (v.getId() == R.id.iv_photo_album_close) {
            trackEvent("首页-影集推荐关闭点击");
            // The closed hint's key, kept in the description view's tag, is appended and saved per
            // user; updateAlbumHint then skips it and shows the next hint or hides the card.
            albumHintIds += (String)photoAlbumDescView.getTag();
            PrefUtils.putString(getContext(), "album_hint_id_str" + userId, albumHintIds);
            updateAlbumHint();
        }
    }

    /**
     * Only when the router actually opens the link is the bubble hidden, its bounce ended and
     * detached, and further bubbles suppressed.
     */
    private void openBubbleUrl(String url) {
        if (HybridRouter.open(url, getActivity())) {
            inviteBubbleView.setVisibility(View.GONE);
            Object anim = inviteBubbleView.getTag();
            if (anim != null && anim instanceof ObjectAnimator) {
                ((ObjectAnimator) anim).end();
                ((ObjectAnimator) anim).setTarget(null);
                inviteBubbleView.setTag(null);
            }
            showInviteBubble = false;
        }
    }

    /**
     * The push card shows only for a born baby with the push permission and only after the
     * configured number of days since the last push; 3 days gives 259,200,000 ms.
     */
    private void updatePushView() {
        if (babyType == 2 || homeResult == null) {
            viewHandler.hide(pushContainer);
            return;
        }
        long lastPushTime = PrefUtils.getLong(getActivity(), "time_record_last_push_time");
        long pushInterval = TimeRecordUtils.getPushIntervalDays() * 24 * 60 * 60 * 1000;
        if (BabyManager.getInstance().getCurrentBaby().hasPermission("can_show_push_a_push") && (System.currentTimeMillis() - lastPushTime) >= pushInterval) {
            viewHandler.show(pushContainer);
        } else {
            viewHandler.hide(pushContainer);
        }
    }

    /**
     * Only hides the card; showing waits for new images from the scanning service through
     * showNewPictures.
     */
    private void updateNewPicture() {
        if (!canShowNewPicture()) {
            viewHandler.hide(newPictureContainer);
        }
    }


    /**
     * Thumbnails are inserted at index 0 so the newest sit first; the layout's final child is
     * kept, and once the row holds maxImageCount thumbnails plus that child, the oldest thumbnail
     * just before it is removed.
     */
    private void showNewPictures(List<String> paths) {
        if (canShowNewPicture() && !CollectionUtils.isEmpty(paths)) {
            viewHandler.show(newPictureContainer);
            int minimumWidth = UiUtils.dip2px(48);
            int maxImageCount = getMaxImageCount();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(minimumWidth + UiUtils.dip2px(5), minimumWidth);
            for (int j = 0; j < paths.size() && j < maxImageCount; j++) {
                RoundedImageView imageView = new RoundedImageView(getActivity());
                imageView.setCornerRadius(3);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setPadding(0, 0, UiUtils.dip2px(5), 0);
                if (newPictureLayout.getChildCount() >= maxImageCount + 1) {
                    newPictureLayout.removeViewAt(newPictureLayout.getChildCount() - 2);
                }
                newPictureLayout.addView(imageView, 0, params);
                // Local files are loaded as 48dp squares without memory or disk cache.
                ImageLoader.with(this).load("file://" + paths.get(j)).resize(minimumWidth, minimumWidth).skipMemoryCache().skipDiskCache().centerCrop().into(imageView);
            }
        }
    }

    /**
     * New-picture detection applies only to a loaded born baby with the matching permission.
     */
    private boolean canShowNewPicture() {
        if (babyType == 2 || homeResult == null) {
            return false;
        }
        if (BabyManager.getInstance().getCurrentBaby().hasPermission("can_show_index_new_pic")) {
            return true;
        }
        return false;
    }

    /**
     * Publish button and first-time guide follow the baby's publish permission; hiding here does
     * not mark the guide as seen.
     */
    private void updatePublishView() {
        if (BabyManager.getInstance().getCurrentBaby().canPublish()) {
            bottomPublishContainer.setVisibility(View.VISIBLE);
            showPostGuide();
        } else {
            bottomPublishContainer.setVisibility(View.GONE);
            hidePostGuide(false);
        }
    }

    /**
     * Negative offsets, including the Integer.MIN_VALUE returned when the list has no child, leave
     * the toolbar unchanged.
     */
    private void updateToolbarAlpha(int scrollY) {
        if (scrollY < 0) {
            return;
        }
        // Alpha grows linearly over toolbarHeight: with 300px, scrolling 150px gives 0.5 on both
        // backgrounds, 0.4 on the centered name, and the name is scrolled down by 150px.
        // Integer.MAX_VALUE lands in the opaque branch.
        float alpha = Math.abs(scrollY * 1.0f / toolbarHeight);
        if (alpha < 1) {
            toolbarBgView.setAlpha(alpha);
            toolbarBgForegroundView.setAlpha(alpha);
            babyNameCenterView.setAlpha(alpha * 4 / 5);
            babyNameCenterView.scrollTo(0, scrollY - toolbarHeight);
        } else {
            toolbarBgView.setAlpha(1f);
            toolbarBgForegroundView.setAlpha(1f);
            babyNameCenterView.setAlpha(1f);
            babyNameCenterView.scrollTo(0, 0);
        }
        // On devices with translucent status bars the bar color is set with alpha 0, a light or
        // grey tone picked by light-mode support.
        if (StatusBarUtils.isTranslucentSupported()) {
            int color;
            if (StatusBarUtils.isLightModeSupported()) {
                color = Color.argb(0, 242, 242, 242);
            } else {
                color = Color.argb(0, 117, 117, 117);
            }
            StatusBarHelper.setStatusBarColor(getActivity(), color, false);
        }
    }

    /**
     * Scroll distance of the header: once it has left the top (first visible position above 0) the
     * result is Integer.MAX_VALUE; otherwise it is the header's height minus its decorated bottom,
     * i.e. how much has scrolled off.
     */
    private int getScrollOffset() {
        if (layoutManager == null) {
            layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        }
        int position = layoutManager.findFirstVisibleItemPosition();
        if (position > 0) {
            return Integer.MAX_VALUE;
        } else {
            View firstView = recyclerView.getChildAt(0);
            return firstView == null ? Integer.MIN_VALUE : firstView.getHeight() - layoutManager.getDecoratedBottom(firstView);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume pulls the latest upload status from the local service; the reload after
        // REFRESH_TIME skips the cache retry.
        syncPostStatus();
        if (lastRefreshTime > 0 && TimeUtils.currentTimeMillis() - lastRefreshTime > REFRESH_TIME) {
            loadHome(false);//不需要重试
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment becomes visible again, toolbar and status bar are reapplied from the
        // last known offset.
        if (!hidden) {
            updateToolbarAlpha(scrollY);
        }
    }

    /**
     * Fills the header from homeResult and the cached baby, choosing the born or pregnancy layout,
     * then refreshes invite, new-picture, album and push cards in that order.
     */
    private void bindHomeData() {
        if (homeResult == null) {
            return;
        }
        ImageLoader.with(this).load(BabyManager.getInstance().getCurrentBaby().avatar).placeholder(R.drawable.shequ_img_avatar).circle().centerCrop().error(R.color.transparent).into(babyAvatarView);
        String babyName = BabyManager.getInstance().getCurrentBaby().name;
        if (TextUtils.isEmpty(babyName)) {
            // An empty name falls back to the fixed default label in both name views.
            babyName = "宝宝";
        }
        babyNameCenterView.setText(babyName);
        babyNameLeftView.setText(babyName);
        babyDateView.setText(BabyManager.getInstance().getCurrentBaby().ageDesc);
        // The background bitmap also feeds a blurred copy for the toolbar; a failed or non-bitmap
        // result shows the fixed toolbar image instead.
        ImageLoader.with(this).load(BabyManager.getInstance().getCurrentBaby().background).asBitmap().noFade().listener(new ImageLoadListener() {
            @Override
            public void onStart(View view) {

            }

            @Override
            public void onFailed(View view, String imageUri, String failReason) {
                toolbarBgView.setImageResource(R.drawable.shequ_img_shanghua);
            }

            @Override
            public void onSuccess(View view, String imageUri, Object result) {
                if (result != null && result instanceof Bitmap) {
                    showBlurBackground((Bitmap) result);
                } else {
                    toolbarBgView.setImageResource(R.drawable.shequ_img_shanghua);
                }
            }
        }).centerCrop().into(babyBgView);

        // Until the user has opened the square, its icon wobbles between −5 and 5 degrees, 200 ms
        // each way, forever; the end listener resets rotation once cancelled.
        if (!PrefUtils.getBoolean(getActivity(), "had_go_square" + userId)) {
            squareAnimator = ObjectAnimator.ofFloat(squareView, "rotation", -5, 5);
            squareAnimator.setRepeatMode(ObjectAnimator.REVERSE);
            squareAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            // Pivot sits at half of 25dp plus 5dp on both axes.
            squareView.setPivotX(UiUtils.dip2px(25) / 2 + UiUtils.dip2px(5));
            squareView.setPivotY(UiUtils.dip2px(25) / 2 + UiUtils.dip2px(5));
            squareAnimator.setDuration(200);
            squareAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    squareAnimator.removeAllListeners();
                    squareView.setRotation(0f);
                }
            });
            addAnimator(squareAnimator);
            squareAnimator.start();
        }

        if (BabyManager.getInstance().shouldShowAvatarDot()) {
            babyAvatarDotView.setVisibility(View.VISIBLE);
        } else {
            babyAvatarDotView.setVisibility(View.GONE);
        }
        // The special-day banner comes from a ViewStub inflated on first use, and shows only when
        // the server sends text and it was not closed today for this baby.
        if (!TextUtils.isEmpty(homeResult.mBabyInfo.mSpecialDay)
                && !PrefUtils.getBoolean(getActivity(), todayKey + babyId)) {
            if (specialDayContainer == null) {
                ((ViewStub) pullZoomView.findViewById(R.id.vs_special_day)).inflate();
                specialDayContainer = pullZoomView.findViewById(R.id.ll_time_home_special_day_container);
                specialDayTextView = (TextView) pullZoomView.findViewById(R.id.tv_baby_special_day);
                specialAvatarView = (ImageView) pullZoomView.findViewById(R.id.iv_special_avatar);
                specialDayCloseView = (ImageView) pullZoomView.findViewById(R.id.iv_close_baby_special_day);
                specialDayCloseView.setOnClickListener(this);
            }
            specialDayContainer.setVisibility(View.VISIBLE);
            specialDayTextView.setText(homeResult.mBabyInfo.mSpecialDay);
            ImageLoader.with(this).load(BabyManager.getInstance().getCurrentBaby().avatar).placeholder(R.drawable.shequ_img_avatar).into(specialAvatarView);
        } else {
            if (specialDayContainer != null) {
                specialDayContainer.setVisibility(View.GONE);
            }
        }


        if (homeResult.mIsOpenAlbum) {
            headerVideoAlbumView.setVisibility(View.VISIBLE);
            // The video album click listener is attached only when albums are open for this baby.
            headerVideoAlbumView.setOnClickListener(this);
        } else {
            headerVideoAlbumView.setVisibility(View.GONE);
        }
        if (babyType == 1) {
            pregnantInfoView.setVisibility(View.GONE);
            babyStateView.setVisibility(View.GONE);
            headerFirstView.setVisibility(View.VISIBLE);
            heightAndWeightView.setVisibility(View.VISIBLE);
            growStarView.setVisibility(View.VISIBLE);
            growStarView.setOnClickListener(this);
            growStarNumView.setText(String.valueOf(homeResult.mStarCount));
        } else {
            headerFirstView.setVisibility(View.GONE);
            heightAndWeightView.setVisibility(View.GONE);
            babyStateView.setVisibility(View.VISIBLE);
            pregnantInfoView.setVisibility(View.VISIBLE);
            growStarView.setVisibility(View.GONE);
            pregnantInfoTextView.setText(homeResult.mBabyInfo.mDayToBron);
            // dueDate is compared in seconds against now in seconds, then divided by 86,400; a due
            // date 10 days ahead gives 10, below 14, so the status view shows.
            int babyBornLeftDays = (int) ((BabyManager.getInstance().getCurrentBaby().dueDate - TimeUtils.currentTimeMillis() / 1000) / (24 * 60 * 60));
            if (babyBornLeftDays < 14) {
                statusView.setVisibility(View.VISIBLE);
                if (starAnimHelper == null) {
                    starAnimHelper = new StarAnimHelper(starAniAboveLayout, starAniBelowLayout);
                }
                statusView.setOnClickListener(this);
                // On the due day the birth dialog appears once per baby, with a flag saved right
                // after showing it.
                if (TimeUtils.isSameDay(BabyManager.getInstance().getCurrentBaby().dueDate, System.currentTimeMillis() / 1000) && !PrefUtils.getBoolean(getContext(), babyId + "_show_baby_dialog", false)) {
                    new InputDialog.InputDialogBuilder(getActivity())
                            .setImage(R.drawable.shequ_img_popup_bear)
                            .setMessage(getString(R.string.baby_be_to_bron))
                            .setPositiveText(R.string.baby_is_bron)
                            .setCallback(new InputDialog.YBDialogCallback() {
                                @Override
                                public void onClick(InputDialog dialog, YBDialogAction which) {
                                    Intent intent = new Intent(getActivity(), BabyProfileActivity.class);
                                    intent.putExtra("baby_id", BabyManager.getInstance().getCurrentBaby().id);
                                    startActivity(intent);
                                }
                            })
                            .setNegativeText(R.string.baby_not_bron)
                            .show();
                    PrefUtils.putBoolean(getContext(), babyId + "_show_baby_dialog", true);
                }
                // The star animation runs whenever the status view is visible, not only on the due
                // day.
                starAnimHelper.start();
            } else {
                statusView.setVisibility(View.GONE);
            }
        }
        updateInviteViews();
        updateNewPicture();
        updateAlbumHint();
        updatePushView();
    }

    /**
     * Blurs the background with radius 15 on a background task and sets it on the toolbar when the
     * activity still exists, falling back to the fixed image when blurring returns null.
     */
    private void showBlurBackground(final Bitmap result) {
        UiUtils.execute(new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                return BitmapUtils.blur(getActivity(), result, 15);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                onBlurFinished(bitmap);
            }

            protected void onBlurFinished(Bitmap bitmap) {
                if (getActivity() != null) {
                    if (bitmap != null) {
                        toolbarBgView.setImageBitmap(bitmap);
                    } else {
                        toolbarBgView.setImageResource(R.drawable.shequ_img_shanghua);
                    }
                }
            }
        }, new Void[0]);
    }

    /**
     * Invite views are hidden during pregnancy; the fans count needs invite text, and the bubble
     * additionally needs showInviteBubble and bubble text.
     */
    private void updateInviteViews() {
        if (babyType == 2) {
            inviteBubbleView.setVisibility(View.GONE);
            familyFansContainer.setVisibility(View.GONE);
            return;
        }
        if (homeResult != null && homeResult.mBabyInfo != null && !TextUtils.isEmpty(homeResult.mBabyInfo.mInviteTxt)) {
            familyFansContainer.setVisibility(View.VISIBLE);
            familyFansCountView.setText(homeResult.mBabyInfo.mInviteTxt);
        } else {
            familyFansContainer.setVisibility(View.GONE);
        }
        if (!showInviteBubble) {
            return;
        }
        if (homeResult == null || homeResult.mBabyInfo == null || TextUtils.isEmpty(homeResult.mBabyInfo.mBubbleTxt)) {
            inviteBubbleView.setVisibility(View.GONE);
            return;
        } else {
            inviteBubbleView.setVisibility(View.VISIBLE);
        }
        inviteParentHintView.setText(homeResult.mBabyInfo.mBubbleTxt);
        // A previous bounce stored in the tag is ended and detached first, so repeated binds never
        // stack animators on the bubble.
        Object anim = inviteBubbleView.getTag();
        if (anim != null && anim instanceof ObjectAnimator) {
            ((ObjectAnimator) anim).end();
            ((ObjectAnimator) anim).setTarget(null);
            inviteBubbleView.setTag(null);
        }
        float anchorY = inviteBubbleView.getTranslationY();
        // Bounces from its current offset up 16px and back over 1000 ms, repeated twice, so it
        // plays three times in total.
        ObjectAnimator bounceAnim = ObjectAnimator.ofFloat(inviteBubbleView, "translationY", anchorY, -16, anchorY);
        bounceAnim.setDuration(1000);
        bounceAnim.setRepeatCount(2);
        bounceAnim.start();
        inviteBubbleView.setTag(bounceAnim);
    }

    @Override
    public void onDestroyView() {
        // Teardown mirrors setup: events stop first, an idle handler that has not run yet is
        // removed, then animators, loaders, adapter and the image service are released.
        EventBus.getDefault().unregister(this);
        Looper.myQueue().removeIdleHandler(idleHandler);
        ((PullZoomFrameLayout) pullZoomView).release();
        if (!CollectionUtils.isEmpty(animators)) {
            for (Animator animator : animators) {
                if (animator.isStarted()) {
                    animator.cancel();
                }
            }
            animators.clear();
        }
        // onPause passes true and this passes false to stopAnim; both calls stop the like
        // animation.
        setLikeAnimHidden(false);
        if (momentLoader != null) {
            momentLoader.release();
        }
        if (adapter != null) {
            adapter.release();
        }
        if (starAnimHelper != null) {
            starAnimHelper.stop();
        }
        if (viewHandler != null) {
            viewHandler.release();
        }
        // A still-pending loading placeholder would otherwise run against a destroyed view.
        mainHandler.removeCallbacks(showEmptyRunnable);
        imageServiceConnector.unregister(imageServiceCallback);
        imageServiceConnector.disconnect();
        if (commentView != null) {
            commentView.release();
        }
        super.onDestroyView();
    }

    private void setLikeAnimHidden(boolean hidden) {
        if (likeAnimView != null) {
            likeAnimView.stopAnim(hidden);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ClearNewPictureEvent event) {
        // Removes every thumbnail but the layout's final child, matching the child that
        // showNewPictures always keeps.
        int childCount = newPictureLayout.getChildCount();
        for (int i = 0; i < childCount - 1; i++) {
            newPictureLayout.removeViewAt(0);
        }
        viewHandler.hide(newPictureContainer);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(StatusChangeEvent event) {
        updateUploadState(event.state, event.progress, event.failCount, event.current, event.total);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(HideCommentEvent event) {
        if (commentView != null) {
            commentView.hide();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(StarChangeEvent event) {
        // Star changes apply only while the star badge is visible. The count is capped at
        // event.max: count 8, delta 3, max 10 gives 11 > 10, so it becomes 10 and the text is set
        // without the slide.
        if (growStarView.getVisibility() == View.VISIBLE && homeResult != null) {
            boolean scaleSuc;
            if (homeResult.mStarCount + event.delta <= event.max) {
                homeResult.mStarCount += event.delta;
                scaleSuc = true;
            } else {
                homeResult.mStarCount = event.max;
                scaleSuc = false;
            }
            // Without animation the number is just replaced.
            if (!event.animate) {
                growStarNumView.setText(String.valueOf(homeResult.mStarCount));
                return;
            }
            AnimatorSet scaleAnim = new AnimatorSet();
            scaleAnim.playTogether(ObjectAnimator.ofFloat(growStarIconView, "scaleX", 1, 1.12f, 1), ObjectAnimator.ofFloat(growStarIconView, "scaleY", 1, 1.12f, 1));
            scaleAnim.setDuration(200);
            addAnimator(scaleAnim);
            scaleAnim.start();
            if (!scaleSuc) {
                growStarNumView.setText(String.valueOf(homeResult.mStarCount));
            } else {
                // A successful increase slides the old number up and out in 100 ms, swaps the
                // text, then slides the new number in from 15dp below in another 100 ms.
                AnimatorSet textAnimUp = new AnimatorSet();
                textAnimUp.playTogether(
                        ObjectAnimator.ofFloat(growStarNumView, "alpha", 1, 0),
                        ObjectAnimator.ofFloat(growStarNumView, "translationY", 0, -UiUtils.dip2px(15))
                );
                textAnimUp.setDuration(100);
                textAnimUp.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        growStarNumView.setText(String.valueOf(homeResult.mStarCount));

                        AnimatorSet textAnimDown = new AnimatorSet();
                        textAnimDown.playTogether(
                                ObjectAnimator.ofFloat(growStarNumView, "alpha", 0, 1),
                                ObjectAnimator.ofFloat(growStarNumView, "translationY", UiUtils.dip2px(15), 0));
                        textAnimDown.setDuration(100);
                        addAnimator(textAnimDown);
                        textAnimDown.start();
                    }
                });
                addAnimator(textAnimUp);
                textAnimUp.start();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentChangedEvent event) {
        if (event.moment != null) {
            // The first moment change after a post hides and remembers the special-day banner,
            // then clears momentPosted so this happens once.
            if (momentPosted && specialDayContainer != null) {
                specialDayContainer.setVisibility(View.GONE);
                PrefUtils.putBoolean(getActivity(), todayKey + babyId, true);
                momentPosted = false;
            }
            adapter.updateMoment(event.moment);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentPostEvent event) {
        adapter.updateMoment(event.moment);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RedPacketEvent event) {
        if (event.redPacket != null) {
            viewHandler.show(redPacketContainer);
            // The red packet takes the top-right slot only when the header is scrolled past and no
            // upload text is showing, the same priority the scroll listener uses.
            if (headerScrolledPast && rightTopUploadView.getVisibility() != View.VISIBLE) {
                rightTopRedPacketContainer.setVisibility(View.VISIBLE);
                rightTopInfoContainer.setVisibility(View.VISIBLE);
            }
            redPacketContentView.setText(event.redPacket.content);
            // The URL is kept as the text view's tag for onClick.
            redPacketContentView.setTag(event.redPacket.url);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PostEvent event) {
        if (!CollectionUtils.isEmpty(event.moments)) {
            momentPosted = true;
            // addMoments returns where the new moments landed; an in-range position scrolls them
            // into view after layout, 45dp from the top and shifted by one when a header occupies
            // position 0.
            final int position = adapter.addMoments(event.moments);
            if (position >= 0 && position < adapter.getMomentCount()) {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        layoutManager.scrollToPositionWithOffset(adapter.hasHeader() ? position + 1: position, UiUtils.dip2px(45));
                        // The one-pixel smooth scroll makes a real scroll pass through the scroll
                        // listener, so toolbar and top-right state match the new position.
                        recyclerView.smoothScrollBy(0, 1);
                    }
                });
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AdEvent event) {
        // Only position 8, the one requested in loadHome, is handled. An empty list clears the ad;
        // otherwise only the first ad is used, and it is hidden if its content equals the last one
        // the user closed.
        if (event.position == 8) {
            if (CollectionUtils.isEmpty(event.ads)) {
                adItem = null;
                viewHandler.hide(adsContainer);
            } else {
                adItem = event.ads.get(0);
                String lastAdsContent = PrefUtils.getString(getActivity(), "time_record_last_ads_content");
                if (!TextUtils.equals(lastAdsContent, adItem.content)) {
                    viewHandler.show(adsContainer);
                    adsContentView.setText(adItem.content);
                } else {
                    viewHandler.hide(adsContainer);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ThemeChangedEvent event) {
        applyTheme();
    }

    /**
     * Each themed icon is replaced only when the theme supplies it and its view exists; missing
     * entries keep the current drawable.
     */
    private void applyTheme() {
        ThemeConfig themeConfig = ThemeManager.getInstance().getCurrentTheme();
        if (themeConfig != null) {
            if (themeConfig.switchBabyIcon != null && switchBabyIconView != null) {
                switchBabyIconView.setImageDrawable(themeConfig.switchBabyIcon);
            }
            if (themeConfig.inviteIcon != null && familyFansCountView != null) {
                familyFansCountView.setCompoundDrawablesWithIntrinsicBounds(themeConfig.inviteIcon, null, null, null);
            }
            if (themeConfig.squareIcon != null && squareView != null) {
                squareView.setImageDrawable(themeConfig.squareIcon);
            }
            if (themeConfig.publishIcon != null && bottomPublishView != null) {
                bottomPublishView.setImageDrawable(themeConfig.publishIcon);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BabyEvent event) {
        if (getActivity() == null) {
            return;
        }
        // Any baby event stops the like animation before deciding whether to reload.
        setLikeAnimHidden(true);
        // Types 2, 3, 7 and 8 reload and re-enable the invite bubble only when they concern a baby
        // other than the current one (type 3 also when none is set); types 5 and 6 reload for the
        // current baby; type 9 only updates the publish button.
        if (event.type == 2 && BabyManager.getInstance().getCurrentBaby().id != babyId) {
            loadHome(false);
            showInviteBubble = true;
        } else if (event.type == 5 && event.babyId == babyId) {
            loadHome(false);
        } else if (event.type == 7 && event.babyId != babyId) {
            loadHome(false);
            showInviteBubble =  true;
        } else if (event.type == 8) {
            if (event.babyId != babyId) {
                loadHome(false);
                showInviteBubble = true;
            }
        } else if (event.type == 3) {
            if (babyId == 0 || event.babyId != babyId) {
                loadHome(false);
                showInviteBubble = true;
            }
        } else if (event.type == 6 && event.babyId == babyId) {
            loadHome(false);
        } else if (event.type == 9 && event.babyId == babyId) {
            updatePublishView();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PublishRequestEvent event) {
        // Requests from elsewhere start posting with the requested type and mark the guide as
        // seen.
        if (event != null) {
            hidePostGuide(true);
            EventPostHelper.startPost(this, event.postType);
        }
    }

    /**
     * Runs on the posting thread with priority 1 because EventBus only allows cancelEventDelivery
     * in POSTING handlers; cancelling keeps lower-priority subscribers from receiving the share
     * result.
     */
    @Subscribe(threadMode = ThreadMode.POSTING, priority = 1)
    public void onEventMainThread(ShareEvent event) {
        EventBus.getDefault().cancelEventDelivery(event);
        // Successful shares (code 0) of the chosen moment are tracked except for the Sina
        // platform.
        if (shareMoment != null && event.code == 0 && !TextUtils.equals(event.platform , "Sina")) {
            TrackUtils.trackShare(shareMoment.getBabyId(),2,UiUtils.parseLong(shareMoment.getMomentId()));
        }

    }

    public int getBabyType(){
        return babyType;
    }

    @Override
    public void showLoadingDialog(String message) {
        super.showLoadingDialog(message);
    }

    @Override
    public void dismissLoadingDialog() {
        super.dismissLoadingDialog();
    }

    /**
     * Remembers the moment so the share callbacks below know what is being shared.
     */
    public void shareMoment(Moment moment) {
        this.shareMoment = moment;
        showShareDialog(getActivity(), "timeline_weixin_qzone_qq_weibo_copy");
    }

    @Override
    public void onShareItemClick(final int shareType) {
        // Only render types 1, 2 and 6 are shared through this path; others are ignored here and
        // super is not called.
        if (this.shareMoment != null && (shareMoment.getRenderType() == 2
                || shareMoment.getRenderType() == 1 || shareMoment.getRenderType() == 6)) {
            UiUtils.execute(new AsyncTask<Void, Void, Bitmap>() {
                String shareImageUrl = null;
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    showLoading();
                }

                @Override
                protected Bitmap doInBackground(Void... params) {
                    // Type 2 uses the video thumbnail and decodes it unless shareType is 3 or 4;
                    // type 6 uses the album cover thumbnail.
                    if (shareMoment.getRenderType() == 2) {
                        shareImageUrl = shareMoment.getVideo().getThumbUrlOrPath();
                        if (shareType != 4 && shareType != 3) {
                            return ActivityUtils.decodeBitmap(shareImageUrl);
                        }
                    } else if (shareMoment.getRenderType() == 6) {
                        shareImageUrl = shareMoment.getAlbum().getAlbumImg() + ImageUrlSuffix.THUMBNAIL;
                    } else if (shareMoment.getRenderType() == 1 && !CollectionUtils.isEmpty(shareMoment.getPhotos())) {
                        // Type 1 uses the first photo's thumbnail, and for shareType 4 composes
                        // one bitmap from the locally stored photos of that moment, when the local
                        // store has it.
                        shareImageUrl = ((Photo) shareMoment.getPhotos().get(0)).getUrl() + ImageUrlSuffix.THUMBNAIL;
                        if (shareType == 4) {
                            Moment localMoment = momentLoader.getService().getMoment(shareMoment.getMomentId());
                            if (localMoment != null) {
                                Bitmap bitmap = ActivityUtils.composeBitmap(localMoment.getPhotos());
                                return bitmap;
                            }
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    super.onPostExecute(bitmap);
                    dismissLoadingDialog();
                    // shareType 3 gets the long title, all others the short title; shareType 4 is
                    // tracked here on completion.
                    if(shareType == 3){
                        share(shareType, shareMoment.shareContent, shareMoment
                                .shareUrl, shareImageUrl, shareMoment.shareLongTitle, bitmap);
                    }else {
                        share(shareType, shareMoment.shareContent, shareMoment
                                .shareUrl, shareImageUrl, shareMoment.shareTitle, bitmap);
                    }
                    if (shareType == 4) {
                        TrackUtils.trackShare(shareMoment.getBabyId(),2,UiUtils.parseLong(shareMoment.getMomentId()));
                    }
                }
            }, new Void[0]);
            super.onShareItemClick(shareType);
        }
    }

    /**
     * Users who may invite get the invite URL the first time they open a given star stage; the
     * stage string itself is the preference key, so later taps and other users get the normal URL.
     */
    private String getGrowStarUrl() {
        if (!BabyManager.getInstance().getCurrentBaby().hasPermission("can_invite") || TextUtils.isEmpty(homeResult.mStarStage))
            return homeResult.mGrowStarUrl;

        if (!PrefUtils.getBoolean(getActivity(), homeResult.mStarStage, false)) {
            PrefUtils.putBoolean(getActivity(), homeResult.mStarStage, true);
            return homeResult.mGrowStarInviteUrl;
        } else {
            return homeResult.mGrowStarUrl;
        }
    }

    /**
     * Shows the grow-up card, or hides its parent when there is no content. Whitespace is stripped
     * and the text cut to fit one, two or three lines of 15dp characters.
     */
    private void showGrowUpContent(String content) {
        if (TextUtils.isEmpty(content)) {
            ((ViewGroup) growUpContentView.getParent()).setVisibility(View.GONE);
        } else {
            ((ViewGroup) growUpContentView.getParent()).setVisibility(View.VISIBLE);
            growUpContentView.setVisibility(View.VISIBLE);
            Pattern pattern = Pattern.compile("\\s*|\t|\r|\n");
            Matcher matcher = pattern.matcher(content);
            String dest = matcher.replaceAll("");
            // Characters per line across the width minus 48dp; with 20 per line the limits are 48,
            // 28 and 8, so a 30-character text is cut to 28.
            int num = (DensityUtils.getScreenWidth() - UiUtils.dip2px(48)) / ActivityUtils.dp2px(getActivity(), 15);
            int count = 3 * num - 12;
            int count2 = 2 * num - 12;
            int count3 = 1 * num - 12;
            if (dest.length() > count) {
                dest = getString(R.string.grow_up_change_content, dest.substring(0, count));
            } else if (dest.length() > count2) {
                dest = getString(R.string.grow_up_change_content, dest.substring(0, count2));
            } else if (dest.length() > count3) {
                dest = getString(R.string.grow_up_change_content, dest.substring(0, count3));
            } else {
                dest = getString(R.string.grow_up_change_content, dest);
            }
            SpannableString spannableString = new SpannableString(dest);
            // The spans cover fixed offsets 0–4 (image) and 5–10 (accent color) of the formatted
            // string, whatever the content.
            spannableString.setSpan(new CenteredImageSpan(UiUtils.getApp(), R.drawable.social_ic_funfalt_grown), 0, 4
                    , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#5bc2aa")), 5, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            growUpContentView.setText(spannableString);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                growUpContentView.setPadding(0, 0, 0, UiUtils.dip2px(3));
                growChangeDetailView.setPadding(0, 0, UiUtils.dip2px(4), UiUtils.dip2px(3));
            } else {
                growUpContentView.setPadding(0, 0, 0, 0);
                growChangeDetailView.setPadding(0, 0, UiUtils.dip2px(4), UiUtils.dip2px(3));
            }
        }
    }

    /**
     * On first use six header containers are registered with the handler. Later calls reset the
     * push card, and the new-picture card only when it may no longer be shown.
     */
    private void initHeaderHandler() {
        if (viewHandler == null) {
            viewHandler = new TimeHomeViewHandler();
            viewHandler.register(uploadStateView);
            viewHandler.register(redPacketContainer);
            viewHandler.register(newPictureContainer);
            viewHandler.register(photoAlbumContainer);
            viewHandler.register(pushContainer);
            viewHandler.register(adsContainer);
        } else {
            if (!canShowNewPicture()) {
                viewHandler.reset(newPictureContainer);
            }
            viewHandler.reset(pushContainer);
        }
    }

    /**
     * Picks one album hint to show, skipping keys the user closed. Type 2 hints are searched from
     * the end of the list first, then type 1 hints from the start; with none left, or no hints at
     * all, the card is hidden.
     */
    private void updateAlbumHint() {
        if (!CollectionUtils.isEmpty(homeResult.mAlbumHintList)) {
            if (albumHintIds == null) {
                // The first read defaults to the prefix "albumId="; a string longer than 500
                // characters drops its first 500, so 620 characters keep the last 120.
                albumHintIds = PrefUtils.getString(getContext(), "album_hint_id_str" + userId, "albumId=");
            } else if (albumHintIds.length() > 500) {
                albumHintIds = albumHintIds.substring(500, albumHintIds.length());
            }
            int size = homeResult.mAlbumHintList.size();
            for (int i = size - 1; i >= 0; i--) {
                TimeHomeResult.AlbumHint hint = homeResult.mAlbumHintList.get(i);
                // Key format is id-user-type followed by &; hint 7 of type 2 for user 42 gives
                // 7-42-2&.
                StringBuilder id = new StringBuilder().append(hint.mId).append("-").append(userId).append("-").append(hint.mType).append("&");
                if (hint.mType == 2 && !albumHintIds.contains(id)) {
                    showAlbumHint(hint, id.toString());
                    return;
                }
            }
            for (int i = 0; i < size; i++) {
                TimeHomeResult.AlbumHint hint = homeResult.mAlbumHintList.get(i);
                StringBuilder id = new StringBuilder().append(hint.mId).append("-").append(userId).append("-").append(hint.mType).append("&");
                if (hint.mType == 1 && !albumHintIds.contains(id)) {
                    showAlbumHint(hint, id.toString());
                    return;
                }
            }

        }
        viewHandler.hide(photoAlbumContainer);
    }

    /**
     * The key goes into the description tag so a close tap can record exactly this hint.
     */
    private void showAlbumHint(TimeHomeResult.AlbumHint hint, String id) {

        albumTargetUrl = hint.mTarget;
        photoAlbumDescView.setTag(id);
        photoAlbumDescView.setText(hint.mDesc);
        photoAlbumHintView.setText(hint.mTargetDesc);
        ImageLoader.with(this).load(hint.mImg).centerCrop().into(photoAlbumIconView);
        viewHandler.show(photoAlbumContainer);

    }

    /**
     * remember is true only when the user acted on posting; permission changes hide the guide
     * without marking it seen.
     */
    private void hidePostGuide(boolean remember) {
        if (postGuideView != null) {
            postGuideView.setVisibility(View.GONE);
            if (remember) {
                PrefUtils.putBoolean(getActivity(), postGuideKey + userId, true);
            }
        }
    }

    /**
     * The guide is created once, with the publish-guide id so onClick treats it as a publish
     * button, and placed bottom-right 71dp up and 12dp in; it shows until the per-user flag is
     * stored.
     */
    private void showPostGuide(){
        if (!PrefUtils.getBoolean(getActivity(), postGuideKey + userId, false)) {
            if (postGuideView == null) {
                postGuideView = new ImageView(getContext());
                postGuideView.setImageResource(R.drawable.social_img_sent_guide);
                postGuideView.setOnClickListener(this);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                params.bottomMargin = UiUtils.dip2px(71);
                params.rightMargin = UiUtils.dip2px(12);
                postGuideView.setId(R.id.iv_home_post_gudie);
                ((PullZoomFrameLayout) pullZoomView).addView(postGuideView, params);
            }
            postGuideView.setVisibility(View.VISIBLE);
        }
    }

}
