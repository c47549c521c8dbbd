/*
 * Shows a grid of album feed items for a time range and type taken from the intent, loaded page by
 * page through a RecyclerViewStrategy, and can let the user pick items. In multi-select mode the
 * adapter tracks selected paths, each AlbumChangedEvent refreshes a confirm menu item showing the
 * count, and confirming checks that count against maxCount and 35 before the paths are returned.
 * Intent extras must be read before the view strategy is built, since its request, adapter and
 * layout manager read those fields.
 */
package com.obterel.yuerbao.tool.time.album.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.minebex.android.hbrouter.HBRouter;
import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.tool.ToolResources;
import com.obterel.yuerbao.tool.time.album.adapter.AlbumAdapter;
import com.obterel.yuerbao.tool.time.album.adapter.GridSpacingDecoration;
import com.obterel.yuerbao.tool.time.album.event.AlbumChangedEvent;
import com.obterel.yuerbao.tool.time.album.model.TimeAlbumDetailsResult;
import com.obterel.yuerbao.tool.time.album.model.TimeAlbumDetailsResult.FeedItem;
import com.obterel.yuerbao.tool.time.album.request.TimeAlbumDetailsRequest;
import com.valsaro.android.analyse.annotations.PageName;
import com.valsaro.android.base.activity.StatusBarHelper;
import com.valsaro.android.base.adapter.BaseListAdapter;
import com.valsaro.android.frame.BaseApiRequest;
import com.valsaro.android.frame.BaseFrameActivity;
import com.valsaro.android.frame.viewstrategy.RecyclerViewStrategy;
import com.valsaro.android.frame.viewstrategy.ViewStrategy;
import com.valsaro.android.image.ImageResources;
import com.valsaro.android.net.NetCallback;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.utils.UiUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Opened through the router path yb/time/album_details. In multi-select mode it returns the chosen
 * paths under "com.valsaro.android.OutputPaths" with RESULT_OK.
 */
@Router(bundleName = "Tool", value = {"yb/time/album_details"})
@PageName(value = "相册详情")
public class TimeAlbumDetailsActivity extends BaseFrameActivity {
    private long gmtStart;
    private long gmtEnd;
    private int type;

    private AlbumAdapter adapter;

    private boolean multiSelect = false;
    private int maxCount = 0;

    private MenuItem pickMenuItem;

    private String title;//判断是否需要大标题


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // multiSelect and maxCount are read before super.onCreate; the adapter and layout manager
        // created in createViewStrategy read both fields.
        multiSelect = getIntent().getBooleanExtra("com.valsaro.android.multiSelect", false);
        maxCount = getIntent().getIntExtra("com.valsaro.android.maxCount", 0);

        title = getIntent().getStringExtra("com.valsaro.android.mTitle");

        super.onCreate(savedInstanceState);
        StatusBarHelper.setColor(this, Color.BLACK);

        // A title from the intent wins over the one in the server result; when it is set,
        // onSuccess leaves the toolbar title alone.
        if (!TextUtils.isEmpty(title)) setToolbarTitle(title);
        // A missing maxCount extra defaults to 0, so multi-select without a limit ends at once
        // with RESULT_CANCELED and no list is set up.
        if (multiSelect && maxCount == 0) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            EventBus.getDefault().a(this);

            // Extras are read before initViewStrategy because createRequest builds every request
            // from gmtStart, gmtEnd and type.
            readIntentExtras();
            initViewStrategy();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first so that readIntentExtras reads the new intent's extras; the
        // strategy is then built again for the new range.
        setIntent(intent);
        readIntentExtras();
        initViewStrategy();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().b(this);
    }

    private void readIntentExtras() {
        // With no extras the three fields keep their previous values, which are 0 on first launch.
        Bundle i = getIntent().getExtras();
        if (i != null) {
            gmtStart = HBRouter.getLong(i, "gmt_start", 0);
            gmtEnd = HBRouter.getLong(i, "gmt_end", 0);
            type = HBRouter.getInt(i, "type", 0);
        }
    }

    @Override
    protected ViewStrategy createViewStrategy() {
        ViewStrategy viewSrategy = new RecyclerViewStrategy<FeedItem, TimeAlbumDetailsResult>() {

            @Override
            protected BaseApiRequest<TimeAlbumDetailsResult> createRequest(int page) {
                // Each page gets a fresh request with the current range and type; only the page
                // number differs between pages.
                TimeAlbumDetailsRequest request = new TimeAlbumDetailsRequest(gmtStart, gmtEnd, type);
                request.setPage(page);
                return request;
            }

            @Override
            protected BaseListAdapter<FeedItem> createAdapter() {
                // The adapter is kept in a field so the selection count, confirmation and video
                // count can reach it; until this runs, getSelectedCount returns 0.
                adapter = new AlbumAdapter(TimeAlbumDetailsActivity.this.context, multiSelect, maxCount);
                return adapter;
            }

            @Override
            protected RecyclerView.LayoutManager createLayoutManager() {
                recyclerView.addItemDecoration(new GridSpacingDecoration(3));
                // Multi-select uses 3 columns, plain browsing uses 4.
                return new GridLayoutManager(TimeAlbumDetailsActivity.this, multiSelect ? 3 : 4);
            }

            @Override
            public View createView(LayoutInflater inflater, ViewGroup container) {
                View view = super.createView(inflater, container);
                view.setBackgroundColor(Color.WHITE);

                // The recycler view gets a negative padding of 1.5 dp on every side.
                int padding = UiUtils.dp2px(-1.5f);
                recyclerView.setPadding(padding, padding, padding, padding);
                return view;
            }

            @Override
            protected NetCallback<TimeAlbumDetailsResult> createCallback() {
                // The wrapper hands each callback to the strategy's own callback first, then adds
                // title and video-count handling on success.
                final NetCallback<TimeAlbumDetailsResult> superCallback = super.createCallback();
                return new NetCallback<TimeAlbumDetailsResult>() {

                    @Override
                    public void onSuccess(TimeAlbumDetailsResult result) {
                        superCallback.onSuccess(result);

                        if (result.isSuccess()) {
                            // Skips the UI work once the activity is finishing, since the response
                            // can arrive after the screen was closed.
                            if (isFinishing()) return;
                            if (TextUtils.isEmpty(title)) TimeAlbumDetailsActivity.this.setToolbarTitle(result.title);

                            // Counts over all items the adapter holds at this point, and runs on
                            // every successful page. Example: maxCount 10 with 6 counted items in
                            // the list shows the not-enough toast.
                            int videoTotalCount = countVideoItems();
                            if (multiSelect && videoTotalCount < maxCount) {
                                ToastUtils.showToast(TimeAlbumDetailsActivity.this.context.getResources().getString(ToolResources.Strings.time_album_on_line_select_not_enough));
                            }

                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        superCallback.onError(e);
                    }

                    @Override
                    public void onComplete() {
                        superCallback.onComplete();
                    }
                };
            }
        };

        return viewSrategy;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The pick menu is inflated only in multi-select mode; otherwise pickMenuItem stays null.
        if (multiSelect) {
            getMenuInflater().inflate(ImageResources.Menus.image_pick_menu, menu);
            pickMenuItem = menu.findItem(ImageResources.Id.menu_pick);
            // Sets the initial title and enabled state as soon as the item is found.
            updateConfirmButton();
            return super.onCreateOptionsMenu(menu);
        } else {
            return super.onCreateOptionsMenu(menu);
        }
    }

    private void updateConfirmButton() {
        // The title shows selected over maximum, for example 确定(2/9) with 2 of 9 picked; the
        // button stays disabled while nothing is selected.
        pickMenuItem.setTitle("确定(" + getSelectedCount() + "/" + maxCount + ")");
        if (getSelectedCount() == 0) {
            pickMenuItem.setEnabled(false);
        } else {
            pickMenuItem.setEnabled(true);
        }
    }

    private int getSelectedCount() {
        // Before createAdapter has run there is no adapter, so the count is 0.
        if (adapter != null) {
            return adapter.getSelectedPaths().size();
        }
        return 0;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ImageResources.Id.menu_pick) {
            confirmSelection();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    // Runs on the main thread because it changes the menu item; each AlbumChangedEvent refreshes
    // the count shown.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AlbumChangedEvent event) {
        updateConfirmButton();
    }

    private void confirmSelection() {
        // Fewer than maxCount selections are refused, and so are more than 35, so with maxCount 9
        // any count from 9 to 35 is returned to the caller.
        if (adapter.getSelectedPaths().size() < maxCount) {
            ToastUtils.showToast(context.getResources().getString(ToolResources.Strings.time_album_select_not_full, maxCount));
        } else if (adapter.getSelectedPaths().size() > 35) { //超过35张强制不能发
            ToastUtils.showToast("您选择的相片太多了！");
        } else {
            Intent intent = new Intent();

            // The cast needs getSelectedPaths to return an ArrayList at runtime; any other list
            // type throws a ClassCastException here.
            ArrayList<String> paths = (ArrayList<String>) adapter.getSelectedPaths();
            intent.putStringArrayListExtra("com.valsaro.android.OutputPaths", paths);

            // The paths go back to the caller with RESULT_OK, and the activity closes.
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private int countVideoItems() {
        int videoNum = 0;
        for (FeedItem item : adapter.getItems()) {
            // Only items whose renderType is 2 are counted; all others are skipped.
            if (item.renderType == 2) {
                ++videoNum;
            }
        }
        return videoNum;
    }
}
