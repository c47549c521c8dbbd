/*
 * Search page that puts an editable search box into the toolbar and switches one container between
 * a hot-word fragment and a result fragment. Each intent (on create or on new intent) reads the
 * source and keyword and fetches the search config for that source. When the config arrives, its
 * hint, default keyword and tabs are applied and any intent keyword is searched. Searches wait for
 * a loaded config, hide the keyboard, show the result fragment and announce the keyword on
 * EventBus. Click events from the fragments come back over EventBus and are turned into tracking
 * calls.
 */
package com.obterel.yuerbao.tool.tool.search;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.tool.ToolResources;
import com.obterel.yuerbao.tool.tool.search.event.HotWordEvent;
import com.obterel.yuerbao.tool.tool.search.event.SearchItemClickEvent;
import com.obterel.yuerbao.tool.tool.search.event.SearchKeywordEvent;
import com.obterel.yuerbao.tool.tool.search.event.SearchResultClickEvent;
import com.obterel.yuerbao.tool.tool.search.fragment.SearchHotWordFragment;
import com.obterel.yuerbao.tool.tool.search.fragment.SearchResultFragment;
import com.obterel.yuerbao.tool.tool.search.model.SearchConfig;
import com.obterel.yuerbao.tool.tool.search.request.SearchConfigRequest;
import com.obterel.yuerbao.tool.tool.utils.HotWordStore;
import com.valsaro.android.analyse.annotations.PageName;
import com.valsaro.android.analyse.annotations.PageParam;
import com.valsaro.android.frame.BaseActivity;
import com.valsaro.android.net.NetCallback;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.DensityUtils;
import com.valsaro.android.utils.ToastUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 搜索结果页
 */
@Router(bundleName = "Tool", value = {"bb/forum/search"})
@PageName(value = "搜索结果页", autoTrack = true)
public class SearchActivity extends BaseActivity {

    private View fragmentContainer;
    private EditText searchInput;

    // Used by doSearch to hide the soft keyboard; assigned in onCreate before handleIntent can
    // trigger a search.
    private InputMethodManager inputMethodManager;

    // Only one config request runs at a time; requestConfig starts a new one only when this is
    // null or already finished.
    private SearchConfigRequest searchConfigRequest;

    /**
     * 配置是否已拉取成功 ON/OFF
     */
    private boolean configLoaded;

    /**
     * 搜索来源
     * sq = 社区
     * yeb = 首页
     * wiki = 知识库
     * recipe = 宝宝食谱
     */
    @PageParam("biz_type")
    private String fromSource;
    // Taken from the config's mKeyword; used when the user submits an empty box and as the tracked
    // keyword in that case.
    private String defaultKeyword;
    // Config tabs after filterTabs; passed to the result fragment only when non-empty.
    private String[] tabs;

    private FragmentManager fragmentManager;
    // Tag (fragment class name) of the fragment now shown; showFragment uses it to hide the old
    // one and to skip repeat requests.
    private String currentFragmentTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initSearchInput must run before handleIntent, which writes into searchInput, and
        // fragmentManager must be set before handleIntent calls showFragment.
        super.onCreate(savedInstanceState);
        setContentView(ToolResources.Layout.tool_activity_search_result);
        initToolbar();
        initSearchInput();

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        fragmentManager = getSupportFragmentManager();
        handleIntent();

        // Paired with the unregister in onDestroy; the activity receives the item and result click
        // events posted by its fragments.
        EventBus.getDefault().register(this);
    }

    @Override
    protected boolean shouldUseDefaultConfig() {
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes handleIntent and the later config callback read the
        // new extras instead of the first ones.
        setIntent(intent);
        handleIntent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 1 is the search button matched in onOptionsItemSelected; setSearchMode shows or
        // hides it as item 0.
        menu.add(0, 1, 0, "搜索");
        menu.getItem(0).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 1) {
            submitSearch();
            // Read after submitSearch, so when the box was empty and the default keyword was
            // filled in, the default keyword is what gets tracked.
            String keyword = searchInput.getText().toString();
            Map<String, Object> trackMap = new HashMap<>();
            trackMap.putAll(buildTrackParams(keyword, true));
            analyse("搜索页_搜索按钮点击", trackMap);
        }
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SearchItemClickEvent event) {
        // Putting the clicked word into the box first lets submitSearch pick it up as if typed.
        searchInput.setText(event.keyword);
        submitSearch();
        Map<String, Object> trackMap = new HashMap<>();
        trackMap.putAll(buildTrackParams(event.keyword, false));
        trackMap.put("position", event.position + "");
        analyse(event.eventName, trackMap);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SearchResultClickEvent event) {
        Map<String, Object> trackMap = new HashMap<>();
        trackMap.putAll(buildTrackParams(event.keyword, false));
        trackMap.put("position", event.position + "");
        trackMap.put("post_id", event.postId);
        trackMap.put("tab", event.tab);
        analyse(event.eventName, trackMap);
    }

    // Common tracking fields; an empty keyword falls back to defaultKeyword, and an unknown source
    // adds no biz_type. Example: source "sq", empty box, default "x", addSearchType true gives
    // keyword x, biz_type 社区, search_type 帖子.
    private HashMap<String, String> buildTrackParams(String keyword, boolean addSearchType) {
        HashMap<String, String> trackMap = new HashMap<>();
        trackMap.put("router", "bb/forum/search");
        // 关键字
        if(TextUtils.isEmpty(keyword)) {
            if(!TextUtils.isEmpty(defaultKeyword)) {
                trackMap.put("keyword", defaultKeyword);
            }
        } else {
            trackMap.put("keyword", keyword);
        }
        if("yeb".equals(fromSource)) {
            trackMap.put("biz_type", "首页");
            // search_type is only added for the toolbar search button, not for item or result
            // clicks.
            if(addSearchType) trackMap.put("search_type", "知识");
        } else if("sq".equals(fromSource)) {
            trackMap.put("biz_type", "社区");
            if(addSearchType) trackMap.put("search_type", "帖子");
        } else if("wiki".equals(fromSource)) {
            trackMap.put("biz_type", "知识库");
            if(addSearchType) trackMap.put("search_type", "知识");
        } else if("recipe".equals(fromSource)) {
            trackMap.put("biz_type", "宝宝食谱");
            if(addSearchType) trackMap.put("search_type", "食谱");
        }
        return trackMap;
    }

    private void initToolbar() {
        actionBar.a(false);
        actionBar.b(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initSearchInput() {
        fragmentContainer = findViewById(ToolResources.Id.fragment_container_search);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(getResources().getColor(ToolResources.Color2.text_main_ee));
        drawable.setCornerRadius(DensityUtils.dp2px(24));
        // Rounded pill background 30dp high and screen-wide with a 24dp corner radius.
        drawable.setSize(DensityUtils.getScreenWidth(), DensityUtils.dp2px(30));

        // The inflated box is detached from any parent and is added to the toolbar at the end of
        // this method.
        searchInput = (EditText) LayoutInflater.from(this).inflate(ToolResources.Layout.tool_search_input_bar, null);
        searchInput.setBackgroundDrawable(drawable);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    submitSearch();
                    return true;
                }
                return false;
            }
        });
        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the box switches back to the hot-word list and shows the search button;
                // doSearch moves focus away so the next tap fires this again.
                if (hasFocus) {
                    setSearchMode(true);
                    String tag = SearchHotWordFragment.class.getName();
                    showFragment(tag, null);
                }
            }
        });

        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        toolbar.addView(searchInput, layoutParams);
    }

    private void handleIntent() {
        Intent intent = getIntent();
        fromSource = intent.getStringExtra("from_source");

        String keyword = intent.getStringExtra("keyword");
        // Only fills the box; the actual search for this keyword runs from the config callback
        // once the config has loaded.
        searchInput.setText(keyword);

        requestConfig();

        String tag = SearchHotWordFragment.class.getName();
        // Does nothing if the hot-word fragment is already the current one.
        showFragment(tag, null);
    }

    private void requestConfig() {
        if (searchConfigRequest == null || searchConfigRequest.isFinished()) {
            // Marks the config as not loaded while the new request is in flight, so doSearch will
            // refuse to search until it succeeds.
            configLoaded = false;
            searchConfigRequest = new SearchConfigRequest(fromSource);
            addRequestToQueue(searchConfigRequest, new NetCallback<SearchConfig>() {
                @Override
                public void onError(Exception exception) {
                }

                @Override
                public void onComplete() {
                }

                @Override
                public void onSuccess(SearchConfig result) {
                    // The callback can arrive after the user has left; nothing is applied to a
                    // finishing activity.
                    if (isFinishing()) {
                        return;
                    }

                    if (result.isSuccess()) {
                        // Hands the config to subscribers, such as the hot-word list, before it is
                        // applied locally.
                        EventBus.getDefault().post(new HotWordEvent(result));
                        applyConfig(result);

                        Intent intent = getIntent();
                        String keyword = intent.getStringExtra("keyword");
                        if (!TextUtils.isEmpty(keyword)) {
                            // Runs the intent's keyword now that configLoaded is true, so the
                            // search goes through instead of re-requesting the config.
                            doSearch(keyword);
                        }
                    } else {
                        ToastUtils.showToast(result.mMessage);
                    }
                }
            });
        }
    }

    private void applyConfig(SearchConfig config) {
        configLoaded = true;
        searchInput.setHint(config.mDesc);
        defaultKeyword = config.mKeyword;
        tabs = config.mTabs;
        // Runs after tabs is set from the config so the filter works on the fresh list.
        filterTabs();
    }

    /**
     * 只保留配置中也有的本地Tab，并按本地顺序排列
     */
    private void filterTabs() {
        if (CollectionUtils.isEmpty(tabs))
            return;

        // Example: local tabs [A, B, C] and config tabs [C, A, X] give canConfigureTabs [B], then
        // filterTabs [A, C]; config-only X is dropped and local order is kept.
        List<String> mustTabList = Arrays.asList(tabs);
        List<String> canConfigureTabs = SearchConfig2.getAllTabs();
        canConfigureTabs.removeAll(mustTabList);
        List<String> filterTabs = SearchConfig2.getAllTabs();
        filterTabs.removeAll(canConfigureTabs);

        // If nothing overlaps, tabs keeps the unfiltered config value.
        if (filterTabs.size() > 0) {
            String data[] = new String[filterTabs.size()];
            filterTabs.toArray(data);
            tabs = data;
        }
    }

    private void setSearchMode(boolean enable) {
        try {
            MenuItem cancelMenuItem = toolbar.getMenu().getItem(0);
            // The XOR is true only when the current visibility differs from the wanted one, so
            // visibility is set only on a change.
            if (cancelMenuItem.isVisible() ^ enable) {
                cancelMenuItem.setVisible(enable);
            }

            Toolbar.LayoutParams params = (Toolbar.LayoutParams) searchInput.getLayoutParams();
            // In search mode the button takes the right side; otherwise a 15dp margin keeps the
            // box off the toolbar edge.
            params.rightMargin = enable ? 0 : DensityUtils.dp2px(15);
            searchInput.setLayoutParams(params);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    private void submitSearch() {
        String keyword = searchInput.getText().toString();
        if (TextUtils.isEmpty(keyword)) {
            // Empty box with no default keyword: only a toast asking for input, no search.
            if (TextUtils.isEmpty(defaultKeyword)) {
                ToastUtils.showToast(ToolResources.Strings.search_pls_input_keyword);
            } else {
                searchInput.setText(defaultKeyword);
                // Puts the cursor after the filled-in default keyword.
                searchInput.setSelection(defaultKeyword.length());
                doSearch(defaultKeyword);
            }
        } else {
            doSearch(keyword);
        }
    }

    private void doSearch(String keyword) {
        // Without a loaded config no search runs; the request is dropped and restarted even if one
        // is still in flight, and the user is told to wait.
        if (!configLoaded) {
            searchConfigRequest = null;
            requestConfig();

            ToastUtils.showToast(getString(ToolResources.Strings.search_requesting_config_hint));
            return;
        }
        setSearchMode(false);
        inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        // Taking focus away from the box leaves it unfocused, so the focus listener can fire again
        // on the next tap.
        fragmentContainer.requestFocusFromTouch();

        Bundle args = new Bundle();
        args.putString("from_source", fromSource);
        args.putString("keyword", keyword);
        // Arguments are only used when the result fragment is first created; later searches reach
        // an existing fragment through SearchKeywordEvent.
        if (!CollectionUtils.isEmpty(tabs)) {
            args.putStringArray("tabs", tabs);
        }

        String tag = SearchResultFragment.class.getName();
        showFragment(tag, args);
        // Posted after showFragment, whose pending transactions are already executed, so a newly
        // created result fragment has been added by the time the event is sent.
        EventBus.getDefault().post(new SearchKeywordEvent(keyword));

        // Each searched keyword, typed, default or clicked, is stored for the hot-word history.
        HotWordStore.getInstance(SearchActivity.this).saveKeyword(keyword);
    }

    private void showFragment(String tag, Bundle args) {
        // Asking for the fragment already on display is a no-op, so its arguments are not
        // re-applied.
        if (tag.equals(currentFragmentTag))
            return;

        FragmentTransaction trans = fragmentManager.beginTransaction();

        if (!TextUtils.isEmpty(currentFragmentTag)) {
            Fragment fragment = fragmentManager.findFragmentByTag(currentFragmentTag);
            if (fragment != null) {
                trans.hide(fragment);
            }
        }

        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        // The fragment is created once per tag and then only hidden or shown, which keeps its
        // state across switches.
        if (fragment == null) {
            fragment = Fragment.instantiate(getApplication(), tag, args);
            trans.add(fragmentContainer.getId(), fragment, tag);
        } else {
            trans.show(fragment);
        }
        currentFragmentTag = tag;
        trans.commitAllowingStateLoss();
        // Runs the transaction immediately rather than later on the main loop, so the fragment
        // exists as soon as this method returns.
        fragmentManager.executePendingTransactions();
    }
}
