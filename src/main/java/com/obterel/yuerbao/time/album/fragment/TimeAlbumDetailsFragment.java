/*
 * Shows a paged grid of album items for one baby, filtered by time range and media type, and
 * returns the user's pick to the hosting activity or opens the photo-print list. The page loader
 * builds the view, the adapter, the grid and each request from fields filled in onCreate and
 * loadRouterArguments, so those must be set before a refresh. Selection changes, edit results and
 * feed requests arrive as EventBus events, registered in onCreate and unregistered in onDestroy.
 * The argument flags choose the mode: single pick, multi-pick, print photo, print calendar, print
 * moment, emotion or shortvideo_pick, and each mode changes labels, checks and what the result
 * carries.
 */
package com.obterel.yuerbao.time.album.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.minebex.android.hbrouter.HBRouter;
import com.obterel.yuerbao.babymanager.BabyManager;
import com.obterel.yuerbao.hybrid.UrlRouter;
import com.obterel.yuerbao.time.album.activity.TimePrintPhotoListActivity;
import com.obterel.yuerbao.time.album.adapter.SpaceItemDecoration;
import com.obterel.yuerbao.time.album.adapter.TimeAlbumDetailsAdapter;
import com.obterel.yuerbao.time.album.event.AlbumFeedEvent;
import com.obterel.yuerbao.time.album.event.AlbumOpenCameraEvent;
import com.obterel.yuerbao.time.album.event.AlbumFinishEvent;
import com.obterel.yuerbao.time.album.event.AlbumSelectionChangedEvent;
import com.obterel.yuerbao.time.album.event.AlbumPhotosEvent;
import com.obterel.yuerbao.time.album.event.AlbumStatusEvent;
import com.obterel.yuerbao.time.album.event.FeedItemSelectEvent;
import com.obterel.yuerbao.time.album.model.TimeAlbumDetailsResult;
import com.obterel.yuerbao.time.album.request.TimeAlbumDetailsRequest;
import com.obterel.yuerbao.time.emotion.EmotionCropGuideDialog;
import com.obterel.yuerbao.time.post.activity.ChooseBabyActivity;
import com.obterel.yuerbao.tool.ToolResources;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.android.base.fragment.BaseFragment;
import com.obterel.yuerbao.R;
import com.valsaro.android.loader.PageRequest;
import com.valsaro.android.loader.RecyclerPageLoader;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.NetworkUtils;
import com.valsaro.android.utils.PreferenceUtils;
import com.valsaro.android.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Album picker page; every mode flag and limit is read from the arguments in onCreate, while time
 * range and type are read again on each reload.
 */
@AnalysePage(pageName = "相册详情")
public class TimeAlbumDetailsFragment extends BaseFragment {
    private String productCode;
    /**
     * Set by loadRouterArguments and read again on reload; it drives the request, the empty-page
     * texts, countSelectedOfType and the video network checks in submitSelection.
     */
    private int type = 0;//0为全部，1为照片，2为视频
    private boolean multiSelect = false;//是否多选
    /**
     * With multiSelect on, 0 makes onCreate cancel and close the activity; 1 makes each selection
     * submit at once instead of waiting for the confirm button.
     */
    private int maxCount = 0;//多选的上限
    private String title;//页面标题
    /**
     * When true, submitSelection accepts fewer than maxCount items and the confirm label shows
     * only the selected count.
     */
    private boolean allowLessChoose;
    private long startTime;//筛选图片的起始时间
    private long endTime;//筛选图片的结束时间
    private boolean emotion = false;
    private long babyId;//宝宝id，默认为当前宝宝
    private boolean printPhoto = false;
    private boolean printCalendar = false;
    private boolean printMoment = false;
    private boolean faceCheck = false;
    /**
     * Stays 1 unless printPhoto is on; then it takes the argument, whose default there is 0, and
     * is passed on as min_print_count.
     */
    private int minCount = 1;
    /**
     * Stays 99 unless printPhoto is on, where it is set to maxCount.
     */
    private int maxPrintCount = 99;
    private TimeAlbumDetailsAdapter adapter;
    private TextView confirmButton;
    /**
     * Only print photo and print calendar read it, defaulting to 720; in other modes it stays 0
     * when handed to the adapter.
     */
    private int minPixel;
    /**
     * Only set in print photo mode (default 1.49) and only forwarded to the print list.
     */
    private float aspectRatio;
    /**
     * Set true when the view is built and cleared after one visibility-driven refresh in
     * shortvideo_pick mode, so that refresh runs once per view creation.
     */
    private boolean visibleLoaded = false;
    private RecyclerView recyclerView;

    //已编辑的照片，key:imgUrl,value:AlbumPhoto
    private Map<String, TimeAlbumDetailsResult.AlbumPhoto> editedPhotos;

    /**
     * Supplies the adapter, grid, request, empty page, callback and layout for this page; each
     * factory reads the fragment's fields at the moment it runs.
     */
    private RecyclerPageLoader<TimeAlbumDetailsResult, TimeAlbumDetailsResult.FeedItem> loader
            = new RecyclerPageLoader<TimeAlbumDetailsResult, TimeAlbumDetailsResult.FeedItem>() {
        @Override
        public LoadMoreRecyclerAdapter<TimeAlbumDetailsResult.FeedItem> createAdapter() {
            // Kept in a field because the selection methods below query it; only getSelectedCount
            // tolerates it being null.
            adapter = new TimeAlbumDetailsAdapter(getContext(), multiSelect, printPhoto, printCalendar, printMoment, minPixel, maxCount);
            return adapter;
        }

        @Override
        public RecyclerView.LayoutManager createLayoutManager() {
            // Stored so AlbumStatusEvent can scroll the list later.
            TimeAlbumDetailsFragment.this.recyclerView = getRecyclerView();
            recyclerView.setBackgroundColor(Color.WHITE);
            recyclerView.addItemDecoration(new SpaceItemDecoration(3));
            // Negative 1.5dp padding on every side moves the grid edges outward against the gaps
            // added by the item decoration.
            int pad = AndroidUtils.dp2px(-1.5f);
            recyclerView.setPadding(pad, pad, pad, pad);
            // Multi-select uses 3 columns, every other mode 4.
            return new GridLayoutManager(getContext(), multiSelect ? 3 : 4);
        }

        @Override
        public PageRequest<TimeAlbumDetailsResult> createRequest() {
            // The request takes startTime, endTime, type and babyId as they are now, so reload
            // updates them before refreshing; pages hold 40 items.
            TimeAlbumDetailsRequest request = new TimeAlbumDetailsRequest(startTime, endTime, type, babyId);
            request.setPageSize(40);
            return request;
        }

        @Override
        protected Map<String, Object> getEmptyConfig() {
            Map<String, Object> config = new HashMap<>();
            config.put("imageResource", ToolResources.Drawable2.img_common);

            // A type outside 0 to 2 leaves the empty page with no text entry.
            if (type == 0) {
                config.put("text", ToolResources.StringRes.string_album_detail_empty_all);
            } else if (type == 1) {
                config.put("text", ToolResources.StringRes.string_album_detail_empty_image);
            } else if (type == 2) {
                config.put("text", ToolResources.StringRes.string_album_detail_empty_video);
            }

            // Only the photo-only view gets its own button text; all and video share one.
            if (type == 1) {
                config.put("buttonText", ToolResources.StringRes.string_album_detail_empty_btn_image);
            } else {
                config.put("buttonText", ToolResources.StringRes.string_album_detail_empty_btn);
            }

            config.put("onClickListener", (View.OnClickListener) v -> {
                if (printPhoto) {
                    analyse("打印照片选择去首页上传点击");
                } else if (printCalendar) {
                    analyse("台历打印去首页上传");
                }
                // Opens the publish route, adding the items parameter only when type is 1.
                UrlRouter.openUrl("yuerbao://yb/tool/publish" + (type == 1 ? "?items=2" : ""), getActivity());
                // In multi-select mode, calls selectBaby with this page's babyId when leaving for
                // the publish page.
                if (multiSelect) {
                    BabyManager.getInstance().selectBaby(babyId);
                }
            });
            return config;
        }

        @Override
        public ResultCallback<TimeAlbumDetailsResult> createCallback() {
            return new ResultCallback<TimeAlbumDetailsResult>() {
                @Override
                public void onSuccess(TimeAlbumDetailsResult result) {
                    if (result.isSuccess() && !AndroidUtils.isActivityDestroyed(getActivity())) {
                        // Counts loaded items matching the current type, not selected ones; with
                        // type 0 the count is always 0.
                        int count = countSelectedOfType();

                        // 多选时，不足"X张"提示,仅打印照片/表情不提示
                        if (!printPhoto && !emotion && multiSelect && count < maxCount) {
                            if (type == 1) {
                                // 图片
                                ToastUtils.showShortToast(getActivity().getResources().getString(ToolResources.StringRes.time_album_on_line_select_not_enough));
                            } else if (type == 2) {
                                // 视频
                                ToastUtils.showShortToast(getActivity().getResources().getString(ToolResources.StringRes.time_album_video_on_line_select_not_enough));
                            }
                        } else if (emotion && PreferenceUtils.getBooleanOrDefault(getActivity(), "need_show_emotion_pick_guide",true)) {
                            PreferenceUtils.putBoolean(getActivity(),
                                    "need_show_emotion_pick_guide", false);
                            EmotionCropGuideDialog.newInstance(ToolResources.Drawable2.emotion_guide_1)
                                    .show(getFragmentManager(), "EmotionCropGuideDialog");
                        }

                        //第二页起的数据
                        if (getRequestedPage() > 1) {
                            List<TimeAlbumDetailsResult.FeedItem> feedItems = filterFeedItems(result.getList());
                            AlbumFeedEvent event = new AlbumFeedEvent(1);
                            event.feedItems = feedItems;
                            EventBus.getDefault().post(event);
                        }
                    }
                }

                @Override
                public void onError(Exception e) {
                }

                @Override
                public void onFinish() {

                }
            };
        }

        @Override
        protected int getLayoutResId() {
            return ToolResources.LayoutRes.time_fragment_album_details;
        }

    };

    /**
     * Copies the given arguments into a new Bundle, so the caller's Bundle gets no added keys;
     * null is taken as empty. Print photo and print calendar get one analyse_target, every other
     * mode another.
     */
    public static TimeAlbumDetailsFragment newInstance(Bundle args) {
        TimeAlbumDetailsFragment fragment = new TimeAlbumDetailsFragment();
        Bundle bundle = new Bundle();
        if (args == null) {
            args = new Bundle();
        }
        bundle.putAll(args);
        boolean isPrintPhoto = bundle.getBoolean("com.valsaro.android.printPhoto",false);
        boolean isPrintCalendar = bundle.getBoolean("com.valsaro.android.printCalendar",false);
        if (isPrintPhoto || isPrintCalendar) {
            bundle.putString("analyse_target", "yb/time/choose_image");
        } else {
            bundle.putString("analyse_target", "yb/time/album_details");
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumed non-null; newInstance always sets arguments.
        Bundle args = getArguments();
        multiSelect = args.getBoolean("com.valsaro.android.multiSelect", false);
        maxCount = args.getInt("com.valsaro.android.maxCount", 0);
        title = args.getString("com.valsaro.android.title");
        allowLessChoose = args.getBoolean("allowLessChoose", false);
        emotion = args.getBoolean("com.valsaro.android.emotion",false);
        babyId = args.getLong("com.valsaro.android.bid", 0);
        faceCheck = args.getBoolean("faceCheck", false);
        printPhoto = args.getBoolean("com.valsaro.android.printPhoto", false);
        printCalendar = args.getBoolean("com.valsaro.android.printCalendar", false);
        printMoment = args.getBoolean("com.valsaro.android.printMoment", false);
        productCode = args.getString("product_code");
        if (printPhoto) {
            // Here the default is 0, overriding the field's default of 1.
            minCount = args.getInt("com.valsaro.android.minCount", 0);
            minPixel = args.getInt("com.valsaro.android.minPixel", 720);
            aspectRatio = args.getFloat("com.valsaro.android.aspectRatio", 1.49f);
            maxPrintCount = maxCount;
        }
        if (printCalendar) {
            minPixel = args.getInt("com.valsaro.android.minPixel", 720);
        }
        // A babyId of 0 means the baby currently chosen in BabyManager.
        if (babyId == 0) {
            babyId = BabyManager.getInstance().getCurrentBaby().id;
        }
        // A multi-pick allowing zero items cancels and closes the activity, and then no EventBus
        // registration is made.
        if (multiSelect && maxCount == 0) {
            getActivity().setResult(Activity.RESULT_CANCELED);
            getActivity().finish();
        } else {
            EventBus.getDefault().register(this);
            // Must run before the loader builds its first request, as that request reads
            // startTime, endTime and type.
            loadRouterArguments();
        }
    }

    /**
     * Re-reads time range and type from the arguments and reloads the list; babyId keeps whatever
     * value was set before the call.
     */
    public void reload() {
        loadRouterArguments();
        loader.refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The loader inflates the layout named by getLayoutResId and wires its list into it.
        View view = loader.createFragmentView(this, inflater, container);

        TextView titleView = (TextView) view.findViewById(ToolResources.IdRes.toolbar_title);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        } else {
            titleView.setText("在线相册");
        }

        ImageView backButton =(ImageView) view.findViewById(ToolResources.IdRes.iv_back);
        backButton.setOnClickListener(v -> getActivity().onBackPressed());

        confirmButton = (TextView) view.findViewById(ToolResources.IdRes.tv_ok);
        // In shortvideo_pick mode the button switches baby through ChooseBabyActivity (handled
        // under request 402 in onActivityResult); otherwise it submits.
        confirmButton.setOnClickListener(v -> {
            if (getArguments().getBoolean("com.valsaro.android.shortvideo_pick")) {
                Intent intent = new Intent(getActivity(), ChooseBabyActivity.class);
                intent.putExtra("is_come_from_native_page", true);
                startActivityForResult(intent, 402);
            } else {
                submitSelection();
            }
        });

        // Hidden for single selection because one pick submits through AlbumSelectionChangedEvent. Shown in
        // shortvideo_pick mode below as a baby switch button.
        if (!multiSelect || maxCount == 1) {
            confirmButton.setVisibility(View.GONE);
        }

        //小视频选择发布宝宝
        if (getArguments().getBoolean("com.valsaro.android.shortvideo_pick")) {
            confirmButton.setText("切换宝宝");
            confirmButton.setVisibility(View.VISIBLE);
            backButton.setImageResource(ToolResources.Drawable2.social_ic_funliner_close1);
        } else {
            updateConfirmButton();
        }

        // In shortvideo_pick mode the list is not loaded here; refreshIfVisible loads it once the
        // page becomes visible.
        visibleLoaded = true;
        //切换宝宝不load列表
        if (!getArguments().getBoolean("com.valsaro.android.shortvideo_pick")) {
            loader.refresh();
        }

        View headerView = view.findViewById(ToolResources.IdRes.ll_album_details_header);
        // The header leading to the publish page appears only in the three print modes.
        if (printCalendar || printPhoto || printMoment) {
            headerView.setVisibility(View.VISIBLE);
            headerView.setOnClickListener(v -> {
                if (printCalendar) {
                    analyse("打印发布更多照片点击");
                }
                UrlRouter.openUrl("yuerbao://yb/tool/publish" + (type == 1 ? "?items=2" : ""), getActivity());
            });
        } else {
            headerView.setVisibility(View.GONE);
        }
        return view;
    }


    /**
     * Can be called around view creation; refreshIfVisible only acts after the view exists,
     * through the visibleLoaded flag.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        refreshIfVisible();
    }

    /**
     * Refreshes only when the view was built, the page is visible and shortvideo_pick is set, then
     * clears visibleLoaded so later visibility changes do not reload.
     */
    public void refreshIfVisible() {
        if (visibleLoaded && getUserVisibleHint() && getArguments().getBoolean("com.valsaro.android.shortvideo_pick")) {
            loader.refresh();
            visibleLoaded = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Missing keys give 0, so type falls back to 0 (all items) and both times to 0.
     */
    private void loadRouterArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            startTime = HBRouter.getLong(bundle, "gmt_start", 0);
            endTime = HBRouter.getLong(bundle, "gmt_end", 0);
            type = HBRouter.getInt(bundle, "type", 0);
        }
    }


    /**
     * The label depends on the mode: print photo shows the count alone, capped as 99+ above 99
     * (120 selected shows 99+); print calendar and the default show count over maxCount, e.g.
     * 3/12; allowLessChoose shows the count alone. The button is disabled while nothing is
     * selected.
     */
    private void updateConfirmButton() {
        if (printPhoto) {
            int selected = getSelectedCount();
            if (selected <= 99) {
                confirmButton.setText(String.format("完成(%d)", selected));
            } else {
                confirmButton.setText("完成(99+)");
            }
        } else if (printCalendar) {
            confirmButton.setText(String.format("确定(%d/%d)", getSelectedCount(), maxCount));
        } else if (allowLessChoose) {
            confirmButton.setText(String.format("确定(%d)", getSelectedCount()));
        } else {
            confirmButton.setText(String.format("确定(%d/%d)", getSelectedCount(), maxCount));
        }

        if (getSelectedCount() == 0) {
            confirmButton.setEnabled(false);
        } else {
            confirmButton.setEnabled(true);
        }
    }

    private int getSelectedCount() {
        // Gives 0 before the loader has created the adapter.
        return adapter == null ? 0 : adapter.getSelectedItems().size();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AlbumSelectionChangedEvent event) {
        if (maxCount == 1) {
            if (faceCheck) {
                // Takes element 0 of the selected image URLs, so at least one item must be
                // selected when this event arrives.
                TimeAlbumFaceCheckDialog.newInstance(adapter.getSelectedMediaFlag(),
                        adapter.getSelectedImageUrls().get(0), adapter.getSelectedMediaId())
                        .show(getFragmentManager(), "TimeAlbumFaceCheckDialog");
            } else {
                submitSelection();
            }
        } else {
            updateConfirmButton();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AlbumFinishEvent event) {
        Activity activity = getActivity();
        if (!AndroidUtils.isActivityDestroyed(activity)) {
            activity.finish();
        }
    }

    /**
     * 申请相机权限
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AlbumOpenCameraEvent event) {
        // The permission flow is run by CameraPermissionHelper with this fragment.
        CameraPermissionHelper.requestCamera(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AlbumPhotosEvent event) {
        // Type 0 merges edited photos by image URL, a later entry replacing an earlier one with
        // the same key; any other type drops all edits.
        if (event.type == 0) {
            if (event.photosByKey != null) {
                if (editedPhotos == null) {
                    editedPhotos = new HashMap<>();
                }
                editedPhotos.putAll(event.photosByKey);
            }
        } else {
            editedPhotos = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FeedItemSelectEvent event) {
        if (event.feedItem != null) {
            // When selected is true the item is removed and added again so it ends last in the
            // selection order; otherwise it is only added.
            if (event.selected) {
                //放到末尾
                adapter.removeSelected(event.feedItem);
                adapter.addSelected(event.feedItem);
            } else {
                adapter.addSelected(event.feedItem);
            }
            // Redraws every cell, as the selection order shown on other cells can change too.
            adapter.notifyDataSetChanged();
            updateConfirmButton();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AlbumStatusEvent event) {
        if (!AndroidUtils.isActivityDestroyed(getActivity())) {
            // Type 0 answers with AlbumFeedEvent(0) carrying the photo and video items loaded so
            // far and the selected photo URLs; type 1 scrolls to the last loaded item when there
            // is one.
            if (event.type == 0) {
                List<TimeAlbumDetailsResult.FeedItem> feedItems = filterFeedItems(adapter.getItems());
                ArrayList<String> keywords = adapter.getSelectedPhotoUrls();
                AlbumFeedEvent feedEvent = new AlbumFeedEvent(0);
                feedEvent.feedItems = feedItems;
                feedEvent.keywords = keywords;
                EventBus.getDefault().post(feedEvent);
            } else if (event.type == 1 && adapter.getItemCount() > 0) {
                recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
            }
        }
    }

    /**
     * 仅保留图片/视频条目
     */
    private List<TimeAlbumDetailsResult.FeedItem> filterFeedItems(List<TimeAlbumDetailsResult.FeedItem> feedItems) {
        List<TimeAlbumDetailsResult.FeedItem> newFeedItems = new ArrayList<>();
        for (TimeAlbumDetailsResult.FeedItem feedItem : feedItems) {
            if (feedItem.renderType == 2
                    || feedItem.renderType == 3) {
                newFeedItems.add(feedItem);
            }
        }
        return newFeedItems;
    }

    /**
     * In print photo mode with a selection, opens the print list and returns without finishing; an
     * empty selection falls through to the shared checks. These run in order: too few without
     * allowLessChoose, more than 35, video with no network, video on mobile data (confirm dialog),
     * then the result. E.g. maxCount 9 with 5 selected shows the not-full toast with 9.
     */
    private void submitSelection() {
        final Activity activity = getActivity();
        if (printPhoto) {
            analyse("打印照片选择完成按钮点击");
            ArrayList<TimeAlbumDetailsResult.AlbumPhoto> photos = (ArrayList<TimeAlbumDetailsResult.AlbumPhoto>) adapter.getSelectedPhotos();
            if (!CollectionUtils.isEmpty(photos)) {
                // Copied so replaceEditedPhotos writes into this list rather than the one the
                // adapter returned.
                ArrayList<TimeAlbumDetailsResult.AlbumPhoto> albumPhotos = new ArrayList<>(photos.size());
                albumPhotos.addAll(photos);
                replaceEditedPhotos(albumPhotos);
                Intent intent = new Intent(activity, TimePrintPhotoListActivity.class);
                intent.putExtra("key_album_photos", albumPhotos);
                intent.putExtra("min_print_count", minCount);
                intent.putExtra("max_print_count", maxPrintCount);
                intent.putExtra("aspect_ratio", aspectRatio);
                if (!TextUtils.isEmpty(productCode)) {
                    intent.putExtra("product_code", productCode);
                }
                startActivity(intent);
                return;
            }
        }else if (printCalendar){
            analyse("台历打印照片选择完成按钮点击");
        }
        if (adapter.getSelectedItems().size() < maxCount && !allowLessChoose) {
            ToastUtils.showShortToast(getActivity().getResources()
                    .getString(ToolResources.StringRes.time_album_select_not_full,maxCount));
        } else if (adapter.getSelectedItems().size() > 35) {
            ToastUtils.showShortToast("您选择的相片太多了！");
        } else if (type == 2 && !NetworkUtils.isNetworkAvailable(activity)) {
            ToastUtils.showShortToast("网络连接错误，请检查网络设置");
        } else if (type == 2 && NetworkUtils.isNetworkAvailable(activity) && !NetworkUtils.isWifi(activity)) {
            // 用户非wifi环境，提示选择视频
            new MaterialDialog.Builder(activity)
                    .title("提示")
                    .content("您当前正在使用移动网络，继续播放视频会消耗流量，是否继续选择？")
                    .positiveText("继续选择")
                    .onPositive((dialog, action) -> {
                        // Same result as the final branch, but always as the URL list, also in
                        // calendar or moment mode.
                        Intent intent = new Intent();
                        intent.putExtra("com.valsaro.android.videoMomentId", adapter.getSelectedMediaId());
                        intent.putExtra("com.valsaro.android.VideoCover", adapter.getSelectedVideoPath());
                        intent.putExtra("com.valsaro.android.origin_type", 1);
                        intent.putStringArrayListExtra("com.valsaro.android.OutputPaths",
                                (ArrayList<String>) adapter.getSelectedImageUrls());
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    })
                    .negativeText(ToolResources.StringRes.cancel)
                    .show();
        } else {
            Intent intent = new Intent();
            intent.putExtra("com.valsaro.android.videoMomentId", adapter.getSelectedMediaId());
            intent.putExtra("com.valsaro.android.VideoCover", adapter.getSelectedVideoPath());
            intent.putExtra("com.valsaro.android.origin_type", 1);

            // Calendar and moment modes return the photo objects; other modes return image URLs
            // only.
            if (printCalendar || printMoment) {
                intent.putExtra("com.valsaro.android.AlbumPhotos", (ArrayList<TimeAlbumDetailsResult.AlbumPhoto>) adapter.getSelectedPhotos());
            } else {
                intent.putStringArrayListExtra("com.valsaro.android.OutputPaths", (ArrayList<String>) adapter.getSelectedImageUrls());
            }
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    /**
     * Swaps each photo whose imgUrl is a key in editedPhotos for the edited version in place,
     * keeping order and size; e.g. if only index 2's URL was edited, only index 2 changes.
     */
    private void replaceEditedPhotos(ArrayList<TimeAlbumDetailsResult.AlbumPhoto> albumPhotos) {
        if (!CollectionUtils.isEmpty(editedPhotos)) {
            int size = albumPhotos.size();
            for (int i = 0; i < size; i++) {
                TimeAlbumDetailsResult.AlbumPhoto photo = albumPhotos.get(i);
                if (editedPhotos.containsKey(photo.imgUrl)) {
                    albumPhotos.set(i, editedPhotos.get(photo.imgUrl));
                }
            }
        }
    }

    /**
     * Counts loaded items matching the current type: render type 2 when type is 1, render type 3
     * when type is 2.
     */
    private int countSelectedOfType() {
        List<TimeAlbumDetailsResult.FeedItem> feedItems = adapter.getItems();

        int count = 0;
        for (TimeAlbumDetailsResult.FeedItem feedItem : feedItems) {
            if (type == 1 && feedItem.renderType == 2) {
                count++;
            } else if (type == 2 && feedItem.renderType == 3) {
                count++;
            }
        }
        return count;
    }

    /**
     * 马上抓拍
     */
    void startCapture() {
        analyse("马上抓拍按钮");
        try {
            Intent intent = new Intent("com.valsaro.android.image_capture");
            // 仅由本应用处理拍照
            intent.setPackage(getActivity().getPackageName());
            startActivityForResult(intent, 1001);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showShortToast("系统不支持拍照功能");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1001: {
                if (data != null) {
                    // Captured paths are passed straight back to the caller and the page closes;
                    // an empty list leaves the page open.
                    ArrayList<String> selectedPaths = data.getStringArrayListExtra("com.valsaro.android.OutputPaths");
                    if (!CollectionUtils.isEmpty(selectedPaths)) {
                        Intent intent = new Intent();
                        intent.putStringArrayListExtra("com.valsaro.android.OutputPaths", selectedPaths);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    }
                }
                break;
            }
            case 402: {
                // The local babyId hides the field, hence this.babyId below; an id of 0 or less
                // keeps the current baby but the list still reloads.
                long babyId = data.getLongExtra("select_baby_id", 0);
                if (babyId > 0) {
                    this.babyId = babyId;
                }

                reload();

                break;
            }
            default:
                break;
        }
    }

    /**
     * 相机权限未获得时，提示去设置
     */
    void requestCameraPermission() {
        showPermissionDialog(getActivity(), R.string.string_permission_camera);
    }

    /**
     * 相机权限未获得时，提示去设置
     */
    void requestCameraPermissionRetry() {
        showPermissionDialog(getActivity(), R.string.string_permission_camera);
    }

    /**
     * 转交权限申请结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        CameraPermissionHelper.onCameraPermissionResult(this, requestCode, grantResults);
    }

    /**
     * Not cancelable, so the user must choose. The positive button opens this app's details page
     * in settings.
     */
    private void showPermissionDialog(final Activity activity, int msgId) {
        // Skipped when the activity is gone; the negative button does nothing beyond closing the
        // dialog.
        if (!AndroidUtils.isActivityDestroyed(activity)) {
            new MaterialDialog.Builder(activity)
                    .title("权限申请")
                    .content(msgId)
                    .cancelable(false)
                    .positiveText("去设置")
                    .onPositive((dialog, action) ->
                            activity.startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", activity.getPackageName(), null)))
                    )
                    .negativeText("取消")
                    .onNegative((dialog, action) -> {
                        //ignore
                    })
                    .show();
        }
    }
}
