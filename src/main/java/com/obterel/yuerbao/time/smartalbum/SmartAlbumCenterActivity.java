/*
 * Shows a paged, pull-to-refresh list of picture recommendations for a smart id, with a header
 * that holds an optional photo-shop entry and a two-column grid of ads from position 510. Every
 * load passes through SmartAlbumPermissions, which calls loadPictures only once storage permission
 * is held. loadPictures turns its flag into a page number for requestPage. A single in-flight
 * SmartImageGetRequest answers to one shared callback, and the callback branches on loadMode: 0
 * means refresh, 1 means first page, higher means the next page. Ad events resize the empty view
 * to fill the space below the header. A persisted counter of successful loads decides when
 * onDestroy clears the sticker cache.
 */
package com.obterel.yuerbao.time.smartalbum;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.minebex.android.hbrouter.HBRouter;
import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.hybrid.UrlRouter;
import com.obterel.yuerbao.time.smartalbum.adapter.ListDividerDecoration;
import com.obterel.yuerbao.time.smartalbum.adapter.PictureCenterAdAdapter;
import com.obterel.yuerbao.time.smartalbum.adapter.PictureRecommendAdapter;
import com.obterel.yuerbao.time.smartalbum.event.SmartAlbumEvent;
import com.obterel.yuerbao.time.smartalbum.model.PhotoShop;
import com.obterel.yuerbao.time.smartalbum.model.PictureRecommendsResult;
import com.obterel.yuerbao.time.smartalbum.request.SmartImageGetRequest;
import com.obterel.yuerbao.time.smartalbum.utils.StickerHelper;
import com.obterel.yuerbao.tool.ToolResources.IdRes;
import com.obterel.yuerbao.tool.ToolResources.LayoutRes;
import com.obterel.yuerbao.tool.ToolResources.StringRes;
import com.obterel.yuerbao.utils.PermissionDialogHelper;
import com.obterel.yuerbao.utils.ViewHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.valsaro.android.ad.AdEvent;
import com.valsaro.android.ad.AdRequests;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.activity.SwipeBackActivity;
import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.android.hbhybrid.BridgeListener;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.PreferenceUtils;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.widget.EmptyView;
import com.valsaro.minebex.imageloader.ImageLoader;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import permissions.dispatcher.PermissionRequest;

@AnalysePage(pageName = "玩图频道")
@Router(bundleName = "Tool", value = ("yb/smartalbum/home"))
public class SmartAlbumCenterActivity extends SwipeBackActivity implements LoadMoreRecyclerAdapter.OnLoadMoreListener {

    private PullToRefreshRecyclerView recyclerContainer;
    private PictureRecommendAdapter adapter;
    private EmptyView emptyView;

    /**
     * recyclerview 的 head view
     * photoShopView 是PhotoShop的view
     */
    private View photoShopView;
    /**
     * recyclerview 的 head view
     * headerAdapter 是广告的adapter
     * headerAdapter可能没数据
     */
    private PictureCenterAdAdapter headerAdapter;
    private RecyclerView headerRecyclerView;

    /**
     * Stays 0 when the intent carries no extras. It is sent with every page request.
     */
    private int smartId = 0;

    /**
     * Created lazily through getListeners. Always reach it through that method, because the field
     * can be null.
     */
    private List<BridgeListener> listeners;
    /**
     * The latest request. isRequesting uses it to allow only one load at a time.
     */
    private SmartImageGetRequest request;

    /**
     * Preference key for a counter of successful loads. It persists across launches and is reset
     * in onDestroy once it reaches 10.
     */
    private final String cacheCounterKey = "clear_sticker_cache_counter";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getExtras() != null) {
            smartId = HBRouter.getInt(getIntent().getExtras(), "smart_id", 0);
        }
        setContentView(LayoutRes.time_activity_picture_center);
        setCenterTitle("花样晒娃");

        recyclerContainer = (PullToRefreshRecyclerView) findViewById(IdRes.ptr_recycler_view);
        recyclerContainer.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // A pull triggers a refresh, which is page 0, and goes through the
                // storage-permission check first.
                SmartAlbumPermissions.requestStorageAndLoad(SmartAlbumCenterActivity.this, false);
            }
        });
        RecyclerView recyclerView = recyclerContainer.getRefreshableView();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new ListDividerDecoration(Color.parseColor("#f5f7f9"), ScreenUtils.dpToPx(8)));
        adapter = new PictureRecommendAdapter(this, null);
        adapter.setLoadMoreListener(this);
        //headerView
        View headerView = View.inflate(this, LayoutRes.time_header_pic_recomends, null);
        headerRecyclerView = (RecyclerView) headerView.findViewById(IdRes.ads_view);
        headerRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 2));
        // 这里要设置false 嵌套的recyclerview不能滚动[NestedScrollingEnabled:注意]
        headerRecyclerView.setNestedScrollingEnabled(false);
        headerAdapter = new PictureCenterAdAdapter(mContext, null);
        headerRecyclerView.setAdapter(headerAdapter);
        photoShopView = headerView.findViewById(IdRes.ll_photo_shop);
        adapter.setHeaderView(headerView);
        recyclerView.setAdapter(adapter);

        emptyView = (EmptyView) findViewById(IdRes.empty_view);
        emptyView.setFetchingListener(new EmptyView.FetchingListener() {
            @Override
            public void onFetchStart() {
                // Fetching from the empty view triggers the first-page load, page 1, after the
                // permission check.
                SmartAlbumPermissions.requestStorageAndLoad(SmartAlbumCenterActivity.this, true);
            }

            @Override
            public void onFetchEnd() {

            }
        });
        emptyView.showLoading();
        // Fills the screen below the action bar and above the navigation bar until handleAds
        // subtracts the header height.
        emptyView.getLayoutParams().height = ScreenUtils.getScreenHeight() - ScreenUtils.getActionBarHeight(mContext) - ScreenUtils.getNavigationBarHeight(this);

        EventBus.getDefault().register(this);
        // Ad position 510 is the one handleAds reacts to.
        AdRequests.createRequest(510).load();
    }

    private void bindPhotoShop(final PhotoShop photoShop) {
        ImageView photoShopIcon = (ImageView) photoShopView.findViewById(IdRes.iv_photo_shop_icon);
        ImageLoader.with(mContext).load(photoShop.icon).circleCrop().into(photoShopIcon);
        TextView photoShopTitle = (TextView) photoShopView.findViewById(IdRes.tv_photo_shop_title);
        photoShopTitle.setText(photoShop.title);
        TextView photoShopContent = (TextView) photoShopView.findViewById(IdRes.tv_photo_shop_content);
        photoShopContent.setText(photoShop.num + photoShop.content);
        photoShopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analyse("智能玩图页打印入口按钮点击");
                UrlRouter.openUrl(photoShop.targetUrl, SmartAlbumCenterActivity.this);
            }
        });
    }

    /**
     * 广告回调，按广告高度调整空页面的高度
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAds(AdEvent adEvent) {
        // Ignores every other ad position. When the list is empty, the header height stays 0 and
        // the empty view is reset to full height.
        if (adEvent.position == 510) {
            int headViewHeight = 0;
            if (CollectionUtils.isEmpty(adEvent.items)) {
                headerRecyclerView.setVisibility(View.GONE);
            } else {
                headerRecyclerView.setVisibility(View.VISIBLE);
                headerAdapter.clearItems();
                headerAdapter.addItems(adEvent.items);
                // Two ads per row, rounded up. For example, 3 ads on a 1080px-wide screen give 2
                // rows of (int)(1080 * 0.5090909 / 2) = 274px each, so 548px plus 8dp.
                int rows = (int) (Math.ceil(adEvent.items.size() / 2f));
                int item_height = (int) (ScreenUtils.getScreenWidth() * 0.5090909f / 2);
                headViewHeight = rows * item_height + ScreenUtils.dpToPx(8);
                if (photoShopView.getVisibility() == View.VISIBLE) {
                    // The photo-shop row adds 65dp. This is counted only when ads exist, because
                    // the empty-list branch leaves the height at 0.
                    headViewHeight += ScreenUtils.dpToPx(65);
                }
            }
            emptyView.getLayoutParams().height = ScreenUtils.getScreenHeight() - ScreenUtils.getActionBarHeight(mContext)
                    - ScreenUtils.getNavigationBarHeight(this) - headViewHeight;
        }
    }

    /**
     * 检查是否为空
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void checkEmpty(SmartAlbumEvent event) {
        // Shows the no-data text only when the adapter holds no items, so an event never hides
        // content that has already loaded.
        if (adapter.getDataCount() == 0) {
            emptyView.showEmptyText(StringRes.no_data, -1);
        }
    }

    private List<BridgeListener> getListeners() {
        if (listeners == null) {
            // A copy-on-write list lets a listener remove itself while onActivityResult is
            // iterating, without a ConcurrentModificationException.
            listeners = new CopyOnWriteArrayList<BridgeListener>();
        }
        return listeners;
    }

    @Override
    public void addListener(BridgeListener listener) {
        getListeners().add(listener);
    }

    @Override
    public void removeListener(BridgeListener listener) {
        getListeners().remove(listener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results only to listeners that also implement ActivityResultListener.
        // Other listeners are skipped.
        for (BridgeListener listener : getListeners()) {
            if (listener instanceof BridgeListener.ActivityResultListener) {
                ((BridgeListener.ActivityResultListener) listener).onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The counter goes up once for each successful load. Once it reaches 10, the sticker cache
        // is cleaned and counting starts again from 0.
        final int counter = PreferenceUtils.getInt(this, cacheCounterKey);
        if (counter >= 10) { //计数达到10次清理一次贴图缓存
            StickerHelper.cleanupWhenLowSpace();
            PreferenceUtils.putInt(this, cacheCounterKey, 0);
        }
        // Listeners are dropped and the activity is unregistered before the adapter reset, so no
        // result or event reaches views that are being torn down.
        getListeners().clear();
        EventBus.getDefault().unregister(this);
        adapter.reset();
    }

    /**
     * 加载图片
     */
    public void loadPictures(boolean isStorageFetch) {
        // true means the first-page load (page 1). false means a pull refresh (page 0), whose
        // results are added to the front of the list.
        requestPage(isStorageFetch ? 1 : 0);
    }

    /**
     * The last paged load that succeeded. It starts at 1 and is never set by a refresh.
     */
    private int lastPage = 1;
    /**
     * The page of the current or last request. The shared callback reads it to tell a refresh from
     * a first page or a later page.
     */
    private int loadMode = 1;
    /**
     * Read by the load-more adapter through hasMore(). It becomes false once a paged load returns
     * no items.
     */
    private boolean hasMore = true;

    private void loadNextPage() {
        // lastPage moves only on success, so a failed page is asked for again with the same number
        // next time.
        requestPage(lastPage + 1);
    }

    private void requestPage(int page) {
        // A second load is dropped while one is in flight. For a refresh, the pull spinner is
        // closed here, because no onFinish will come for this call.
        if (isRequesting()) {
            if (page == 0) {
                recyclerContainer.onRefreshComplete();
            }
            return;
        }
        request = new SmartImageGetRequest();
        request.setSmartId(smartId);
        request.setPage(page);
        request.setRequestListener(requestCallback);
        addRequestToQueue(request);
        // Recorded for the callback. The in-flight check makes sure only the request whose page
        // this is can be answering.
        loadMode = page;
    }

    private boolean isRequesting() {
        return request != null && !request.isFinished();
    }

    private ResultCallback<PictureRecommendsResult> requestCallback = new ResultCallback<PictureRecommendsResult>() {
        @Override
        public void onSuccess(PictureRecommendsResult result) {
            // The response may arrive after the activity has been destroyed, and then no view is
            // touched.
            if (ViewHelper.isActivityDead(SmartAlbumCenterActivity.this)) {
                return;
            }
            if (result.isSuccess()) {
                // Counts only responses that report success. Errors and failure results leave the
                // cache counter unchanged.
                final int counter = PreferenceUtils.getInt(SmartAlbumCenterActivity.this, cacheCounterKey);
                PreferenceUtils.putInt(SmartAlbumCenterActivity.this, cacheCounterKey, counter + 1);


                boolean isEmpty = CollectionUtils.isEmpty(result.getList());
                if (loadMode == 0) {
                    //刷新数据，新数据插到最前面
                    if (isEmpty) {
                        ToastUtils.showShortToast("没有更多啦，不如去多发点照片试试哦！");
                    } else {
                        emptyView.setVisibility(View.GONE);
                        // Refreshed items are inserted at index 0 ahead of the existing ones, and
                        // nothing is cleared.
                        adapter.insertItems(0, result.getList());
                    }
                } else {
                    // Records the page that succeeded. For example, a success for page 3 makes the
                    // next load-more ask for page 4.
                    lastPage = loadMode;
                    if (loadMode == 1) {
                        photoShopView.setVisibility(result.mPhotoShop != null ? View.VISIBLE : View.GONE);
                        if (result.mPhotoShop != null) {
                            bindPhotoShop(result.mPhotoShop);
                        }
                        if (isEmpty) {
                            emptyView.showEmptyText(StringRes.no_data, -1);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                        // Clearing and then adding below replaces the whole list with page 1. The
                        // header and empty state are set first.
                        adapter.clearItems();
                    } else {
                        if (isEmpty) {
                            ToastUtils.showShortToast("没有更多啦，不如去多发点照片试试哦！");
                        }
                        // Ends the adapter's load-more state before any new items are appended.
                        adapter.onLoadSuccess();
                    }
                    if (!isEmpty) {
                        adapter.addItems(result.getList());
                    }
                }
                // Follows the latest paged response; a refresh does not change it.
                if (loadMode != 0) {
                    hasMore = !isEmpty;
                }
            } else {
                // A response that arrives but reports failure shows the server message and is then
                // handled like a network error.
                ToastUtils.showShortToast(result.mMessage);
                showLoadError();
            }
        }

        @Override
        public void onError(Exception e) {
            if (ViewHelper.isActivityDead(SmartAlbumCenterActivity.this)) {
                return;
            }
            showLoadError();
        }

        @Override
        public void onFinish() {
            if (ViewHelper.isActivityDead(SmartAlbumCenterActivity.this)) {
                return;
            }
            // Only refreshes and first-page loads show the pull spinner. Later pages finish
            // through the adapter calls instead.
            if (loadMode == 1 || loadMode == 0) {
                recyclerContainer.onRefreshComplete();
            }
        }
    };

    private void showLoadError() {
        // A failed refresh leaves the current list as it is. A failed first page switches to the
        // error view, and a failed later page puts the adapter in its failed state.
        if (loadMode == 0) {
            //刷新数据
            return;
        } else if (loadMode == 1) {
            emptyView.showError(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retries lastPage, which is 1 until a paged load has succeeded.
                    requestPage(lastPage);
                }
            });
        } else {
            adapter.onLoadFailed();
        }
    }

    @Override
    public boolean hasMore() {
        return hasMore;
    }

    @Override
    public void onLoadMore() {
        loadNextPage();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result on, so the permission helper can start the pending load or show the
        // denied state.
        SmartAlbumPermissions.onStoragePermissionResult(this, requestCode, grantResults);
    }

    /**
     * Its callback calls request.proceed(), which for StoragePermissionRequest asks the system again
     * with code 11.
     */
    void showRationale(final PermissionRequest request) {
        // The dialog has only a positive button. Closing it any other way requests nothing and
        // starts no load.
        new MaterialDialog.Builder(this)
                .content("请允许使用读写权限,以正常使用该功能")
                .positiveText("去设置")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        request.proceed();
                    }
                })
                .show();
    }

    void showStorageDenied() {
        PermissionDialogHelper.showPermissionDialog(this, StringRes.string_permission_storage);
        // The retry button calls showLoading, which is also how onCreate starts the first load.
        emptyView.showError(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emptyView.showLoading();
            }
        });
    }

}
