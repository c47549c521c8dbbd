/*
 * Shows the baby album home page as a paged list and lets users with edit permission import media
 * from a menu action. A RecyclerPageLoader field supplies the adapter, layout manager, request,
 * result callback and header layout. onCreateView builds the view through that loader, wires the
 * security banner to open a web page and starts the first load. The callback fills only the first
 * page, putting a photo-shop entry ahead of the header items. The import menu item, when present,
 * opens the chooser of a PostMomentHelper, and every activity result is also handed to that
 * helper.
 */
package com.obterel.yuerbao.time.album.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.obterel.yuerbao.babymanager.BabyManager;
import com.obterel.yuerbao.hybrid.UrlRouter;
import com.obterel.yuerbao.time.album.adapter.TimeAlbumAdapter;
import com.obterel.yuerbao.time.album.model.TimeAlbumHomeResult;
import com.obterel.yuerbao.time.album.request.TimeAlbumHomeRequest;
import com.obterel.yuerbao.time.post.helper.PostMomentHelper;
import com.obterel.yuerbao.tool.ToolResources;
import com.obterel.yuerbao.utils.ViewHelper;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.android.base.fragment.BaseFragment;
import com.valsaro.android.loader.PageRequest;
import com.valsaro.android.loader.RecyclerPageLoader;
import com.valsaro.android.net.ResultCallback;

/**
 * Description: 相册首页
 */
@AnalysePage(pageName = "相册首页")
public class TimeAlbumHomeFragment extends BaseFragment {

    /**
     * Created by the loader in createAdapter and reused by the callback below, so it stays null
     * until the loader has asked for its adapter.
     */
    private TimeAlbumAdapter adapter;
    /**
     * Set at the end of onCreateView; the menu handler and onActivityResult assume it already
     * exists.
     */
    private PostMomentHelper postHelper;
    private View securityView;

    private final RecyclerPageLoader<TimeAlbumHomeResult, Object> homeLoader = new RecyclerPageLoader<TimeAlbumHomeResult, Object>() {
        @Override
        public LoadMoreRecyclerAdapter<Object> createAdapter() {
            adapter = new TimeAlbumAdapter(getActivity(), null);
            return adapter;
        }

        @Override
        public RecyclerView.LayoutManager createLayoutManager() {
            return new LinearLayoutManager(getActivity());
        }

        @Override
        public PageRequest<TimeAlbumHomeResult> createRequest() {
            return new TimeAlbumHomeRequest();
        }

        @Override
        public ResultCallback<TimeAlbumHomeResult> createCallback() {
            return new ResultCallback<TimeAlbumHomeResult>() {
                @Override
                public void onSuccess(TimeAlbumHomeResult data) {
                    // A result can arrive after the fragment has gone, and returning early here
                    // avoids touching its adapter or empty view.
                    if (ViewHelper.isFragmentDead(TimeAlbumHomeFragment.this)) {
                        return;
                    }

                    // Only the first page adds header content, and later pages change nothing in
                    // this callback. The photo-shop entry goes in at index 0 after the headers, so
                    // it ends up above them: with headers [A, B] the list starts shop, A, B.
                    if (getRequestedPage() == 1) {
                        adapter.insertItems(0, data.getHeaders());
                        if (data.mPhotoShop != null) {
                            adapter.insertItem(0, data.mPhotoShop);
                        }
                        // The page counts as empty only when headers and list items are both
                        // absent (0 + 0). In that case the empty view shows the search-empty text;
                        // otherwise it is hidden.
                        if (data.getHeaders().size() + data.getList().size() == 0) {
                            getEmptyView().showEmptyText(ToolResources.StringRes.search_empty, -1);
                        } else {
                            getEmptyView().setVisibility(View.GONE);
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
            return ToolResources.LayoutRes.time_header_album_home;
        }
    };

    public TimeAlbumHomeFragment() {
    }

    public static TimeAlbumHomeFragment newInstance() {
        TimeAlbumHomeFragment fragment = new TimeAlbumHomeFragment();
        Bundle args = new Bundle();
        args.putString("analyse_target", "yb/time/album_home");
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((BaseActivity) getActivity()).setCenterTitle(ToolResources.StringRes.time_baby_album);
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are not invoked for
        // this fragment.
        setHasOptionsMenu(true);

        // The loader builds the layout, so the security view has to be looked up in the view it
        // returns, after this call.
        View view = homeLoader.createFragmentView(this, inflater, container);

        securityView = view.findViewById(ToolResources.IdRes.fl_album_home_security);
        securityView.setOnClickListener(v -> UrlRouter.openUrl("http://mp.app.example/hms2_page_n/app/anquan.html", getActivity()));

        // Starts loading page 1, and its result reaches the callback above.
        homeLoader.refresh();

        postHelper = new PostMomentHelper(this);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Without edit permission nothing is added, so no import item appears. With it, the menu
        // is cleared first so the new item sits at index 0 and getItem(0) is that item. Its id 1
        // is what onOptionsItemSelected matches.
        if (!BabyManager.getInstance().getCurrentBaby().hasEditPermission()){
            super.onCreateOptionsMenu(menu, inflater);
        }else {
            menu.clear();
            menu.add(Menu.NONE, 1, Menu.NONE, "导入");
            menu.getItem(0).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            super.onCreateOptionsMenu(menu, inflater);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = true;
        // Id 1 is the import item, and its click is logged as an analytics event before the
        // chooser opens. Any other item goes to the superclass, and its answer is returned.
        if (item.getItemId() == 1) {
            analyse("相册-右上角“导入”按钮点击");
            postHelper.openPostChooser(2, 3);
        } else {
            consumed = super.onOptionsItemSelected(item);
        }
        return consumed;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on unfiltered to the helper, after the superclass has seen it.
        postHelper.onActivityResult(requestCode, resultCode, data);
    }
}
