/*
 * Builds a forum home screen: a pull-to-refresh nested scroll view holds a header child fragment
 * above a full-height container for a paged list fragment, under a toolbar whose look depends on
 * whether the header is shown and how far the page has scrolled. onCreateView sets the status bar,
 * wires the toolbar, then the views and child fragments, and registers with EventBus, which
 * onDestroyView undoes. Each scroll change records scrollY, toggles the inner list's nested
 * scrolling and the all-groups button, and passes the offset to the header fragment while
 * headerVisible is true. A refresh from the pull gesture or the empty view reloads the list page
 * and sends a local broadcast, and a ForumRefreshResultEvent then ends the refresh and either
 * hides the empty view or shows its error state.
 */
package com.valsaro.minebex.forum.home.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minebex.android.hbrouter.HBRouter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshNestedScrollView;
import com.valsaro.android.base.activity.StatusBarUtils;
import com.valsaro.android.base.fragment.BaseFragment;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.android.utils.SystemUtils;
import com.valsaro.android.widget.EmptyView;
import com.valsaro.minebex.forum.R;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * setHeaderShown is the callback of the header listener interface, and it switches the toolbar
 * between header-driven styling and a plain opaque style.
 */
public class YuerFragment extends BaseFragment implements YuerHeaderFragment.OnHeaderStateListener {
    private PullToRefreshNestedScrollView refreshLayout;
    private EmptyView emptyView;
    private LinearLayout toolbar;
    private ForumHomeForemostFragment foremostFragment;
    /**
     * Pixel height given to the forum container by the posted measurement; it stays 0 until that
     * runs, and only a positive value goes into the saved state.
     */
    private int containerHeight;
    private TextView allGroupsView;
    /**
     * Last vertical offset of the scroll view, kept so the header's toolbar styling can be
     * reapplied when the header is shown again or this fragment is unhidden.
     */
    private int scrollY;
    /**
     * Integer.MIN_VALUE marks a color not yet chosen, so updateStatusBar picks it once and reuses
     * it; 0 is itself a valid choice, so it cannot serve as the marker.
     */
    private int statusBarColor = Integer.MIN_VALUE;
    /**
     * Set only by setHeaderShown; while true, scroll offsets go to the header fragment, and
     * unhiding reapplies that offset instead of the status bar color.
     */
    private boolean headerVisible;
    private ImageView topBgView;
    /**
     * The search field's background, not the toolbar's own; setHeaderShown changes its alpha and
     * updateHeaderOffset hands it to the header fragment.
     */
    private Drawable toolbarBackground;

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        android.view.View view = inflater.inflate(R.layout.forum_fragment_yuer, container, false);
        updateStatusBar();
        initToolbar(view);
        initViews(view, savedInstanceState);
        // Pairs with the unregister in onDestroyView, so each newly created view registers again
        // after the previous one was removed.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs only when the fragment becomes visible again: with the header shown, the toolbar is
        // restyled from the saved scrollY; otherwise the cached status bar color is applied again.
        if (!hidden) {
            if (headerVisible) {
                updateHeaderOffset(scrollY);
            } else {
                updateStatusBar();
            }
        }
    }

    private void initViews(android.view.View view, Bundle savedInstanceState) {
        initPullRefresh(view);
        NestedScrollView scrollView = setupScrollView(view);
        // The header is added before the forum container is sized and the list fragment is added;
        // getOrAddFragment reuses a fragment already present in the container.
        getOrAddFragment(YuerHeaderFragment.class.getName(), R.id.fl_yuer_header_container, savedInstanceState);
        setupForumContainer(view, scrollView, savedInstanceState);
        setupForemostFragment(scrollView, savedInstanceState);

        view.findViewById(R.id.iv_forum_post).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                Map map = new HashMap<>();
                map.put("router", "bb/forum/home_hot_topic");
                analyse("社区首页-发布按钮", map);
                ForumPostDialogFragment.newInstance().show(getChildFragmentManager(), "ForumPostDialogFragment");
            }
        });

        initEmptyView(view);
    }

    private void initPullRefresh(android.view.View view) {
        refreshLayout = (PullToRefreshNestedScrollView) view.findViewById(R.id.ptr_yuer);
        updateRefreshMargin();
        refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<NestedScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<NestedScrollView> view) {
                refreshData();
            }
        });
    }

    private NestedScrollView setupScrollView(android.view.View view) {
        final NestedScrollView scrollView = refreshLayout.getRefreshableView();
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // canScrollVertically(view, 1) is true while the outer view can still scroll down;
                // then the inner RecyclerView's nested scrolling is off and all-groups is GONE
                // (8), and once the bottom is reached nested scrolling is on and all-groups is
                // VISIBLE (0).
                boolean topped = ViewCompat.canScrollVertically(scrollView, 1);
                setForemostNestedScroll(topped ? false : true);
                setAllGroupsVisibility(topped ? 8 : 0);

                YuerFragment.this.scrollY = scrollY;
                if (headerVisible) {
                    updateHeaderOffset(scrollY);
                }
            }
        });
        return scrollView;
    }

    private void updateHeaderOffset(int scrollY) {
        // Looked up by container id on every call rather than cached; the null and instanceof
        // checks skip the call when the container is empty or holds another type.
        android.support.v4.app.Fragment yuerHeader = getChildFragmentManager().findFragmentById(R.id.fl_yuer_header_container);
        if (yuerHeader != null && yuerHeader instanceof YuerHeaderFragment) {
            ((YuerHeaderFragment) yuerHeader).updateToolbar(toolbar, dividerView, toolbarBackground, scrollY);
        }
    }

    private void setupForumContainer(android.view.View view, final NestedScrollView scrollView, Bundle savedInstance) {
        final FrameLayout forumContainer = (FrameLayout) view.findViewById(R.id.fl_yuer_forum_container);
        // A positive height from the saved bundle is applied directly and skips the posted
        // measurement.
        int height = savedInstance == null ? 0 : savedInstance.getInt("forum_container_height");
        if (height > 0) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
            forumContainer.setLayoutParams(params);
        } else {
            // Posting defers the work until after layout, so scrollView.getHeight() returns a
            // measured value.
            forumContainer.post(new Runnable() {
                @Override
                public void run() {
                    // The posted task can run after the fragment has detached, and
                    // getActionBarHeight below needs the activity.
                    if (getActivity() == null) return;
                    int headerHeight = scrollView.getHeight();
                    // Without a usable measured height, derive it from the screen size minus the bars
                    headerHeight = SystemUtils.isTranslucentStatusBarSupported() || headerHeight == 0 ? ScreenUtils.getScreenHeight() - getActionBarHeight(getActivity()) - ScreenUtils.getStatusBarHeight() - ScreenUtils.dp2px(49) - 1 : headerHeight - 1;
                    // Kept so onSaveInstanceState can store it and a recreated view can skip
                    // measuring.
                    YuerFragment.this.containerHeight = headerHeight;
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, headerHeight);
                    forumContainer.setLayoutParams(params);
                }
            });
        }
    }

    private void initEmptyView(android.view.View view) {
        emptyView = (EmptyView) view.findViewById(R.id.ev_yuer);
        emptyView.setVisibility(android.view.View.GONE);
        emptyView.setFetchingListener(new EmptyView.OnFetchingListener() {
            @Override
            public void onFetching() {
                refreshData();
            }

            @Override
            public void onFetchingComplete() {

            }
        });
        // The empty view starts out loading until the first ForumRefreshResultEvent arrives.
        emptyView.showLoading();
    }

    /**
     * Reloads only the current page of the list fragment, when one is set, and sends a local
     * broadcast with the forumRefresh action for other receivers in the process; this fragment
     * learns the outcome only through ForumRefreshResultEvent.
     */
    private void refreshData() {
        if (foremostFragment != null) {
            foremostFragment.refreshCurrentPage();
        }
        Intent menuintent = new Intent("com.valsaro.android.action.forumRefresh");
        LocalBroadcastManager.getInstance(getContext()).b(menuintent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a measured positive height is saved; while it is 0, the next view creation measures
        // again.
        if (containerHeight > 0) {
            outState.putInt("forum_container_height", containerHeight);
        }
    }

    /**
     * Delivered on the main thread because it changes views; on failure the error view's click
     * shows loading again and retries through refreshData.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(com.valsaro.minebex.forum.home.event.ForumRefreshResultEvent event) {
        refreshLayout.d();
        if (event.success) {
            emptyView.setVisibility(android.view.View.GONE);
        } else {
            emptyView.showError(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    emptyView.showLoading();
                    refreshData();
                }
            });
        }
    }

    private void initToolbar(android.view.View view) {
        toolbar = (LinearLayout) view.findViewById(R.id.toolbar);
        dividerView = view.findViewById(R.id.divider_view);
        // With a translucent status bar the toolbar is pushed down by the status bar height so it
        // starts below it.
        if (SystemUtils.isTranslucentStatusBarSupported()) {
            ((ViewGroup.MarginLayoutParams) toolbar.getLayoutParams()).topMargin = ScreenUtils.getStatusBarHeight();
        }

        TextView searchView = (TextView) view.findViewById(R.id.tv_yuer_toolbar_search);
        toolbarBackground = searchView.getBackground();
        searchView.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                Bundle bundle = new Bundle();
                // Passes the from_source value "sq" to the search screen, and the analytics event
                // is logged after the navigation call.
                bundle.putString("from_source", "sq");
                HBRouter.open(getActivity(), "yuerbao://bb/forum/search", bundle);
                Map map = new HashMap<>();
                map.put("router", "bb/forum/home");
                analyse("搜索入口_点击", map);
            }
        });

        allGroupsView = (TextView) view.findViewById(R.id.tv_yuer_toolbar_all_groups);
        allGroupsView.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                HBRouter.open(getActivity(), "yuerbao://bb/forum/groups");
                Map map = new HashMap<>();
                map.put("router", "bb/forum/home");
                analyse("全部群组点击", map);

            }
        });

        topBgView = (ImageView) view.findViewById(R.id.iv_top_bg);

        // The top background covers the status bar, plus the getActionBarHeight value when the
        // status bar is translucent.
        if (SystemUtils.isTranslucentStatusBarSupported()) {
            ((ViewGroup.MarginLayoutParams) topBgView.getLayoutParams()).height = ScreenUtils.getStatusBarHeight() +
                    getActionBarHeight(getActivity());
        } else {
            ((ViewGroup.MarginLayoutParams) topBgView.getLayoutParams()).height = ScreenUtils.getStatusBarHeight();
        }
    }

    /**
     * Reuses whatever the child manager already holds in containerId, so a recreated view gets no
     * duplicate fragment; otherwise it instantiates the class by name with savedInstance as its
     * arguments and adds it tagged with that class name.
     */
    private android.support.v4.app.Fragment getOrAddFragment(String fragmentClassName, int containerId,
                                                             Bundle savedInstance) {
        android.support.v4.app.FragmentManager fragmentManager = getChildFragmentManager();
        android.support.v4.app.Fragment fragment = fragmentManager.findFragmentById(containerId);
        if (fragment == null) {
            fragment = android.support.v4.app.Fragment.instantiate(getActivity(), fragmentClassName, savedInstance);
            fragmentManager.beginTransaction().add(containerId, fragment, fragmentClassName).d();
        }
        return fragment;
    }

    private void setupForemostFragment(final NestedScrollView scrollView, Bundle savedInstance) {
        foremostFragment = (ForumHomeForemostFragment) getOrAddFragment(ForumHomeForemostFragment.class.getName(),
                R.id.fl_yuer_forum_container, savedInstance);
        // A page switch fires no scroll event, so onPageSelected applies the nested-scroll rule
        // itself, with the same canScrollVertically test as the scroll listener.
        foremostFragment.setPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                boolean topped = ViewCompat.canScrollVertically(scrollView, 1);
                setForemostNestedScroll(topped ? false : true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void setForemostNestedScroll(boolean enabled) {
        // Both checks are needed because the scroll and page listeners can fire before the list
        // fragment or its RecyclerView exists.
        if (foremostFragment != null) {
            RecyclerView receyclerView = foremostFragment.getRecyclerView();
            if (receyclerView != null) {
                receyclerView.setNestedScrollingEnabled(enabled);
            }
        }
    }

    private void setAllGroupsVisibility(int visibility) {
        // Skips setVisibility when nothing changes, since this runs on every scroll tick.
        if (allGroupsView.getVisibility() != visibility) {
            allGroupsView.setVisibility(visibility);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void setHeaderShown(boolean shown) {
        // When shown, the refresh layout's top margin drops to 0 so content runs under the
        // toolbar, the header fragment styles the toolbar from scrollY, and the search background
        // gets alpha 0xe5 (229 of 255). When hidden, the margin is restored, the toolbar gets a
        // solid color, the search background is fully opaque, the divider shows and the top
        // background is removed.
        headerVisible = shown;
        if (shown) {
            if (refreshLayout != null) {
                ((ViewGroup.MarginLayoutParams) refreshLayout.getLayoutParams()).topMargin = 0;
            }
            updateHeaderOffset(scrollY);
            if (toolbarBackground != null) {
                toolbarBackground.setAlpha(0xe5);
            }
            topBgView.setVisibility(android.view.View.VISIBLE);
        } else {
            if (refreshLayout != null) {
                updateRefreshMargin();
            }
            toolbar.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_f9f9f9));
            if (toolbarBackground != null) {
                toolbarBackground.setAlpha(0xff);
            }
            dividerView.setVisibility(android.view.View.VISIBLE);
            topBgView.setVisibility(android.view.View.GONE);
        }
    }

    /**
     * Assigned in initToolbar; shown in the plain toolbar state and passed to the header fragment
     * otherwise.
     */
    private android.view.View dividerView;

    /**
     * The margin keeps the refresh layout below the toolbar and, on a translucent status bar,
     * below the status bar as well.
     */
    private void updateRefreshMargin() {
        // Example on a translucent status bar: status bar 72 plus a 168 value from
        // getActionBarHeight gives a 240 px top margin; otherwise only the 168 applies.
        if (SystemUtils.isTranslucentStatusBarSupported()) {
            ((ViewGroup.MarginLayoutParams) refreshLayout.getLayoutParams()).topMargin = ScreenUtils.getStatusBarHeight() + getActionBarHeight(getActivity());
        } else {
            ((ViewGroup.MarginLayoutParams) refreshLayout.getLayoutParams()).topMargin = getActionBarHeight(getActivity());
        }
    }

    private void updateStatusBar() {
        if (statusBarColor == Integer.MIN_VALUE) {
            // Transparent support gives 0, a fully transparent color; otherwise the theme's dark
            // primary color is used.
            if (SystemUtils.isTransparentStatusBarSupported()) {
                statusBarColor = 0;
            } else {
                statusBarColor = ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark1);
            }
        }
        StatusBarUtils.setStatusBarColor(getActivity(), statusBarColor, true);
    }

    // Resolves the theme's actionBarSize, falling back to 44dp
    public static int getActionBarHeight(Context context) {
        int result = 0;
        TypedValue tv = new TypedValue();
        // The resolved attribute is a complex dimension converted to pixels for the display; the
        // 44dp fallback becomes 132 px at density 3.
        if (context.getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
            result = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
        } else {
            result = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, context.getResources()
                    .getDisplayMetrics());
        }
        return result;
    }
}
