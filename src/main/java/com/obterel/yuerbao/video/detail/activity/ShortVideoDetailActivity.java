/*
 * The intent's video list (or a single video built from router extras) fills the shared videos
 * list, which the pager adapter turns into one detail fragment per position. Each time the pager
 * names its front page, onPrimaryFragment moves the single video view to that page: it stops the
 * old playback and waits for the fragment's detail callback, which leads to play. loadMore appends
 * later pages of the source list to the same videos list and refreshes the adapter. The lifecycle
 * methods pause, resume and release the one video view.
 */
package com.obterel.yuerbao.video.detail.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.minebex.android.hbrouter.HBRouter;
import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.video.detail.fragment.ShortVideoDetailFragment;
import com.obterel.yuerbao.video.detail.model.ShortVideoDetail;
import com.obterel.yuerbao.video.detail.widget.VerticalViewPager;
import com.obterel.yuerbao.video.home.model.BaseVideoListModel;
import com.obterel.yuerbao.video.home.model.VideoItem;
import com.obterel.yuerbao.video.home.model.VideoItemList;
import com.obterel.yuerbao.video.home.model.VideoList;
import com.obterel.yuerbao.video.utils.ShortVideoHelper;
import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.android.loader.PageRequest;
import com.valsaro.android.media.cache.VideoCacheHelper;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.minebex.forum.R;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.widget.IjkVideoView;

/**
 * Short-video player: a vertical pager of detail pages over one video view. The page in front
 * plays its video in a loop; swiping moves to the next video of the list it was opened from, and
 * the pages after that list are loaded as the last one comes near.
 */
@Router(bundleName = "Forum", value = {"yb/video/video_detail"})
public class ShortVideoDetailActivity extends BaseActivity {

    private VerticalViewPager viewPager;
    private IjkVideoView videoView;
    private DetailPagerAdapter adapter;
    // Shared by the adapter and loadMore; it only grows, by appending, so positions already shown
    // keep their video.
    private final List<ShortVideoDetail> videos = new ArrayList<>();

    // The page whose video the video view is showing; the prepared listener and onBackPressed act
    // on it.
    private ShortVideoDetailFragment playingFragment;
    // URL last handed to the video view, or null when nothing is loading or playing; play compares
    // against it and onResume checks it.
    private String playingUrl;

    // paging of the list the screen was opened from; pageType < 0 means a single video
    private int page;
    private int pageType = -1;
    private int uid;
    // Cleared once a page comes back empty, which ends paging for this screen.
    private boolean hasMore = true;
    // Kept so that loadMore does not start a second request while one is still running.
    private PageRequest<BaseVideoListModel> moreRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_activity_video_detail);
        Bundle extras = getIntent().getExtras();
        ArrayList<ShortVideoDetail> list = getIntent().getParcelableArrayListExtra("video_list");
        int index = 0;
        if (list != null && !list.isEmpty()) {
            videos.addAll(list);
            // The index is clamped into the list: with 5 videos, 7 becomes min(7, 4) = 4 and -3
            // becomes 0.
            index = Math.min(Math.max(getIntent().getIntExtra("index", 0), 0), list.size() - 1);
            // The page number of the list that was passed in, 1 when not given, so the first load
            // asks for page 2.
            page = getIntent().getIntExtra("page", 1);
            pageType = getIntent().getIntExtra("page_type", -1);
            uid = getIntent().getIntExtra("uid", 0);
        } else {
            // Without a list, the screen shows one video from the router extras; pageType stays
            // -1, so loadMore never requests more.
            ShortVideoDetail detail = new ShortVideoDetail();
            detail.videoId = HBRouter.getLong(extras, "video_id", 0);
            detail.coverImg = HBRouter.getString(extras, "cover_img");
            videos.add(detail);
        }

        videoView = (IjkVideoView) findViewById(R.id.video_view);
        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // Fires once the new source is ready; the cover and progress of the front page
                // stay visible until then.
                if (playingFragment != null) {
                    playingFragment.hideProgress();
                    playingFragment.hideCover();
                }
            }
        });
        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                // Restarting on completion makes each video loop until the page changes.
                videoView.start();
            }
        });

        viewPager = (VerticalViewPager) findViewById(R.id.viewpager);
        adapter = new DetailPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // The listener is added only after this, so the starting position does not reach
        // onPageSelected; the check below covers it instead.
        viewPager.setCurrentItem(index);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Loading starts on the last two pages: with 10 videos, selecting position 8 or 9
                // calls loadMore.
                if (position >= videos.size() - 2) {
                    loadMore();
                }
            }
        });
        // Same rule for the starting page: with 3 videos and index 1, 1 >= 1 loads the next page
        // at once.
        if (index >= videos.size() - 2) {
            loadMore();
        }
    }

    /**
     * Called when the page in front changes: the video stops, the new page shows its cover and
     * starts its video once its detail is known.
     */
    private void onPrimaryFragment(final ShortVideoDetailFragment fragment) {
        // The pager calls setPrimaryItem repeatedly for the same page, so a repeat leaves the
        // playback running.
        if (fragment == playingFragment) {
            return;
        }
        if (playingFragment != null) {
            // The old page's callback is cleared so a detail it finishes loading later does not
            // reach play.
            playingFragment.setCallbackSilently(null);
            playingFragment.showCover();
        }
        videoView.stopPlayback();
        // Reset so that play accepts the new page's URL even if it equals the one just stopped.
        playingUrl = null;
        playingFragment = fragment;
        final ShortVideoDetailFragment.Callback callback = new ShortVideoDetailFragment.Callback() {
            @Override
            public void onVideoDetailLoaded(ShortVideoDetail videoDetail) {
                play(videoDetail);
            }
        };
        // The pager names the new page before its fragment is created; the fragment learns its
        // video in onCreate, so whether it can already play is asked once the pager has added it.
        fragment.setCallbackSilently(callback);
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                // The page may have changed again, or not yet been added, by the time this runs;
                // only the page still in front gets the callback.
                if (playingFragment == fragment && fragment.isAdded()) {
                    fragment.setCallback(callback);
                }
            }
        });
    }

    private void play(ShortVideoDetail detail) {
        if (detail == null) {
            return;
        }
        // The low-rate stream is preferred; the original is used only when there is no low-rate
        // URL.
        String url = !TextUtils.isEmpty(detail.videoUrlLow) ? detail.videoUrlLow : detail.videoUrlOrigin;
        // A second detail callback with the same URL does not restart playback that is already
        // loading or playing.
        if (TextUtils.isEmpty(url) || url.equals(playingUrl)) {
            return;
        }
        playingUrl = url;
        playingFragment.showProgress();
        // The URL goes through the video cache's proxy rather than being played directly.
        videoView.setVideoPath(VideoCacheHelper.getProxyUrl(url));
        videoView.start();
    }

    private void loadMore() {
        // No paging for a single video, after an empty page, or while the previous request is
        // still running.
        if (pageType < 0 || !hasMore || (moreRequest != null && !moreRequest.isFinished())) {
            return;
        }
        moreRequest = ShortVideoHelper.createRequest(pageType, uid, 0, 0);
        // page only advances on a non-empty result, so after a failure the next call asks for the
        // same page again.
        moreRequest.setPage(page + 1);
        moreRequest.setCallback(new ResultCallback<BaseVideoListModel>() {
            @Override
            public void onSuccess(BaseVideoListModel result) {
                // Results that arrive after the screen started finishing, or that report failure,
                // are dropped.
                if (isFinishing() || !result.isSuccess()) {
                    return;
                }
                // The list endpoints answer in two shapes; a VideoList is converted to the item
                // form first.
                List items = result instanceof VideoList
                        ? ((VideoList) result).parse2VideoItemList().getList()
                        : ((VideoItemList) result).getList();
                hasMore = items != null && !items.isEmpty();
                if (!hasMore) {
                    return;
                }
                page++;
                for (Object item : items) {
                    VideoItem videoItem = (VideoItem) item;
                    // Only video items that carry a video are appended, so a page can add fewer
                    // pages than it has items, or none.
                    if (videoItem.mContentType == VideoItem.CONTENT_TYPE_VIDEO && videoItem.mVideo != null) {
                        videos.add(videoItem.mVideo);
                    }
                }
                // The pager creates the new positions from the grown list.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Exception e) {
            }

            @Override
            public void onFinish() {
            }
        });
        addRequestToQueue(moreRequest);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Playback resumes only if a URL was handed to the view before pausing.
        if (playingUrl != null && !videoView.isPlaying()) {
            videoView.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
    }

    @Override
    protected void onDestroy() {
        // The video view is stopped and released before the activity goes away.
        videoView.stopPlayback();
        videoView.release(true);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // With comments open, back closes them instead of leaving the screen.
        if (playingFragment != null && playingFragment.isCommentsShowing()) {
            playingFragment.hideComments();
            return;
        }
        super.onBackPressed();
    }

    private class DetailPagerAdapter extends FragmentStatePagerAdapter {

        DetailPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each position gets a new fragment built from that position's video; the state
            // adapter may destroy and rebuild it as the user swipes.
            return ShortVideoDetailFragment.newInstance(videos.get(position));
        }

        @Override
        public int getCount() {
            return videos.size();
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // Hooks the pager's choice of front page to playback; the cast holds because getItem
            // only creates ShortVideoDetailFragment pages.
            onPrimaryFragment((ShortVideoDetailFragment) object);
        }
    }
}
