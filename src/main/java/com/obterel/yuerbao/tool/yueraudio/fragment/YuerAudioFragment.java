/*
 * Shows one age group's paged list of audio and keeps each row's play state in step with a player
 * reached through PlayerCallback. newInstance stores the age key and a preselected audio id.
 * onCreateView reads them before the first load, because createRequest uses both. When the first
 * page arrives, rows are marked from the callback's current audio and state, and onLoaded is
 * reported; a failed first page reports onLoadFailed instead. Taps on a row's icon come back
 * through onPlayClick. addRequest has to be called before the first page returns, or these notices
 * are skipped.
 */
package com.obterel.yuerbao.tool.yueraudio.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.minebex.android.hbrouter.HBRouter;
import com.obterel.yuerbao.tool.R;
import com.obterel.yuerbao.tool.professor.ProfessorListView;
import com.obterel.yuerbao.tool.yueraudio.adapter.AudioListAdapter;
import com.obterel.yuerbao.tool.yueraudio.model.AudioItem;
import com.obterel.yuerbao.tool.yueraudio.model.YuerAudioItemList;
import com.obterel.yuerbao.tool.yueraudio.request.YuerAudioListRequest;
import com.valsaro.android.analyse.annotations.AnalyseSkip;
import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.android.base.fragment.BaseFragment;
import com.valsaro.android.loader.PageRequest;
import com.valsaro.android.loader.RecyclerPageLoader;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.android.widget.DividerItemDecoration;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

@AnalyseSkip
public class YuerAudioFragment extends BaseFragment implements ProfessorListView {

    private static final String PARAM_SELECTED_AGE = "selected_age";
    private static final String PARAM_SELECTED_AUDIO = "audio_id";
    /**
     * This payload token makes AudioListAdapter take its partial rebind path.
     */
    private static final String UPDATE_PLAY_STATUS = "update_play_status";

    private int selectedAge;
    private int selectedAudioId;
    private AudioListAdapter adapter;
    private RecyclerView recyclerView;
    private PlayerCallback callback;


    public static YuerAudioFragment newInstance(int selectedAge, int selectedAudio) {
        Bundle args = new Bundle();
        args.putInt(PARAM_SELECTED_AGE, selectedAge);
        args.putInt(PARAM_SELECTED_AUDIO, selectedAudio);
        YuerAudioFragment fragment = new YuerAudioFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * The host implements this to expose the current playback, receive the results of the first
     * page load, and start playback of a chosen item.
     */
    public interface PlayerCallback {
        int getPlayingAudioId();

        boolean isPlaying();

        void onLoaded(int age);

        void onLoadFailed();

        void onPlayItem(List<AudioItem> list, int position);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // These must be set before listLoader.refresh below, because the request is built from
        // them.
        selectedAge = args.getInt(PARAM_SELECTED_AGE);
        selectedAudioId = args.getInt(PARAM_SELECTED_AUDIO);
        View view = listLoader.createFragmentView(this, inflater, container);
        listLoader.refresh();
        recyclerView = listLoader.getRecyclerView();
        recyclerView.setNestedScrollingEnabled(false);
        return view;
    }

    /**
     * Created with the fragment and configured by override. It builds the adapter, the layout
     * manager, the request and the result handling used for every page.
     */
    private RecyclerPageLoader<YuerAudioItemList, AudioItem> listLoader = new RecyclerPageLoader<YuerAudioItemList, AudioItem>() {

        @Override
        public LoadMoreRecyclerAdapter<AudioItem> createAdapter() {
            adapter = new AudioListAdapter(YuerAudioFragment.this);
            // A row tap logs an analytics event and then opens the item's targetUrl with
            // wiki_from_source set to 1.
            adapter.setOnItemClickListener((view, position) -> {
                YuerAudioFragment.this.analyse("育儿宝_1分钟听育儿列表_音频列表点击");
                Bundle bundle = new Bundle();
                bundle.putInt("wiki_from_source", 1);
                HBRouter.open(getActivity(), adapter.getItemAt(position).targetUrl, bundle);
            });
            return adapter;
        }

        @Override
        public RecyclerView.LayoutManager createLayoutManager() {
            return new LinearLayoutManager(getActivity());
        }

        @Override
        public PageRequest<YuerAudioItemList> createRequest() {
            return new YuerAudioListRequest(selectedAge, selectedAudioId);
        }

        @Override
        protected View inflateView(LayoutInflater inflater, ViewGroup container, boolean attachToRoot) {
            View view = super.inflateView(inflater, container, attachToRoot);
            Activity activity = getActivity();
            DividerItemDecoration divideDecoration = new DividerItemDecoration(activity, activity.getResources()
                    .getColor(R.color.color_14000000), 1);
            // The divider is inset by 12dp at both the start and the end of each row.
            divideDecoration.setInsetStart(ScreenUtils.dpToPx(12));
            divideDecoration.setInsetEnd(ScreenUtils.dpToPx(12));
            recyclerView.addItemDecoration(divideDecoration);
            return view;
        }

        @Override
        public ResultCallback<YuerAudioItemList> createCallback() {
            return new ResultCallback<YuerAudioItemList>() {
                @Override
                public void onFinish() {
                }

                @Override
                public void onSuccess(YuerAudioItemList model) {

                    if (callback != null) {
                        if (model.isSuccess()) {
                            // Only the first page syncs play state and reports to the host. Pages
                            // loaded later by scrolling append rows without doing either.
                            if (getRequestedPage() == 1) {
                                // Maps the host's boolean to a playback state. For example, when
                                // isPlaying is false, the current audio is marked selected but not
                                // playing.
                                updatePlayStatus(callback.getPlayingAudioId(), callback.isPlaying() ? PlaybackStateCompat
                                        .STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED);
                                callback.onLoaded(selectedAge);
                            }
                        } else {
                            if (getRequestedPage() == 1) {
                                callback.onLoadFailed();
                            }
                        }
                    }
                }

                @Override
                public void onError(Exception e) {
                    if (getRequestedPage() == 1 && callback != null) {
                        callback.onLoadFailed();
                    }
                }
            };
        }
    };

    /**
     * Marks only the item whose audioId matches as selected, and marks it playing only when
     * playState is STATE_PLAYING; every other item is cleared. For example, audioId 7 with
     * STATE_PAUSED selects item 7 and shows it paused. An id that matches no item clears every
     * row.
     */
    public void updatePlayStatus(int audioId, int playState) {
        List<AudioItem> audioItems = adapter.getItems();
        int count = audioItems.size();
        for (int i = 0; i < count; i++) {
            AudioItem item = audioItems.get(i);
            item.selected = item.audioId == audioId;
            item.playing = item.selected && (playState == PlaybackStateCompat.STATE_PLAYING);
            if (item.selected) {
                // The numbers in %1s, %2s and %3s are minimum widths, not positions, so the
                // arguments are used in order. For example, wikiId 123 gives
                // "...?wiki_id=123&wiki_from_source=1".
                com.valsaro.android.player.utils.PlayerUtils.setDetailUrl(String.format(Locale.getDefault(), "yuerbao://bb/forum/wiki_detail?%1s=%2s&%3s=%1d", "wiki_id", item
                        .wikiId, "wiki_from_source", 1), 1);
            }
        }
        // Sends the payload so that rows only refresh their selected and playing states.
        adapter.notifyItemRangeChanged(0, adapter.getItemCount(), UPDATE_PLAY_STATUS);
    }

    @Override
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * Only scrolls back to the top; the list is not reloaded.
     */
    @Override
    public void refresh() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * Logs state 0 when the tapped item is the audio that is playing now, which is a pause, and 1
     * otherwise. Playback itself is always handed to the callback.
     */
    public void onPlayClick(List<AudioItem> audioItems, int position) {
        if (callback != null) {
            AudioItem item = audioItems.get(position);
            HashMap<String, Object> params = new HashMap<>();
            params.put("wiki_id", item.wikiId);
            params.put("state", callback.isPlaying() && item.audioId == callback.getPlayingAudioId() ? 0 :
                    1);
            analyse("育儿_音频列表_播放暂停点击", params);
            callback.onPlayItem(audioItems, position);
        }
    }

    /**
     * Stores the player callback that the load results and play taps are sent to.
     */
    public void addRequest(PlayerCallback callback) {
        this.callback = callback;
    }

    public void setRefreshEnabled(boolean refreshable) {
        listLoader.setPullToRefreshEnabled(refreshable);
    }
}
