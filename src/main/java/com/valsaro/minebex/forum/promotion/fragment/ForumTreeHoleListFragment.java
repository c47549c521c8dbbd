/*
 * Shows a paged list of activity comments for one activity id and type, loading pages through a
 * ListViewStrategy whose request, callback and adapter are built in createViewStrategy. The host
 * activity supplies a ListCallback for data and count updates and a PlaybackController that the
 * audio click logic drives; both are cast from the activity in onCreate. Liking a comment sends at
 * most one ForumPromotionCommentLikeRequest at a time, and its result updates the row recorded at
 * click time. Playback state comes back through EventBus VoiceEvents, which re-mark adapter rows,
 * while ScrollEvents toggle nested scrolling of the list.
 */
package com.valsaro.minebex.forum.promotion.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.obterel.yuerbao.event.ScrollEvent;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.adapter.BaseListAdapter;
import com.valsaro.android.frame.BaseApiRequest;
import com.valsaro.android.frame.FrameFragment;
import com.valsaro.android.frame.viewstrategy.ListViewStrategy;
import com.valsaro.android.frame.viewstrategy.ViewStrategy;
import com.valsaro.android.net.NetCallback;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.promotion.AudioManager;
import com.valsaro.minebex.forum.promotion.adapter.ForumPromotionAdapter;
import com.valsaro.minebex.forum.promotion.model.ForumPromotionCommentLikeResult;
import com.valsaro.minebex.forum.promotion.model.ForumPromotionItem;
import com.valsaro.minebex.forum.promotion.model.ForumPromotionListData;
import com.valsaro.minebex.forum.promotion.request.ForumPromotionCommentLikeRequest;
import com.valsaro.minebex.forum.promotion.request.ForumPromotionListRequest;
import com.valsaro.minebex.forum.promotion.voice.VoiceEvent;
import com.valsaro.minebex.forum.promotion.voice.VoicePlayer;
import com.valsaro.minebex.forum.utils.ListUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@AnalysePage
public class ForumTreeHoleListFragment extends FrameFragment {

    /**
     * Packs the type and activity id into the arguments so onCreate can read them back, including
     * after the system recreates the fragment.
     */
    public static ForumTreeHoleListFragment newInstance(String activityId, int type) {
        ForumTreeHoleListFragment fragment = new ForumTreeHoleListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("activity_id", activityId);
        fragment.setArguments(bundle);
        return fragment;
    }

    ForumPromotionAdapter adapter;
    String activityId;
    int type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getArguments().getInt("type");
        activityId = getArguments().getString("activity_id");

        // Both host interfaces are optional casts, and a field stays null when the activity does
        // not implement the interface. playbackController is used directly by the adapter's audio
        // and progress callbacks, so the host is expected to implement PlaybackController.
        if (getActivity() instanceof ForumTreeHoleListFragment.ListCallback) {
            listener = (ForumTreeHoleListFragment.ListCallback) getActivity();
        }

        if (getActivity() instanceof ForumTreeHoleListFragment.PlaybackController) {
            playbackController = (ForumTreeHoleListFragment.PlaybackController) getActivity();
        }

        audioManager = AudioManager.getInstance(getActivity());


        // Registration here is paired with unregister in onDestroy, so the VoiceEvent and
        // ScrollEvent handlers run only between the two.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Kicks off loading of page 1 once the host activity has been created.
        retryLoad();
    }

    @Override
    protected ViewStrategy createViewStrategy() {

        final ListViewStrategy<ForumPromotionItem, ForumPromotionListData> strategy = new ListViewStrategy<ForumPromotionItem, ForumPromotionListData>() {
            @Override
            protected RecyclerView.LayoutManager createLayoutManager() {
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                // Keeps a reference to the strategy's RecyclerView so scrollToTopAndReload and the
                // ScrollEvent handler can reach it; both rely on this method having run first.
                recyclerView = base_recyclerview;
                recyclerView.setItemAnimator(null);
                // Nested scrolling starts off and is switched only by ScrollEvents that match this
                // fragment's activity.
                recyclerView.setNestedScrollingEnabled(false);
                recyclerView.setBackgroundResource(R.color.white);
                return layoutManager;
            }

            @Override
            protected BaseApiRequest<ForumPromotionListData> createRequest(int page) {
                ForumPromotionListRequest request = new ForumPromotionListRequest(activityId, type);
                request.setPage(page);
                // Page 1 is tagged so the reflective onReqSuccess handler also fires for it. Later
                // pages instead send the comment ids of the first and last loaded items.
                if (page == 1) {
                    request.setRequestTag("first_request");//首次加载
                } else {
                    // Later pages read dataList at both ends, so they assume at least one item is
                    // already loaded.
                    ForumPromotionItem first = dataList.get(0);
                    ForumPromotionItem last = dataList.get(dataList.size() - 1);
                    if (first != null && last != null) {
                        request.setFirstCommentId(first.mCommentId);
                        request.setCommentId(last.mCommentId);
                    }
                }
                return request;
            }


            @Override
            protected NetCallback<ForumPromotionListData> createLoadListener() {

                NetCallback<ForumPromotionListData> loadListener = new NetCallback<ForumPromotionListData>() {
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSuccess(ForumPromotionListData result) {
                        List<ForumPromotionItem> items = result.getList();
                        // A page-1 result replaces the whole list, and only later pages forward
                        // the result's new-comment count to the listener.
                        if (pageIndex == 1) {//第一页刷新
                            listAdapter.clear();
                        } else  if (listener != null) {
                            listener.onCommentCountChanged(result.mCountNewCommentInt);
                        }
                        // A null or empty page ends paging without advancing pageIndex or
                        // appending anything; after a page-1 refresh with no items, the list is
                        // left cleared.
                        if (items == null || items.isEmpty()) {
                            hasMore = false;
                            return;
                        }
                        // pageIndex advances only when a page brought items; those items are then
                        // appended and reported to the strategy through onPageLoaded.
                        ++pageIndex;
                        listAdapter.addAll(items);
                        onPageLoaded(result);
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                };
                return loadListener;
            }

            @Override
            protected BaseListAdapter<ForumPromotionItem> createAdapter() {
                adapter = new ForumPromotionAdapter(ForumTreeHoleListFragment.this, new ArrayList<ForumPromotionItem>());
                adapter.setLikeListener(new ForumPromotionAdapter.LikeListener() {
                    @Override
                    public void onCommentLikeClick(String commentId, int position, ImageView imageView) {
                        //点赞
                        if (listRequest == null || listRequest.isFinished()) {
                            likePosition = position;
                            likeImageView = imageView;
                        }
                        // Position and icon are recorded only when no like request is outstanding,
                        // and loadPage applies the same check. A click during a pending like is
                        // therefore dropped, and the earlier row's recorded state stays intact.
                        loadPage(commentId);
                    }
                });
                adapter.setAudioListener(new ForumPromotionAdapter.AudioListener() {
                    // Remembers whether the last action on the current clip was a pause, which
                    // lets a later click resume it instead of restarting it.
                    boolean playing;

                    @Override
                    public void onAudioItemClick(int position) {
                        ForumPromotionItem item = (ForumPromotionItem)adapter.getItem(position);
                        String audioId = adapter.getAudioId(item);
                        String audioUrl = item.mAudioUrl;
                        // This key is compared with the controller's current audio url, so both
                        // must be produced the same way for sameAudio to be true.
                        String audioKey = audioManager.getAudioKey(audioId);//与播放器使用的key一致
                        boolean sameAudio = TextUtils.equals(playbackController.getCurrentAudioUrl(),audioKey);//同一个音频


                        // Trace: while clip A plays, a tap on A pauses it and sets playing to
                        // true. Another tap on A finds nothing playing with playing true, so it
                        // resumes. Tapping B while A plays stops A and starts B with playing
                        // false.
                        if (playbackController.isAudioPlaying()) { //正在播放
                            if (sameAudio) { //同一个音频
                                playbackController.pauseAudio();
                                playing = true;
                            } else {
                                playbackController.stopAudio();
                                playAudio(audioId,audioKey,audioUrl);
                                playing = false;
                            }
                        } else {//暂停或停止
                            // A different clip, or a clip that was stopped rather than paused, is
                            // started from the beginning through playAudio.
                            if (playing && sameAudio) {//同一个音频，暂停状态
                                playbackController.resumeAudio();
                                trackVoiceListen();
                            } else {
                                playAudio(audioId,audioKey,audioUrl);
                                playing = false;
                            }
                        }
                    }

                    private void playAudio(String audioId, final String audioKey, String audioUrl) {
                        trackVoiceListen();
                        //AudioManager 用于下载音频和管理音频
                        AudioManager audioManager = AudioManager.getInstance(getActivity());
                        // Cached audio plays at once by key. Otherwise it is downloaded first and
                        // played when onAudioReady fires, while download errors leave playback
                        // unchanged.
                        if (audioManager.isCached(audioId)) {//已下载，播放唯一标识
                            playbackController.playAudio(audioKey);
                        } else {//未下载

                            //下载完成后播放
                            audioManager.download(audioUrl, audioId, new AudioManager.DownloadListener() {
                                @Override
                                public void onAudioReady(String audioId, String localPath) {//localpath也可用
                                    playbackController.playAudio(audioKey);
                                }

                                @Override
                                public void onAudioError(String error) {

                                }
                            });
                        }
                    }
                });
                // Progress ticks from the player go to whichever item the adapter reports as
                // playing; ticks with no playing item are ignored.
                playbackController.setPlayerListener(new VoicePlayer.PlayerListener() {
                    @Override
                    public void onProgressUpdate(int value) {
                        ForumPromotionItem item = adapter.getPlayingItem();
                        if (item != null) {
                            adapter.updatePlayProgress(item, value);
                        }
                    }
                });
                return adapter;
            }
        };
        return strategy;
    }

    PlaybackController playbackController;

    AudioManager audioManager;

    int likePosition;
    ImageView likeImageView;//赞图标

    @SuppressWarnings("ConstantConditions")
    ListCallback listener;

    /**
     * Records an analytics event each time a clip is started or resumed; both paths in the audio
     * listener call it.
     */
    final void trackVoiceListen() {
        Map<String, String> params = new HashMap<>();
        params.put("router", "bb/forum/audio_activity");
        analyse("活动详情页-听语音", params);
    }

    /**
     * Invoked by reflection for the request tagged first_request, telling the host whether the
     * first page had any items; later pages do not reach it.
     */
    @com.valsaro.android.frame.reflect.ReqSuccess(tag = "first_request")
    public void onReqSuccess(ForumPromotionListData result) {
        if (result != null && listener != null) {
            listener.updateHasData(ListUtils.hasItems(result.getList()));
        }
    }

    @Override
    public Map<String, Object> getEmptyViewConfig() {
        Map<String, Object> config = new HashMap<>();
        config.put("imageResource", -1);
        config.put("text", "还没人参与活动");
        config.put("buttonText", R.string.show_recorder);
        // The empty-state button hands off to the host's publish action through
        // onEmptyButtonClick, and does nothing when no ListCallback is attached.
        config.put("onClickListener", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onEmptyButtonClick();
            }
        });

        return config;
    }

    private void onEmptyButtonClick() {
        if (listener != null) {
            listener.onPublishClick();
        }
    }

    /**
     * Callbacks the host activity receives: whether page 1 had data, the new-comment count from
     * later pages, and the empty-state publish click.
     */
    public interface ListCallback {
        void updateHasData(boolean hasData);

        void onCommentCountChanged(int newCommentCount);

        void onPublishClick();
    }

    protected RecyclerView recyclerView;

    /**
     * Resets the scroll position before reloading. recyclerView is set only inside
     * createLayoutManager, so this must not run before the list view is built.
     */
    public void scrollToTopAndReload() {
        recyclerView.scrollToPosition(0);
        retryLoad();
    }

    private void loadPage(String commentId) {
        // listRequest holds the pending like request. A new one is sent only when none exists or
        // the previous one has finished, which keeps likePosition and likeImageView tied to it.
        if (listRequest == null || listRequest.isFinished()) { // not loading
            listRequest = new ForumPromotionCommentLikeRequest(commentId, 1);
            listRequest.setLikeType("1");
            sendRequest(listRequest, likeListener);
        }
    }

    private ForumPromotionCommentLikeRequest listRequest;
    private NetCallback<ForumPromotionCommentLikeResult> likeListener =
            new NetCallback<ForumPromotionCommentLikeResult>() {
                @Override
                public void onComplete() {

                }

                @Override
                public void onError(Exception exception) {

                }

                @Override
                public void onSuccess(ForumPromotionCommentLikeResult result) {
                    // A successful result updates the row recorded at click time, and a failed one
                    // shows the result's message. A null result or a network error changes
                    // nothing.
                    if (result != null) {
                        if (result.isSuccess()) {
                            if (adapter != null) {
                                adapter.updateLikeState(result.mCommentId, likePosition, likeImageView);
                            }
                        } else {
                            ToastUtils.showToast(result.mMessage);
                        }
                    }
                }

            };

    /**
     * Playback operations the host activity provides. playAudio takes an AudioManager key rather
     * than a url, and getCurrentAudioUrl is compared against such keys.
     */
    public interface PlaybackController {

        void playAudio(String key);

        void setPlayerListener(VoicePlayer.PlayerListener playerListener);

        void pauseAudio();

        void stopAudio();

        void resumeAudio();

        String getCurrentAudioUrl();

        boolean isAudioPlaying();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VoiceEvent event) {
        // Events without an audio id, or arriving before the adapter exists, are ignored.
        if (adapter == null || TextUtils.isEmpty(event.getAudioId())) {
            return;
        }

        // Types 1, 2 and 3 mark the clip as playing, paused and stopped; any other type is
        // ignored.
        switch (event.getType()) {
            case 1:
                adapter.markAudioPlaying(event.getAudioId());
                break;

            case 2:
                adapter.markAudioPaused(event.getAudioId());
                break;

            case 3:
                adapter.markAudioStopped(event.getAudioId());
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ScrollEvent event) {
        // Only ScrollEvents that match this fragment's activity change the list's nested
        // scrolling.
        if (event.isForActivity(getActivity())) {
            recyclerView.setNestedScrollingEnabled(event.isScrollEnabled());
        }
    }
}
