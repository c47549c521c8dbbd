/*
 * Hosts a forum home page made of a ViewPager of child fragments with a TabLayout above it,
 * starting from one built-in hot-chat tab and switching to a server-configured tab list.
 * onCreateView builds the pager and tabs from the shared `tabs` list, then sends a
 * TabConfigRequest; on success the tab icons are downloaded on an AsyncTask and updateTabs swaps
 * in the new list, rebuilds the adapter and redraws the tab views. The adapter, the custom tab
 * views and the red-dot logic all index `tabs` by pager position, so the list must only change
 * together with notifyDataSetChanged and refreshTabs. The current child page is refreshed on start
 * or unhide (throttled to ten minutes through preferences), on a follow event from EventBus, and
 * when a red dot is cleared. Most methods first ask PatchProxy.isSupport and, when it returns
 * true, run PatchProxy.accessDispatch instead of their own body.
 */
package com.valsaro.minebex.forum.home.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obterel.yuerbao.follow.FollowEvent;
import com.valsaro.android.analyse.AnalyseFragmentPagerAdapter;
import com.valsaro.android.analyse.annotations.PageTitle;
import com.valsaro.android.base.fragment.BaseFragment;
import com.valsaro.android.net.RequestListener;
import com.valsaro.android.utils.AppContextHolder;
import com.valsaro.android.utils.PreferencesUtils;
import com.valsaro.android.utils.TimeUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.home.ForumHomeRecyclerProvider;
import com.valsaro.minebex.forum.home.event.TabAdsEvent;
import com.valsaro.minebex.forum.home.model.TabConfigResult;
import com.valsaro.minebex.forum.home.model.TabModel;
import com.valsaro.minebex.forum.home.request.TabConfigRequest;
import com.valsaro.minebex.forum.utils.CollectionUtils;
import com.valsaro.minebex.imageloader.ImageLoaderBuilder;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 热门话题Fragment
 */
@PageTitle(title = "热门话题")
public class ForumHomeForemostFragment extends BaseFragment implements ForumHomeRecyclerProvider, ForumHomeChildFragment.TabRedDotListener {
    /**
     * Handed to the PatchProxy calls in this class's own methods; the anonymous listener, task and
     * adapter classes each declare their own field for their calls.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;

    private View dividerView;
    /**
     * Shared by the pager adapter, the custom tab views and the red-dot handling, all of which use
     * a pager position as the index, so this list and the adapter's count must change together.
     */
    private List<TabModel> tabs = new ArrayList<>();
    private TabConfigRequest tabConfigRequest;
    private FragmentManager childFragmentManager;
    /**
     * Red dot views taken from the custom tab views built in createTabView; they are replaced each
     * time refreshTabs rebuilds the tabs and stay null until a matching tab exists.
     */
    private View yuerAnswerRedDot;
    private View storeGoodsRedDot;
    /**
     * Kept so that a listener set before the view exists, or before the view is recreated, is
     * attached again in onCreateView.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Preference key holding the time of the last throttled refresh in whole seconds, not
     * milliseconds.
     */
    private final String lastRequestTimeKey = "forum_home_lastrequest_time";
    /**
     * 600 seconds, which is ten minutes; maybeRefresh compares the elapsed seconds against this
     * value.
     */
    private final int refreshIntervalSeconds = 10 * 60;


    /**
     * Arguments are set here so that every instance carries the analyse_target value without the
     * caller supplying a bundle.
     */
    public ForumHomeForemostFragment() {
        Bundle bundle = new Bundle();
        bundle.putString("analyse_target", "bb/forum/home_hot_topic");
        setArguments(bundle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (!PatchProxy.isSupport(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 9042, new Class[]{Bundle.class}, Void.TYPE)) {
            super.onCreate(savedInstanceState);
        } else {
            PatchProxy.accessDispatch(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 9042, new Class[]{Bundle.class}, Void.TYPE);
        }
    }

    @Override
    public void onStart() {
        if (!PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 9043, new Class[0], Void.TYPE)) {
            Log.d("ForumHomeYuerbao", "onStart");
            // Runs before super.onStart, so the visibility checks inside maybeRefresh see the
            // fragment's state as it is before the super call returns.
            maybeRefresh();
            super.onStart();
        } else {
            PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 9043, new Class[0], Void.TYPE);
        }
    }

    /**
     * Refreshes the current child page only when at least refreshIntervalSeconds have passed since
     * the stored time and the fragment is visible and not hidden. For example, stored 1000 and now
     * 1600 gives 600 ≥ 600, so the page refreshes and 1600 is written back; at now 1599 nothing
     * happens. With no stored value the default 0 makes the elapsed time very large, so only the
     * visibility checks decide.
     */
    private void maybeRefresh() {
        if (!PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 9044, new Class[0], Void.TYPE)) {
            long lastRequestTime = PreferencesUtils.getLong(getActivity(), lastRequestTimeKey, 0L);
            if (TimeUtils.currentTimeMillis() / 1000 - lastRequestTime >= refreshIntervalSeconds
                    && !isHidden() && isVisible()) {
                Log.d("ForumHomeYuerbao", "onRefresh");
                refreshCurrentPage();
                // The timestamp is written only when a refresh actually ran, so a skipped check
                // does not restart the ten-minute window.
                PreferencesUtils.putLong(getActivity(), lastRequestTimeKey, TimeUtils.currentTimeMillis() / 1000);
            }
        } else {
            PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 9044, new Class[0], Void.TYPE);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!PatchProxy.isSupport(new Object[]{new Byte(hidden ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 9045, new Class[]{Boolean.TYPE}, Void.TYPE)) {
            super.onHiddenChanged(hidden);
            // Returning to a hidden fragment goes through the same throttle as onStart, so
            // switching back and forth within ten minutes does not reload.
            if (!hidden) maybeRefresh();
        } else {
            PatchProxy.accessDispatch(new Object[]{new Byte(hidden ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 9045, new Class[]{Boolean.TYPE}, Void.TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (PatchProxy.isSupport(new Object[]{inflater, container, savedInstanceState}, this, changeQuickRedirect, false, 9046, new Class[]{LayoutInflater.class, ViewGroup.class, Bundle.class}, View.class)) {
            return (View) PatchProxy.accessDispatch(new Object[]{inflater, container, savedInstanceState}, this, changeQuickRedirect, false, 9046, new Class[]{LayoutInflater.class, ViewGroup.class, Bundle.class}, View.class);
        }
        // Order matters below: initTabs fills `tabs` before the adapter reads its count, and the
        // tab bar is set up with the pager before refreshTabs puts custom views on its tabs.
        View contentView = inflater.inflate(R.layout.fragment_forum_home_foremost, container, false);
        tabLayout = (TabLayout) contentView.findViewById(R.id.tablayout);
        viewPager = (ViewPager) contentView.findViewById(R.id.viewpager);
        dividerView = contentView.findViewById(R.id.view_divider);
        //初始化Tabs显示－热门话题
        initTabs();
        childFragmentManager = getChildFragmentManager();
        pagerAdapter = new TabPagerAdapter(childFragmentManager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(null);

        // Attaches a listener that setPageChangeListener stored before this view existed.
        if (pageChangeListener != null) {
            viewPager.addOnPageChangeListener(pageChangeListener);
        }

        //设置tab
        tabLayout.setupWithViewPager(viewPager);
        // Fixed mode spreads all tabs across the bar instead of letting them scroll.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // This listener drives the custom tab views: the flower background follows the selection,
        // and selecting or reselecting a tab clears that tab's red dot.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (!PatchProxy.isSupport(new Object[]{tab}, this, changeQuickRedirect, false, 9033, new Class[]{TabLayout.Tab.class}, Void.TYPE)) {
                    // Keeps the pager in step with a tab tapped on the bar.
                    viewPager.setCurrentItem(tab.getPosition());
                    setFlowerVisibility(tab, View.VISIBLE);
                    // Clearing a visible red dot also refreshes that tab's child fragment; see
                    // setRedDotVisibility.
                    dismissRedDot(tab);
                } else {
                    PatchProxy.accessDispatch(new Object[]{tab}, this, changeQuickRedirect, false, 9033, new Class[]{TabLayout.Tab.class}, Void.TYPE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (!PatchProxy.isSupport(new Object[]{tab}, this, changeQuickRedirect, false, 9034, new Class[]{TabLayout.Tab.class}, Void.TYPE)) {
                    // Only the flower background is hidden on unselect; a red dot stays as it is
                    // until the tab is selected again.
                    setFlowerVisibility(tab, View.INVISIBLE);
                } else {
                    PatchProxy.accessDispatch(new Object[]{tab}, this, changeQuickRedirect, false, 9034, new Class[]{TabLayout.Tab.class}, Void.TYPE);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (!PatchProxy.isSupport(new Object[]{tab}, this, changeQuickRedirect, false, 9035, new Class[]{TabLayout.Tab.class}, Void.TYPE)) {
                    // Reselecting a tab also clears its red dot and reloads its page if the dot
                    // was showing.
                    dismissRedDot(tab);
                } else {
                    PatchProxy.accessDispatch(new Object[]{tab}, this, changeQuickRedirect, false, 9035, new Class[]{TabLayout.Tab.class}, Void.TYPE);
                }
            }
        });

        //刷新Tab，此时只显示热门
        refreshTabs();

        //请求获取Tab列表配置， 刷新Tab
        requestTabConfig();
        // Does nothing if no child fragment is found yet for the current position, because
        // refreshChildFragment skips a null fragment.
        refreshCurrentPage();

        // Registered per view; onDestroyView unregisters, so each view creation pairs with one
        // registration.
        EventBus.getDefault().register(this);
        return contentView;
    }


    //初始化热门频道
    private void initTabs() {
        if (!PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 9047, new Class[0], Void.TYPE)) {
            // Without an activity the drawable cannot be loaded, so `tabs` is left as it was.
            if (getActivity() == null) return;
            tabs.clear();
            TabModel tabHot = new TabModel();
            // The default tab gets id "1" and a local selector drawable, so it has an icon before
            // any server config arrives.
            tabHot.mTabId = "1";
            tabHot.mTabTitle = "妈妈热聊";
            tabHot.drawable = ContextCompat.getDrawable(getActivity(), R.drawable.selector_forum_home_hot_first_tab_drawable);
            tabs.add(tabHot);
        } else {
            PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 9047, new Class[0], Void.TYPE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowEvent(final FollowEvent event) {
        if (!PatchProxy.isSupport(new Object[]{event}, this, changeQuickRedirect, false, 9048, new Class[]{FollowEvent.class}, Void.TYPE)) {
            // Only a status of 1 triggers a refresh of the currently shown child page; other
            // status values are ignored.
            if (event.status == 1) {
                refreshCurrentPage();
            }
        } else {
            PatchProxy.accessDispatch(new Object[]{event}, this, changeQuickRedirect, false, 9048, new Class[]{FollowEvent.class}, Void.TYPE);
        }
    }

    @Override
    public void onDestroyView() {
        if (!PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 9049, new Class[0], Void.TYPE)) {
            super.onDestroyView();
            // Cancels a config request still in flight, so its listener does not go on to update
            // tabs for a view that no longer exists.
            if (tabConfigRequest != null && !tabConfigRequest.isFinished()) {
                tabConfigRequest.cancel();
            }
            // Matches the register call in onCreateView.
            EventBus.getDefault().unregister(this);
        } else {
            PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 9049, new Class[0], Void.TYPE);
        }
    }

    @Override
    public void onDestroy() {
        if (!PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 9050, new Class[0], Void.TYPE)) {
            super.onDestroy();
        } else {
            PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 9050, new Class[0], Void.TYPE);
        }
    }

    //消除tab上的小红点
    private void dismissRedDot(TabLayout.Tab tab) {
        // Looks up the tab's model by position and, for an answer tab or a goods tab, hides that
        // tab type's red dot and reloads the page; tabs of other kinds are left untouched.
        if (PatchProxy.isSupport(new Object[]{tab}, this, changeQuickRedirect, false, 9051, new Class[]{TabLayout.Tab.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{tab}, this, changeQuickRedirect, false, 9051, new Class[]{TabLayout.Tab.class}, Void.TYPE);
        } else {
            int tabPosition = tab.getPosition();
            TabModel tabModel = tabs.get(tabPosition);
            if (tabModel != null) {
                if (tabModel.isYuerAnswer()) {
                    setRedDotVisibility(yuerAnswerRedDot, tabPosition);
                } else if (tabModel.isStoreGoods()) {
                    setRedDotVisibility(storeGoodsRedDot, tabPosition);
                }
            }
        }
    }

    //设置tab上小红花背景的可见性
    private void setFlowerVisibility(TabLayout.Tab tab, int visibility) {
        // Walks the direct children of the tab's custom view and changes only the first child with
        // the flower background id; a tab without a custom view, or one whose custom view is not a
        // ViewGroup, is skipped.
        if (PatchProxy.isSupport(new Object[]{tab, visibility}, this, changeQuickRedirect, false, 9052, new Class[]{TabLayout.Tab.class, Integer.TYPE}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{tab, visibility}, this, changeQuickRedirect, false, 9052, new Class[]{TabLayout.Tab.class, Integer.TYPE}, Void.TYPE);
            return;
        }
        View view = tab.getCustomView();
        if (view != null && view instanceof ViewGroup) {
            int childCount = ((ViewGroup) view).getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                if (child != null && child.getId() == R.id.iv_flower_bg) {
                    child.setVisibility(visibility);
                    break;
                }
            }
        }
    }

    /**
     * The refresh happens only when the dot was actually visible, so selecting a tab whose dot is
     * already hidden costs no reload.
     */
    private void setRedDotVisibility(View redDot, int tabPosition) {
        if (PatchProxy.isSupport(new Object[]{redDot, tabPosition}, this, changeQuickRedirect, false, 9053, new Class[]{View.class, Integer.TYPE}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{redDot, tabPosition}, this, changeQuickRedirect, false, 9053, new Class[]{View.class, Integer.TYPE}, Void.TYPE);
        } else {
            if (isViewVisible(redDot)) {
                redDot.setVisibility(View.INVISIBLE);
                refreshChildFragment(tabPosition);
            }
        }
    }

    //请求Tab配置
    private void requestTabConfig() {
        // Returns early while a previous request has not finished, so repeated calls never queue
        // duplicate config requests.
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 9054, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 9054, new Class[0], Void.TYPE);
        } else {
            if (tabConfigRequest != null && !tabConfigRequest.isFinished()) return;
            tabConfigRequest = new TabConfigRequest();
            tabConfigRequest.setRequestListener(new RequestListener() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void onRequestFailed(Exception exception) {

                }

                @Override
                public void onRequestSuccess(Object result) {
                    // The result is cast without a type check, so the request must deliver a
                    // TabConfigResult here.
                    handleTabConfig((TabConfigResult) result);
                }

                @Override
                public void onRequestComplete() {

                }

                public void handleTabConfig(final TabConfigResult result) {
                    if (!PatchProxy.isSupport(new Object[]{result}, this, changeQuickRedirect, false, 9036, new Class[]{TabConfigResult.class}, Void.TYPE)) {
                        // A null result is dropped silently with no toast.
                        if (result == null) {
                            return;
                        }
                        // Only a successful result with at least one tab replaces the tabs; a
                        // success with an empty list falls to the toast branch like a failure and
                        // shows result.mMessage.
                        if (result.isSuccess() && CollectionUtils.isNotEmpty(result.mTabs)) {
                            loadTabConfig(result);
                        } else {
                            ToastUtils.show(result.mMessage);
                        }
                    } else {
                        PatchProxy.accessDispatch(new Object[]{result}, this, changeQuickRedirect, false, 9036, new Class[]{TabConfigResult.class}, Void.TYPE);
                    }
                }
            });
            // The request is handed to addRequestToQueue, a method this fragment inherits, to be
            // sent.
            addRequestToQueue(tabConfigRequest);
        }
    }

    /**
     * Shows the tab bar only when the adapter has two or more pages; with one page there is
     * nothing to switch to, so the bar and divider are hidden. For example, the built-in single
     * tab hides them, while a config with three tabs shows them and gets three custom views.
     */
    private void refreshTabs() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 9055, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 9055, new Class[0], Void.TYPE);
        } else if (pagerAdapter != null) {
            if (pagerAdapter.getCount() < 2) {
                tabLayout.setVisibility(View.GONE);
                dividerView.setVisibility(View.GONE);
            } else {
                tabLayout.setVisibility(View.VISIBLE);
                dividerView.setVisibility(View.VISIBLE);
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    // Relies on the TabLayout already holding one tab per adapter page; getTabAt
                    // returns null for a missing position, and setCustomView would then fail.
                    tabLayout.getTabAt(i).setCustomView(createTabView(i));
                    // Each tab carries its TabModel as a tag, matched to the same position in
                    // `tabs`.
                    tabLayout.getTabAt(i).setTag(tabs.get(i));
                }
            }
        }
    }

    /**
     * Inflates one custom tab view. The view for position 0 starts with the flower background
     * shown and is marked selected, so the first tab looks selected before any tab-selection
     * callback runs.
     */
    public View createTabView(int position) {
        if (PatchProxy.isSupport(new Object[]{position}, this, changeQuickRedirect, false, 9056, new Class[]{Integer.TYPE}, View.class)) {
            return (View) PatchProxy.accessDispatch(new Object[]{position}, this, changeQuickRedirect, false, 9056, new Class[]{Integer.TYPE}, View.class);
        }
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_forum_home_remen_fragment_tab_item, null);
        ImageView mIvFlowerBg = (ImageView) view.findViewById(R.id.iv_flower_bg);
        if (position == 0) {
            mIvFlowerBg.setVisibility(View.VISIBLE);
        } else {
            mIvFlowerBg.setVisibility(View.INVISIBLE);
        }

        TextView tv = (TextView) view.findViewById(R.id.tv_tab_title);
        tv.setText(tabs.get(position).mTabTitle);

        ImageView mIvTabIcon = (ImageView) view.findViewById(R.id.iv_tab_icon);
        // For an answer or goods tab, the field for that tab type is pointed at this view's red
        // dot, which is set visible, so every rebuild of the tabs shows the dot again.
        if (tabs.size() > position) {
            TabModel tabModel = tabs.get(position);
            if (tabModel != null) {
                if (tabModel.isYuerAnswer()) {
                    yuerAnswerRedDot = view.findViewById(R.id.view_red_dot);
                    yuerAnswerRedDot.setVisibility(View.VISIBLE);
                } else if (tabModel.isStoreGoods()) {
                    storeGoodsRedDot = view.findViewById(R.id.view_red_dot);
                    storeGoodsRedDot.setVisibility(View.VISIBLE);
                }
            }
        }
        // A tab whose icons failed to load keeps a null drawable here and shows no icon; the
        // built-in tab uses its local selector.
        Drawable iconDrawable = tabs.get(position).drawable;
        if (iconDrawable != null) {
            mIvTabIcon.setImageDrawable(iconDrawable);
        }
        if (position == 0) {
            view.setSelected(true);
        }
        return view;
    }

    //加载Tab图标，并设置到TabModel中， 刷新Tab
    private void loadTabConfig(final TabConfigResult result) {
        if (!PatchProxy.isSupport(new Object[]{result}, this, changeQuickRedirect, false, 9057, new Class[]{TabConfigResult.class}, Void.TYPE)) {
            new AsyncTask<Void, Void, Boolean>() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                protected Boolean doInBackground(Void... params) {
                    if (!PatchProxy.isSupport(new Object[]{params}, this, changeQuickRedirect, false, 9037, new Class[]{Void[].class}, Boolean.class)) {
                        //加载Tab图标
                        try {
                            // Any exception while loading icons makes the whole task report false,
                            // and then the old tabs stay in place.
                            loadTabIcons(result.mTabs);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return false;
                        }
                        return true;
                    } else {
                        return (Boolean) PatchProxy.accessDispatch(new Object[]{params}, this, changeQuickRedirect, false, 9037, new Class[]{Void[].class}, Boolean.class);
                    }
                }

                @Override
                protected void onPostExecute(Boolean success) {
                    if (!PatchProxy.isSupport(new Object[]{success}, this, changeQuickRedirect, false, 9038, new Class[]{Boolean.class}, Void.TYPE)) {
                        super.onPostExecute(success);
                        // Skips the update when the activity is already destroyed or gone, since
                        // updateTabs touches views and the adapter.
                        if (success && !AppContextHolder.isActivityDestroyed(getActivity()) && getActivity() != null) {
                            updateTabs(result);
                            if (!tabs.isEmpty()) {
                                // Announces the ad key of the first tab over EventBus after the
                                // new tabs are in place; the key is null when no ad entry matched
                                // that tab.
                                EventBus.getDefault().post(new TabAdsEvent(tabs.get(0).mAdsKey));
                            }
                        }
                    } else {
                        PatchProxy.accessDispatch(new Object[]{success}, this, changeQuickRedirect, false, 9038, new Class[]{Boolean.class}, Void.TYPE);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            PatchProxy.accessDispatch(new Object[]{result}, this, changeQuickRedirect, false, 9057, new Class[]{TabConfigResult.class}, Void.TYPE);
        }
    }

    /**
     * Writes a state-list drawable into each model only when both its normal and selected icons
     * load; otherwise the model's drawable is left unchanged. It mutates the models from the
     * config result, which later become the contents of `tabs`.
     */
    public void loadTabIcons(List<TabModel> tabModels) {
        if (PatchProxy.isSupport(new Object[]{tabModels}, this, changeQuickRedirect, false, 9058, new Class[]{List.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{tabModels}, this, changeQuickRedirect, false, 9058, new Class[]{List.class}, Void.TYPE);
        } else {
            for (TabModel tabModel : tabModels) {
                Bitmap normalImg = loadBitmap(tabModel.normalIcon);
                Bitmap selectedImg = loadBitmap(tabModel.selectedIcon);
                if (normalImg != null && selectedImg != null) {
                    tabModel.drawable = createTabIconDrawable(normalImg, selectedImg);
                }
            }
        }
    }

    /**
     * Tries getSync up to three times at 25x25 and returns the first BitmapDrawable's bitmap. For
     * example, two results that are not BitmapDrawables followed by one that is return on the
     * third try; three misses return null. This blocks the calling thread, so it must run off the
     * main thread as in loadTabConfig.
     */
    public Bitmap loadBitmap(String url) {
        if (PatchProxy.isSupport(new Object[]{url}, this, changeQuickRedirect, false, 9059, new Class[]{String.class}, Bitmap.class)) {
            return (Bitmap) PatchProxy.accessDispatch(new Object[]{url}, this, changeQuickRedirect, false, 9059, new Class[]{String.class}, Bitmap.class);
        }
        int repeatTime = 3;
        while (repeatTime != 0) {
            Object object = ImageLoaderBuilder.with(this).load(url).resize(25, 25).getSync();
            if (object instanceof BitmapDrawable) {
                return ((BitmapDrawable) object).getBitmap();
            }
            repeatTime--;
        }
        return null;
    }

    public Drawable createTabIconDrawable(Bitmap normalImg, Bitmap selectedImg) {
        if (PatchProxy.isSupport(new Object[]{normalImg, selectedImg}, this, changeQuickRedirect, false, 9060, new Class[]{Bitmap.class, Bitmap.class}, Drawable.class)) {
            return (Drawable) PatchProxy.accessDispatch(new Object[]{normalImg, selectedImg}, this, changeQuickRedirect, false, 9060, new Class[]{Bitmap.class, Bitmap.class}, Drawable.class);
        }
        // State order matters because a StateListDrawable uses the first entry whose states match:
        // the pressed and selected entries come first, and the empty state set, which matches
        // anything, is the fallback and must stay last.
        StateListDrawable listDrawable = new StateListDrawable();
        BitmapDrawable normalDrawable = new BitmapDrawable(getResources(), normalImg);
        BitmapDrawable selectedDrawable = new BitmapDrawable(getResources(), selectedImg);
        listDrawable.addState(new int[]{android.R.attr.state_pressed}, selectedDrawable);
        listDrawable.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
        listDrawable.addState(new int[]{}, normalDrawable);
        return listDrawable;
    }

    /**
     * Replaces the tab list with the configured tabs after copying each ad key onto the model
     * whose id matches a TabAd entry; ads whose tab id matches no model are ignored. The adapter
     * is notified before refreshTabs, so the tab count follows the new list before refreshTabs
     * indexes tabs by position.
     */
    private void updateTabs(TabConfigResult result) {
        if (PatchProxy.isSupport(new Object[]{result}, this, changeQuickRedirect, false, 9061, new Class[]{TabConfigResult.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{result}, this, changeQuickRedirect, false, 9061, new Class[]{TabConfigResult.class}, Void.TYPE);
            return;
        }
        tabs.clear();

        //设置广告key
        if (CollectionUtils.isNotEmpty(result.mTabAds)) {
            for (TabConfigResult.TabAd tabAd : result.mTabAds) {
                TabModel tabModel = TabConfigResult.getTabById(tabAd.tabId, result.mTabs);
                if (tabModel != null) {
                    tabModel.mAdsKey = tabAd.adsKey;
                }
            }
        }
        tabs.addAll(result.mTabs);
        pagerAdapter.notifyDataSetChanged();
        refreshTabs();
    }

    /**
     * A null view counts as not visible, which lets the red-dot methods run before any matching
     * tab view exists.
     */
    private boolean isViewVisible(View redDot) {
        return PatchProxy.isSupport(new Object[]{redDot}, this, changeQuickRedirect, false, 9062, new Class[]{View.class}, Boolean.TYPE) ? ((Boolean) PatchProxy.accessDispatch(new Object[]{redDot}, this, changeQuickRedirect, false, 9062, new Class[]{View.class}, Boolean.TYPE)).booleanValue() : redDot != null && redDot.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (PatchProxy.isSupport(new Object[]{new Integer(requestCode), new Integer(resultCode), data}, this, changeQuickRedirect, false, 9063, new Class[]{Integer.TYPE, Integer.TYPE, Intent.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{new Integer(requestCode), new Integer(resultCode), data}, this, changeQuickRedirect, false, 9063, new Class[]{Integer.TYPE, Integer.TYPE, Intent.class}, Void.TYPE);
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
        // The result is forwarded only to the page at position 0, and only when that page is a
        // ForumHomeChildHotFragment; other pages never receive it.
        Fragment fragment = (Fragment) pagerAdapter.instantiateItem(viewPager, 0);
        if (fragment instanceof ForumHomeChildHotFragment) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Called back by the answer and goods child fragments: type 1 shows the answer tab's dot and
     * type 2 shows the goods tab's dot; other types and dots not yet created are ignored.
     */
    @Override
    public void showRedDot(int type) {
        if (PatchProxy.isSupport(new Object[]{new Integer(type)}, this, changeQuickRedirect, false, 9064, new Class[]{Integer.TYPE}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{new Integer(type)}, this, changeQuickRedirect, false, 9064, new Class[]{Integer.TYPE}, Void.TYPE);
            return;
        }
        if (type == 1) {
            if (yuerAnswerRedDot != null) yuerAnswerRedDot.setVisibility(View.VISIBLE);
        } else if (type == 2) {
            if (storeGoodsRedDot != null) storeGoodsRedDot.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideRedDot(int type) {
        if (PatchProxy.isSupport(new Object[]{new Integer(type)}, this, changeQuickRedirect, false, 9065, new Class[]{Integer.TYPE}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{new Integer(type)}, this, changeQuickRedirect, false, 9065, new Class[]{Integer.TYPE}, Void.TYPE);
            return;
        }
        // Hides the matching dot only if it is visible; no child page is refreshed on this path,
        // unlike dismissRedDot.
        if (type == 1) {
            if (isViewVisible(yuerAnswerRedDot)) {
                yuerAnswerRedDot.setVisibility(View.INVISIBLE);
            }
        } else if (type == 2) {
            if (isViewVisible(storeGoodsRedDot)) {
                storeGoodsRedDot.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public boolean isRedDotVisible(int type) {
        // Type 1 and type 2 report the answer and goods dots, and a missing dot reads as false;
        // any other type reports true.
        return PatchProxy.isSupport(new Object[]{new Integer(type)}, this, changeQuickRedirect, false, 9066, new Class[]{Integer.TYPE}, Boolean.TYPE) ? ((Boolean) PatchProxy.accessDispatch(new Object[]{new Integer(type)}, this, changeQuickRedirect, false, 9066, new Class[]{Integer.TYPE}, Boolean.TYPE)).booleanValue() : type == 1 ? isViewVisible(yuerAnswerRedDot) : type == 2 ? isViewVisible(storeGoodsRedDot) : true;
    }

    /**
     * Shared refresh entry for the lifecycle throttle, the follow event and onCreateView; it is
     * skipped before the view exists, when the pager is still null.
     */
    public void refreshCurrentPage() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 9067, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 9067, new Class[0], Void.TYPE);
        } else if (viewPager != null) {
            int currentItem = viewPager.getCurrentItem();
            refreshChildFragment(currentItem);
        }
    }

    private void refreshChildFragment(int currentItem) {
        if (PatchProxy.isSupport(new Object[]{currentItem}, this, changeQuickRedirect, false, 9068, new Class[]{Integer.TYPE}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{currentItem}, this, changeQuickRedirect, false, 9068, new Class[]{Integer.TYPE}, Void.TYPE);
            return;
        }
        // The name passed in is built from the pager id and the position, and is handed to the
        // child fragment manager; a null result skips the refresh.
        Fragment fragment = childFragmentManager.a(AppContextHolder.makeFragmentName(R.id.viewpager, currentItem));
        if (fragment != null) {
            // The instanceof checks are independent ifs, so a fragment matching more than one type
            // gets each matching refresh call.
            if (fragment instanceof ForumHomeChildHotFragment) {
                ((ForumHomeChildHotFragment) fragment).refreshList();
            }
            if (fragment instanceof ForumHomeChildFragment) {
                ((ForumHomeChildFragment) fragment).refresh();
            }
            if (fragment instanceof ForumHomeChildMyConcernFragment) {
                ((ForumHomeChildMyConcernFragment) fragment).reload();
            }
        }
    }

    /**
     * The listener is stored and also attached at once when the pager exists; onCreateView
     * attaches the stored listener again for each new view.
     */
    public void setPageChangeListener(ViewPager.OnPageChangeListener listener) {
        if (PatchProxy.isSupport(new Object[]{listener}, this, changeQuickRedirect, false, 9069, new Class[]{ViewPager.OnPageChangeListener.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{listener}, this, changeQuickRedirect, false, 9069, new Class[]{ViewPager.OnPageChangeListener.class}, Void.TYPE);
        } else {
            pageChangeListener = listener;
            if (viewPager != null) {
                viewPager.addOnPageChangeListener(listener);
            }
        }
    }

    @Override
    public RecyclerView getRecyclerView() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 9070, new Class[0], RecyclerView.class)) {
            return (RecyclerView) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 9070, new Class[0], RecyclerView.class);
        } else if (getView() == null) return null;
        int currentItem = viewPager.getCurrentItem();
        Fragment fragment = childFragmentManager.a(AppContextHolder.makeFragmentName(R.id.viewpager, currentItem));
        // Hands back the current child page's RecyclerView when that page also implements
        // ForumHomeRecyclerProvider, and null otherwise.
        if (fragment != null && fragment instanceof ForumHomeRecyclerProvider) {
            return ((ForumHomeRecyclerProvider) fragment).getRecyclerView();
        } else {
            return null;
        }
    }


    /**
     * Pager adapter that reads `tabs` directly, so its count and titles follow the list at the
     * moment of each call, and picks the child fragment type from each TabModel's kind.
     */
    private class TabPagerAdapter extends AnalyseFragmentPagerAdapter {
        public static ChangeQuickRedirect changeQuickRedirect;

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public Fragment getItem(int position) {
            if (PatchProxy.isSupport(new Object[]{position}, this, changeQuickRedirect, false, 9039, new Class[]{Integer.TYPE}, Fragment.class)) {
                return (Fragment) PatchProxy.accessDispatch(new Object[]{position}, this, changeQuickRedirect, false, 9039, new Class[]{Integer.TYPE}, Fragment.class);
            }
            TabModel tabModel = tabs.get(position);
            String tabId = tabModel.mTabId;
            String tabAds = tabModel.mAdsKey;
            String tabTitle = tabModel.mTabTitle;

            // The hot tab's fragment is built from the title and ad key only; the tab id is not
            // passed.
            if (tabModel.isChildHot()) {
                return ForumHomeChildHotFragment.newInstance(tabTitle, tabAds);
            }

            BaseFragment fragment;

            // Answer and goods pages get this fragment as their red-dot listener, which lets them
            // drive showRedDot and hideRedDot on their tab.
            if (tabModel.isYuerAnswer()) {
                fragment = ForumHomeChildAnswerFragment.newInstance(tabId, tabTitle, tabAds);
                ((ForumHomeChildAnswerFragment) fragment).setRedDotListener(ForumHomeForemostFragment.this);
            } else if (tabModel.isStoreGoods()) {
                fragment = ForumHomeChildGoodsFragment.newInstance(tabId, tabTitle, tabAds);
                ((ForumHomeChildGoodsFragment) fragment).setRedDotListener(ForumHomeForemostFragment.this);
            } else if (tabModel.isMyConcern()) {
                fragment = ForumHomeChildMyConcernFragment.newInstance(tabId, tabTitle, tabAds);
            } else {
                fragment = ForumHomeChildFragment.newInstance(tabId, tabTitle, tabAds);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 9040, new Class[0], Integer.TYPE) ? ((Integer) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 9040, new Class[0], Integer.TYPE)).intValue() : tabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // An empty list gives an empty title instead of indexing into `tabs`.
            return PatchProxy.isSupport(new Object[]{position}, this, changeQuickRedirect, false, 9041, new Class[]{Integer.TYPE}, CharSequence.class) ? (CharSequence) PatchProxy.accessDispatch(new Object[]{position}, this, changeQuickRedirect, false, 9041, new Class[]{Integer.TYPE}, CharSequence.class) : tabs.isEmpty() ? "" : tabs.get(position).mTabTitle;
        }


    }
}
