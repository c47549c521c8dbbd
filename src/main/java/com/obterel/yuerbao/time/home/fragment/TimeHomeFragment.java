/*
 * Runs the baby variant of the time home screen on top of TimeAbsHomeFragment, supplying its
 * layout, header type 1 and a BabyHeaderView as the top view. initViews finds the pull-zoom layout
 * and the top bar, makes the bar taller by the status-bar height on Lollipop and later, then wires
 * the pull-zoom layout to the header background, the bar's refresh views and the bottom publish
 * view. Scroll callbacks keep the bar's state and the zoom switch in step with the list offset.
 * Loaded data feeds the bar and the header background bitmap, and the zoom height survives
 * recreation through the saved-instance Bundle.
 */
package com.obterel.yuerbao.time.home.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.obterel.yuerbao.theme.MomentTheme;
import com.obterel.yuerbao.time.home.model.TimeHomeResult;
import com.obterel.yuerbao.time.home.widget.BabyHeaderView;
import com.obterel.yuerbao.time.home.widget.HomeHeaderView;
import com.obterel.yuerbao.time.home.widget.TimeHomeBabyTopBar;
import com.obterel.yuerbao.tool.R;
import com.obterel.yuerbao.tool.home.widget.PullZoomFrameLayout;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.minebex.imageloader.ImageLoadListener;

@AnalysePage(pageName = "时光首页")
public class TimeHomeFragment extends TimeAbsHomeFragment {

    private PullZoomFrameLayout pullZoomLayout;
    private BabyHeaderView header;
    private TimeHomeBabyTopBar babyTopBar;
    private int scrollOffset;
    /**
     * Height handed to bindZoomView. The layout's height listener updates it, onSaveInstanceState
     * stores it, and onCreate restores it only when the saved value is positive.
     */
    private int zoomViewHeight;

    @Override
    public int getLayoutId() {
        return R.layout.time_home_fragment_baby;
    }

    @Override
    public int getHeaderType() {
        return 1;
    }

    @Override
    public HomeHeaderView createTopView(Context context) {
        // The header is kept in a field and is null until this runs; loadFirstData and
        // onHomeDataLoaded both dereference it.
        header = new BabyHeaderView(context);
        return header;
    }

    @Override
    protected void initViews(View view) {
        // The parent's setup runs first; mBottomPublishBg, used later in loadFirstData, is an
        // inherited field.
        super.initViews(view);
        pullZoomLayout = (PullZoomFrameLayout) view.findViewById(R.id.pull_zoom_view);
        babyTopBar = (TimeHomeBabyTopBar) view.findViewById(R.id.rl_time_record_top_view);
        babyTopBar.initView();
        // Arguments are optional; without them the bar's target is never set.
        if (getArguments() != null) {
            String target = getArguments().getString("analyse_target");
            babyTopBar.setTarget(target);

        }

        // The bar's layout params are changed in place, with no setLayoutParams call.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) babyTopBar.getLayoutParams();
        // On API 21 and later the bar gains the status-bar height, so a 48px bar under a 24px
        // status bar becomes 72px.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            params.height += ScreenUtils.getStatusBarHeight(getActivity());
        }

        loadFirstData();
    }

    private void loadFirstData() {
        // zoomViewHeight here is either 0 or the positive height restored in onCreate.
        pullZoomLayout.bindZoomView(header.headerBackground, zoomViewHeight);
        pullZoomLayout.setRefreshHideView(babyTopBar.switchBabyLayout);
        pullZoomLayout.setRefreshShowView(babyTopBar.refreshView);
        pullZoomLayout.setClickView(mBottomPublishBg);
        pullZoomLayout.setOnPullToRefreshListener(new PullZoomFrameLayout.PullToRefreshListener() {
            @Override
            public void onPullToRefresh() {
                // Each pull-to-refresh callback reloads the home data, passing false.
                loadHomeData(false);
            }
        });
        pullZoomLayout.setOnSetHeightListener(new PullZoomFrameLayout.SetHeightListener() {
            @Override
            public void onHeightSet(int height) {
                // Records the height reported by the layout so onSaveInstanceState can store it
                // and a recreated fragment can pass it back to bindZoomView.
                zoomViewHeight = height;
            }
        });
    }

    @Override
    protected void onListScrolled(RecyclerView recyclerView, int dx, int dy, int scrollY) {
        // scrollOffset holds the list's scrollY passed in (its pixel offset). It is kept so
        // onHiddenChanged can reapply it.
        scrollOffset = scrollY;
        babyTopBar.updateScrollState(scrollOffset);
        // Pull-to-zoom is enabled only while the offset is 0. Every other offset turns it off.
        if (scrollOffset == 0) {
            pullZoomLayout.setZoomable(true);
        } else {
            pullZoomLayout.setZoomable(false);
        }
    }

    @Override
    protected void onHomeDataLoaded(final TimeHomeResult result) {
        // The bar gets the result first; the header background then loads and its bitmap is
        // mirrored onto the bar.
        babyTopBar.bindData(result);
        header.setBabyBackground(new ImageLoadListener() {
            @Override
            public void onLoadStarted() {

            }

            @Override
            public void onLoadFailed() {
                // Load callbacks can arrive after the activity is gone, so the bar is touched only
                // while the activity is alive; a failed load clears the bar's background with
                // null.
                if (!AndroidUtils.isActivityDestroyed(getActivity())) {
                    babyTopBar.setBackgroundBitmap(null);
                }
            }

            @Override
            public void onLoadSuccessed(Bitmap bitmap, Object o) {
                if (!AndroidUtils.isActivityDestroyed(getActivity())) {
                    babyTopBar.setBackgroundBitmap(bitmap);
                }
            }
        });
    }

    @Override
    protected void onThemeChanged(MomentTheme theme) {
        super.onThemeChanged(theme);
        // The icons are reapplied after the parent handles each theme change.
        babyTopBar.setIconDrawables(theme.switchBabyIcon, theme.huodongIcon);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // A saved height of 0 or less is ignored, which leaves the field at 0.
            if (savedInstanceState.getInt("zoom_view_height") > 0) {
                zoomViewHeight = savedInstanceState.getInt("zoom_view_height");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored before the parent call; the value is 0 if the height listener never fired.
        outState.putInt("zoom_view_height",zoomViewHeight);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // With no view, the bar is either not set up yet or already released, so nothing is
        // touched.
        if (getView() == null) {
            return;
        }
        if (!hidden) {
            // When shown again, the last scroll offset is reapplied and the shake restarts. Hiding
            // stops the shake.
            babyTopBar.updateScrollState(scrollOffset);
            babyTopBar.startSquareShake();
        } else {
            babyTopBar.stopSquareShake();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending zoom animations are cancelled and the bar is released once the view is torn
        // down.
        pullZoomLayout.cancelAnimations();
        babyTopBar.release();
    }
}
