/*
 * Search screen that switches between a hot-word fragment while the user edits the query and a
 * result fragment after a search is submitted. Each intent first loads a SearchConfig from the
 * server, and performSearch proceeds only after that load succeeds. The config supplies the hint,
 * a default keyword and the allowed result tabs. A search can start from the keyboard's search
 * action, the search button or a KeywordClickEvent on the EventBus; each search posts a
 * KeywordEvent and records the keyword in SearchHistory. An ask button, shown once results load,
 * opens the question-creation page.
 */
package com.obterel.yuerbao.tool.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.minebex.android.hbrouter.HBRouter;
import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.keyboard.util.KeyboardUtils;
import com.obterel.yuerbao.tool.ToolResources;
import com.obterel.yuerbao.tool.search.event.KeywordClickEvent;
import com.obterel.yuerbao.tool.search.event.KeywordEvent;
import com.obterel.yuerbao.tool.search.event.SearchConfigEvent;
import com.obterel.yuerbao.tool.search.fragment.SearchHotWordFragment;
import com.obterel.yuerbao.tool.search.fragment.SearchResultFragment;
import com.obterel.yuerbao.tool.search.fragment.SearchResultListFragment;
import com.obterel.yuerbao.tool.search.model.SearchConfig;
import com.obterel.yuerbao.tool.search.request.SearchConfigRequest;
import com.obterel.yuerbao.tool.utils.SearchHistory;
import com.valsaro.android.analyse.AnalyseManager;
import com.valsaro.android.analyse.model.BaseAnalyseModel;
import com.valsaro.android.base.activity.SwipeBackActivity;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.minebex.automation.ViewBindHelper;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Router(bundleName = "Tool", value = {"bb/forum/search"})
public class SearchActivity extends SwipeBackActivity implements View.OnClickListener,
        SearchResultListFragment.ResultLoadedListener {
    // Static, so it outlives this activity; every config response overwrites it before isSuccess
    // is checked.
    public static BaseAnalyseModel sharedSearchConfig;

    private InputMethodManager inputMethodManager;
    private String currentFragmentTag;
    private EditText searchInput;
    private View searchActionView;
    private View navBackView;
    private View askContainer;
    private Fragment currentFragment;
    private String fromSource;
    private String[] tabs;
    private String defaultKeyword;//默认填充的搜索词
    private View fragmentContainer;
    private FragmentManager fragmentManager;
    private SearchConfigRequest searchConfigRequest;
    // False until applySearchConfig runs, and performSearch will not search while it is false.
    private boolean configLoaded;
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;
    // Lets the first keyboard appearance pass without logging a search-box click.
    private boolean mFirstShow = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ToolResources.LayoutRes.tool_activity_search_result);
        initViews();
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        fragmentManager = getSupportFragmentManager();
        handleIntent();
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        mLayoutListener = KeyboardUtils.attachKeyboardListener(this, new KeyboardUtils.KeyboardListener() {
            @Override
            public void onKeyboardShown(int height) {
                if (!mFirstShow) {
                    AnalyseManager.getInstance().onEventWithPage(currentFragment, "搜索页-搜索框点击", null);
                }
                mFirstShow = false;
            }

            @Override
            public void onKeyboardHidden() {

            }
        });
        findViewById(ToolResources.IdRes.tv_search_go_ask).setOnClickListener(this);
        askContainer = findViewById(ToolResources.IdRes.fl_ask_container);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes the new extras visible to handleIntent and to the config callback, which
        // reads the keyword from getIntent again.
        setIntent(intent);
        handleIntent();
    }

    @Override
    public void finish() {
        // Hides the keyboard before the activity closes so it does not stay on screen.
        KeyboardUtils.hideSoftInput(searchInput);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        KeyboardUtils.detachKeyboardListener(this, mLayoutListener);
        super.onDestroy();
    }


    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void onEventMainThread(KeywordClickEvent event) {
        // A tapped keyword goes through the same path as typed text, including the default-keyword
        // fallback in submitSearch.
        searchInput.setText(event.keyword);
        submitSearch();
    }


    private void initViews() {
        fragmentContainer = findViewById(ToolResources.IdRes.fragment_container_search);
        navBackView = findViewById(ToolResources.IdRes.iv_nav_back);
        navBackView.setOnClickListener(v -> {
            ViewBindHelper.click(navBackView);
            finish();
        });
        searchInput = (EditText) findViewById(ToolResources.IdRes.et_search_input);
        searchInput.setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;
            // Only the keyboard's search action is consumed; other editor actions return false and
            // keep their default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                AnalyseManager.getInstance().onEventWithPage(currentFragment, "输入关键词搜索", null);
                submitSearch();
                handled = true;
            }
            return handled;
        });
        searchInput.setOnFocusChangeListener((v, hasFocus) -> {
            // Gaining focus goes back to hot words; performSearch moves focus to the fragment
            // container, so this fires again the next time the user taps the box.
            if (hasFocus) {
                setSearchMode(true);
                switchFragment(SearchHotWordFragment.class.getName(), null);
            }
        });

        searchActionView = findViewById(ToolResources.IdRes.tv_search_action);
        searchActionView.setOnClickListener(v -> {
            AnalyseManager.getInstance().onEventWithPage(currentFragment, "输入关键词搜索", null);
            submitSearch();
        });
    }

    private void handleIntent() {
        // A missing or empty source falls back to "sq", which is also sent with the config request
        // and passed to the result fragment.
        fromSource = getIntent().getStringExtra("from_source");
        if (TextUtils.isEmpty(fromSource)) {
            fromSource = "sq";
        }
        String keyword = getIntent().getStringExtra("keyword");
        // Prefills the box; the search for this keyword waits until the config arrives.
        searchInput.setText(keyword);
        requestSearchConfig();
        switchFragment(SearchHotWordFragment.class.getName(), null);
    }

    private void requestSearchConfig() {
        // Avoids a second config call while one is still running; performSearch clears the field
        // first to force a new one.
        if (searchConfigRequest == null || searchConfigRequest.isFinished()) {
            configLoaded = false;
            searchConfigRequest = new SearchConfigRequest(fromSource);
            searchConfigRequest.setCallback(new ResultCallback<SearchConfig>() {
                @Override
                public void onFinish() {

                }

                @Override
                public void onSuccess(SearchConfig result) {
                    // Drops responses that arrive after the activity is destroyed.
                    if (!AndroidUtils.isActivityDestroyed(SearchActivity.this)) {
                        sharedSearchConfig = result;
                        if (sharedSearchConfig != null && sharedSearchConfig.getNeZha() != null) {
                            // The entry under a fixed key of getNeZha's object is bound to the
                            // back button view.
                            ViewBindHelper.bindItemData(navBackView, sharedSearchConfig.getNeZha().getAsJsonObject("取消"));
                        }
                        // On success, subscribers get the config and the local fields are updated.
                        // A keyword from the intent is then searched, now that configLoaded is
                        // true.
                        if (result.isSuccess()) {
                            EventBus.getDefault().post(new SearchConfigEvent(result));
                            applySearchConfig(result);
                            String keyword = getIntent().getStringExtra("keyword");
                            if (!TextUtils.isEmpty(keyword)) {
                                performSearch(keyword);
                            }
                        } else {
                            ToastUtils.showShortToast(result.mMessage);
                        }
                    }

                }

                // Errors are ignored and configLoaded stays false, so the next search attempt
                // requests the config again.
                @Override
                public void onError(Exception e) {

                }
            });
            addRequestToQueue(searchConfigRequest);
        }
    }


    private void applySearchConfig(SearchConfig result) {
        configLoaded = true;
        searchInput.setHint(result.mDesc);
        defaultKeyword = result.mKeyword;
        tabs = result.mTabs;
        filterValidTabs();
    }

    // Keeps only the server tabs that SearchTabs knows, in SearchTabs' order. Example: for tabs
    // ["post","foo","all"], the first removeAll leaves wiki, question, recipe and user, and
    // removing those from a fresh list leaves all and post. If nothing matches, tabs stays as
    // received. getAllTabs returns a new mutable list on each call, which removeAll needs.
    private void filterValidTabs() {
        if (!CollectionUtils.isEmpty(tabs)) {
            List<String> validTabs = Arrays.asList(tabs);
            List<String> allTabs = SearchTabs.getAllTabs();
            allTabs.removeAll(validTabs);
            List<String> invalidTabs = SearchTabs.getAllTabs();
            invalidTabs.removeAll(allTabs);
            if (invalidTabs.size() > 0) {
                String[] realTabs = new String[invalidTabs.size()];
                invalidTabs.toArray(realTabs);
                tabs = realTabs;
            }
        }
    }

    // Search mode shows the action button; turning it on also hides the ask container, and turning
    // it off leaves that to onResultLoaded.
    private void setSearchMode(boolean on) {
        searchActionView.setVisibility(on ? View.VISIBLE : View.GONE);
        if (on) {
            askContainer.setVisibility(View.GONE);
        }
    }

    private void submitSearch() {
        String keyword = searchInput.getText().toString();
        // Empty input falls back to the config's default keyword, which is also written into the
        // box with the cursor at its end; with no default, the user is asked to type a keyword.
        if (TextUtils.isEmpty(keyword)) {
            if (TextUtils.isEmpty(defaultKeyword)) {
                ToastUtils.showToastById(ToolResources.StringRes.search_pls_input_keyword);
            } else {
                searchInput.setText(defaultKeyword);
                searchInput.setSelection(defaultKeyword.length());
                performSearch(defaultKeyword);
            }
        } else {
            performSearch(keyword);
        }
    }

    private void performSearch(String keyword) {
        // Without a config, the search is not queued: a fresh config request starts and the user
        // is told to wait. A keyword from the intent is retried by the config callback, but a
        // typed keyword must be submitted again.
        if (!configLoaded) {
            searchConfigRequest = null;
            requestSearchConfig();
            ToastUtils.showShortToast(getString(ToolResources.StringRes.search_requesting_config_hint));
        } else {
            setSearchMode(false);
            inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
            // Taking focus away from the input means a later tap refocuses it and brings the hot
            // words back.
            fragmentContainer.requestFocusFromTouch();
            Bundle args = new Bundle();
            args.putString("from_source", fromSource);
            args.putString("keyword", keyword);
            // Tabs are passed only when the config supplied any.
            if (!CollectionUtils.isEmpty(tabs)) {
                args.putStringArray("tabs", tabs);
            }
            // args reach the fragment only when it is first instantiated; the KeywordEvent posted
            // next carries each later keyword.
            switchFragment(SearchResultFragment.class.getName(), args);
            EventBus.getDefault().post(new KeywordEvent(keyword));
            SearchHistory.getInstance(this).addKeyword(keyword);
        }
    }


    private void switchFragment(String fragmentTag, Bundle args) {
        // Switching to the fragment that is already current does nothing.
        if (!fragmentTag.equals(currentFragmentTag)) {
            if (args == null) {
                args = new Bundle();
            }
            // Each fragment gets an analytics target page: the result fragment gets one value and
            // every other tag gets the other.
            if (SearchResultFragment.class.getName().equals(fragmentTag)) {
                args.putString("analyse_target", "yb/forum/searchResult");
            } else {
                args.putString("analyse_target", "bb/forum/search");
            }
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // The outgoing fragment is hidden rather than removed, so it keeps its state and is
            // shown again on return.
            if (!TextUtils.isEmpty(currentFragmentTag)) {
                Fragment fragment = fragmentManager.findFragmentByTag(currentFragmentTag);
                if (fragment != null) {
                    transaction.hide(fragment);
                }
            }
            Fragment fragment = fragmentManager.findFragmentByTag(fragmentTag);
            if (fragment == null) {
                fragment = Fragment.instantiate(getApplication(), fragmentTag, args);
                transaction.add(fragmentContainer.getId(), fragment, fragmentTag);
            } else {
                transaction.show(fragment);
            }
            currentFragmentTag = fragmentTag;
            // The commit is allowed even after state is saved. executePendingTransactions runs the
            // add now, so the fragment is already attached when it becomes currentFragment and
            // serves as the page for analytics events.
            transaction.commitAllowingStateLoss();
            this.fragmentManager.executePendingTransactions();
            currentFragment = fragment;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ToolResources.IdRes.tv_search_go_ask) {
            // Looks up the current fragment by tag to attribute the event to its page, then opens
            // the question page by router URL.
            AnalyseManager.getInstance().onEventWithPage(fragmentManager.findFragmentByTag(currentFragmentTag), "搜索结果页-我要问点击", null);
            HBRouter.open(this, "yuerbao://bb/forum/create_question");
        }
    }

    @Override
    public void onResultLoaded() {
        askContainer.setVisibility(View.VISIBLE);
    }
}
