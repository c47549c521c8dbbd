/*
 * Shows a white three-column grid of albums for one category, loaded page by page through a
 * RecyclerPageLoader and watched by an exposure tracker for analytics. The category id goes from
 * newInstance into the fragment arguments, and the loader reads it back into each request it
 * builds. onCreateView builds the view through the loader, styles its recycler, and only then
 * starts the first load.
 */
package com.valsaro.android.audio.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valsaro.android.analyse.LegacyListExposureTracker;
import com.valsaro.android.analyse.PageListener;
import com.valsaro.android.analyse.annotations.AnalyseSkip;
import com.valsaro.android.audio.R;
import com.valsaro.android.audio.adapter.AlbumAdapter;
import com.valsaro.android.audio.model.Album;
import com.valsaro.android.audio.model.Albums;
import com.valsaro.android.audio.request.AlbumsRequest;
import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.android.base.fragment.BaseFragment;
import com.valsaro.android.loader.PageRequest;
import com.valsaro.android.loader.RecyclerPageLoader;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.widget.GridSpacingItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@AnalyseSkip
public class AlbumListFragment extends BaseFragment {

    /**
     * The id is kept in the arguments so that it survives when the system recreates the fragment.
     */
    public static AlbumListFragment newInstance(int category_id) {
        AlbumListFragment fragment = new AlbumListFragment();
        Bundle bd = new Bundle();
        bd.putInt("category_id", category_id);
        fragment.setArguments(bd);
        return fragment;
    }

    /**
     * The loader is a field so that onCreateView and getPageListener work with the same loader and
     * the same pull-to-refresh view; it supplies the adapter, the grid layout and the request.
     */
    private final RecyclerPageLoader<Albums, Album> albumLoader = new RecyclerPageLoader<Albums, Album>() {

        @Override
        public LoadMoreRecyclerAdapter<Album> createAdapter() {
            return new AlbumAdapter(AlbumListFragment.this, null);
        }

        @Override
        public RecyclerView.LayoutManager createLayoutManager() {
            GridLayoutManager layoutManager = new GridLayoutManager(AlbumListFragment.this.getActivity(), 3);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            return layoutManager;
        }

        @Override
        public PageRequest<Albums> createRequest() {
            // This relies on the arguments set in newInstance, and it is read again for every page
            // request.
            int category_id = AlbumListFragment.this.getArguments().getInt("category_id");
            AlbumsRequest request = new AlbumsRequest(category_id);
            // 39 items per page fill 13 complete rows of the 3-column grid.
            request.setPageSize(39);
            return request;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = albumLoader.createFragmentView(this, inflater, container);
        RecyclerView recyclerView = albumLoader.getPullToRefreshView().getRefreshableView();
        // Cell spacing is added before the first load, so it applies from the first layout.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(AndroidUtils.dp2px(9.0F), AndroidUtils.dp2px(20.0F), false));
        // 12dp padding on the left, top and right, none at the bottom; with clipToPadding turned
        // off, items scroll through the padded area instead of being cut off at its edge.
        albumLoader.getPullToRefreshView().getRefreshableView().setPadding(AndroidUtils.dp2px(12.0F), AndroidUtils.dp2px(12.0F), AndroidUtils.dp2px(12.0F), 0);
        albumLoader.getPullToRefreshView().getRefreshableView().setClipToPadding(false);
        albumLoader.getPullToRefreshView().getRefreshableView().setBackgroundColor(getResources().getColor(R.color.white));

        // The first page is requested only after the recycler has been styled.
        albumLoader.refresh();
        return rootView;
    }

    @Override
    public List<PageListener> getPageListener() {
        List<PageListener> pageListeners = new ArrayList<>();
        // Tracks exposure on the loader's pull-to-refresh view and tags every event with a fixed
        // e_name extra parameter; each call builds a new tracker and a new list.
        LegacyListExposureTracker legacyListExposureTracker = new LegacyListExposureTracker(albumLoader.getPullToRefreshView());
        Map<String, String> extraParams = new HashMap<>();
        extraParams.put("e_name", "宝宝播放厅首页_专辑曝光");
        legacyListExposureTracker.setExtraParams(extraParams);
        pageListeners.add(legacyListExposureTracker);
        return pageListeners;
    }
}
