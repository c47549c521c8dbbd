/*
 * Shows one tab of the more-music list, paged through RecyclerPageLoader with MusicTabListRequest
 * for the tab id and MoreMusicListAdapter for the rows. The tab id and starting music are read
 * from the arguments in onCreate and used later, when the loader builds its request and adapter.
 * While its view exists, the fragment listens on EventBus for MusicUpdateEvent and routes each
 * type to the matching adapter update.
 */
package com.valsaro.android.cameraview.music.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.android.base.fragment.BaseFragment;
import com.valsaro.android.cameraview.R;
import com.valsaro.android.cameraview.music.adapter.MoreMusicListAdapter;
import com.valsaro.android.cameraview.music.event.MusicUpdateEvent;
import com.valsaro.android.cameraview.music.model.ShortVideoMusicListResult;
import com.valsaro.android.cameraview.music.request.MusicTabListRequest;
import com.valsaro.android.loader.PageRequest;
import com.valsaro.android.loader.RecyclerPageLoader;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.android.videosdk.edit.video.model.ShortVideoMusic;
import com.valsaro.android.widget.AdapterDividerItemDecoration;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 更多音乐分类列表
 */
public class MusicListFragment extends BaseFragment {

    /**
     * The loader is built as a field, but its methods read tabId and initialMusic, which onCreate
     * sets. createAdapter also keeps the adapter so the event handler can reach it.
     */
    private RecyclerPageLoader<ShortVideoMusicListResult, ShortVideoMusic> loader = new RecyclerPageLoader<ShortVideoMusicListResult, ShortVideoMusic>() {
        @Override
        public LoadMoreRecyclerAdapter<ShortVideoMusic> createAdapter() {
            musicAdapter = new MoreMusicListAdapter(getActivity(), null);
            musicAdapter.setSelectedMusic(initialMusic);
            return musicAdapter;
        }

        @Override
        public RecyclerView.LayoutManager createLayoutManager() {
            return new LinearLayoutManager(getActivity());
        }

        @Override
        public PageRequest<ShortVideoMusicListResult> createRequest() {
            return new MusicTabListRequest(tabId);
        }
    };
    private int tabId;
    private ShortVideoMusic initialMusic;
    private MoreMusicListAdapter musicAdapter;

    public static MusicListFragment newInstance(int tabId, ShortVideoMusic initialMusic) {
        MusicListFragment fragment = new MusicListFragment();
        Bundle args = new Bundle();
        args.putInt("tab_id", tabId);
        // Left out when null, so onCreate reads null and no row starts selected.
        if (initialMusic != null) {
            args.putParcelable("music", initialMusic);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tabId = getArguments().getInt("tab_id");
        initialMusic = getArguments().getParcelable("music");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered before the loader builds the view; onDestroyView unregisters it.
        EventBus.getDefault().register(this);
        View view = loader.createFragmentView(this, inflater, container);
        RecyclerView recyclerView = loader.getRecyclerView();
        AdapterDividerItemDecoration dividerItemDecoration = new AdapterDividerItemDecoration(getActivity(), getResources().getColor(R.color.color_14000000), 1);
        // Dividers are inset 12 dp from the start edge.
        dividerItemDecoration.setInsetStart(ScreenUtils.dpToPx(12));
        recyclerView.addItemDecoration(dividerItemDecoration);
        // Loads the first page as soon as the view is created.
        loader.refresh();
        return view;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MusicUpdateEvent event) {
        // Events with no music, or that arrive while the fragment is not added, are dropped.
        if (event.music == null || !isAdded()) {
            return;
        }
        // A selection rebinds every row, while a finished download or a progress update changes
        // only the visible row for that music.
        if (event.type == MusicUpdateEvent.TYPE_SELECTED) {
            musicAdapter.updateSelectedMusic(event.music);
        } else if (event.type == MusicUpdateEvent.TYPE_DOWNLOAD_FINISHED) {
            musicAdapter.markDownloaded(event.music);
        }
        // This is a separate if, but the type values are distinct, so at most one update runs per
        // event.
        if (event.type == MusicUpdateEvent.TYPE_UPDATE_DOWNLOAD_PROGRESS) {
            musicAdapter.setDownloadProgress(event.music, event.progress);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }
}
