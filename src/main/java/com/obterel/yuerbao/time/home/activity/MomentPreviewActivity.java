/*
 * Shows moments passed in the starting intent as one full-screen swipe pager. A video moment gives
 * one page, and a photo moment gives one page per photo with a non-empty path. onCreate must run
 * readIntent, setupCurrentItem, buildMediaItems and findCurrentIndex in that order, because the
 * pager's start page is found by matching currentItem's URI in the flattened list. On each page
 * change, navigate keeps momentIndex and photoIndex in step with the pager. At a moment's edge,
 * prefetchAdjacent asks the post service for a neighbour's full photo list and the pages are then
 * rebuilt. The bars fade or slide and hide themselves three seconds after being shown, while
 * share, open detail and save act on the current moment or page, with saving gated by
 * StoragePermissionHelper.
 */
package com.obterel.yuerbao.time.home.activity;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.time.home.fragment.TimeImageDisplayFragment;
import com.obterel.yuerbao.time.home.model.Moment;
import com.obterel.yuerbao.time.home.model.Photo;
import com.obterel.yuerbao.time.home.model.Video;
import com.obterel.yuerbao.time.post.db.ResultCallback;
import com.obterel.yuerbao.time.post.helper.PostServiceConnector;
import com.obterel.yuerbao.time.post.service.MomentPostManager;
import com.obterel.yuerbao.time.utils.MomentShareHelper;
import com.obterel.yuerbao.tool.R;
import com.obterel.yuerbao.tool.utils.ToolUtils;
import com.obterel.yuerbao.utils.PermissionDialogHelper;
import com.obterel.yuerbao.utils.ShareActionApi;
import com.obterel.yuerbao.utils.StorageDirs;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.activity.SwipeBackActivity;
import com.valsaro.android.hbvideoplayer.player.MovieFragment;
import com.valsaro.android.net.downlaod.Downloader;
import com.valsaro.android.share.event.ShareCancelEvent;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.DateUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.minebex.imageloader.ImageUrlConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 照片预览界面
 */
@AnalysePage(pageName = "Moment大图模式")
@Router(bundleName = "Tool", value = {"yb/time/moment_preview"})
public class MomentPreviewActivity extends SwipeBackActivity implements View.OnClickListener {

    //数据
    private ArrayList<Moment> momentList;
    // Index into momentList of the moment whose info is shown; it changes only when navigate
    // crosses a moment boundary.
    private int momentIndex = 0;
    private Moment currentMoment;

    // Position of the current page within currentMoment's pages, counted the way countItems
    // counts; stays 0 for a video moment.
    private int photoIndex = 0;
    // MediaItem uses its own renderType codes (0 image, 1 video), not the Moment codes (1 photos,
    // 2 video).
    private MediaItem currentItem;
    // Flattened pages of all moments in momentList order; buildMediaItems refills it in place, so
    // the adapter always reads this same list.
    private ArrayList<MediaItem> mediaItems = null;

    //UIviews
    private ViewPager viewPager;
    private MediaPagerAdapter pagerAdapter;

    private View topBar, bottomContent;

    // Pager position last handled by onPageSelected; comparing a new position with it gives
    // navigate the swipe direction.
    private int currentIndex;
    private TextView indexIndicator, dayOfMonthView, monthOfYearView, ageHintView,
            contentView;
    private View monthDayDivider, commentView;
    // Hidden state of the bars; both animations read it, and taps on a page flip it.
    private boolean barsHidden;
    private TextView likeCountView, commentCountView;
    // Created only after both emptiness checks pass, so it stays null if onCreate finished early.
    private PostServiceConnector momentFetcher;
    // Moment picked by the last share call; the share dialog callback and the share event handler
    // both read it.
    private Moment shareMoment;
    // Created on the first remote save and reused for later ones; onDestroy cancels it.
    private Downloader downloader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.time_activity_moment_preview);
        readIntent();
        // Each early return leaves the views unbound and momentFetcher null; finishIfEmpty has
        // already called finish.
        if (!finishIfEmpty(momentList)) {
            setupCurrentItem();
            buildMediaItems();
            currentIndex = findCurrentIndex();
        } else {
            return;
        }

        // Pages can be empty even when moments exist, e.g. when every photo path is empty.
        if (finishIfEmpty(mediaItems)) {
            return;
        }

        momentFetcher = new PostServiceConnector(this);
        bindViews();
        prefetchAdjacent();
        // Shows the bars at start, which also queues the three-second auto-hide.
        setBarsHidden(false);
    }

    /**
     * 无参或参数为空时都finish该页面
     */
    private boolean finishIfEmpty(List<?> data) {
        // Returns true after finishing so the caller stops setting up; on false nothing happens.
        if (CollectionUtils.isEmpty(data)) {
            finish();
            ToastUtils.showShortToast("数据异常，请重新打开页面！");
            return true;
        }
        return false;
    }

    private void readIntent() {
        momentList = getIntent().getParcelableArrayListExtra(
                "tool_time_moment_list");
        // Both indexes default to 0 when the extras are absent.
        momentIndex = getIntent().getIntExtra("tool_time_moment_index", 0);
        photoIndex = getIntent().getIntExtra("tool_time_big_picture_first_index", 0);
    }

    private void setupCurrentItem() {
        Uri uri;
        currentMoment = momentList.get(momentIndex);
        if (currentMoment.getRenderType() == 1) {
            // An out-of-range start photo falls back to the first, e.g. index 5 in a three-photo
            // moment becomes 0.
            if (photoIndex > currentMoment.getPhotos().size() - 1) {
                photoIndex = 0;
            }
            String path = currentMoment.getPhotos().get(photoIndex).getUrlOrPath();
            // Remote paths get the same preview suffix as in buildMediaItems, so this URI equals
            // that page's URI and findCurrentIndex can match it.
            if (path.startsWith("http")) {
                uri = Uri.parse(path + ImageUrlConstants.PREVIEW_SUFFIX);
            } else {
                uri = Uri.fromFile(new File(path));
            }
            currentItem = new MediaItem(uri, 0);
        } else if (currentMoment.getRenderType() == 2) {
            uri = ToolUtils.getVideoUri(currentMoment.getVideo());
            currentItem = new MediaItem(uri, 1);
            // Thumbnail
            currentItem.thumbnailPath = currentMoment
                    .getVideo().getThumbUrlOrPath();
        }
    }

    private void buildMediaItems() {
        if (mediaItems == null) {
            mediaItems = new ArrayList<>();
        } else {
            mediaItems.clear();
        }
        // Pages follow moment order, e.g. moments [three photos, video] give pages [p0, p1, p2,
        // video] at positions 0 to 3.
        for (int i = 0; i < momentList.size(); i++) {
            Moment moment = momentList.get(i);
            // Only type 2 is a video; every other type is read as a photo list.
            if (moment.getRenderType() == 2) {
                Video video = moment.getVideo();
                Uri uri = ToolUtils.getVideoUri(video);
                MediaItem newItem = new MediaItem(uri, 1);
                newItem.thumbnailPath = video.getThumbUrlOrPath();
                mediaItems.add(newItem);
            } else {
                List<Photo> photos = moment.getPhotos();
                if (!CollectionUtils.isEmpty(photos)) {
                    for (Photo photo : photos) {
                        // Photos with an empty path get no page; countItems skips the same photos,
                        // so the page counts per moment agree.
                        if (TextUtils.isEmpty(photo.getUrlOrPath())) {
                            continue;
                        }
                        Uri uri;
                        if (photo.getUrlOrPath().startsWith("http")) {
                            uri = Uri.parse(photo.getUrlOrPath() + ImageUrlConstants.PREVIEW_SUFFIX);
                            mediaItems.add(new MediaItem(uri, 0));
                        } else {
                            uri = Uri.fromFile(new File(photo.getUrlOrPath()));
                            mediaItems.add(new MediaItem(uri, 0));
                        }
                    }
                }
            }
        }
    }

    private int findCurrentIndex() {
        // A missing item gives -1 from indexOf, which falls back to page 0; matching uses the URI
        // only, so with duplicate URIs the first page wins.
        return mediaItems.indexOf(currentItem) > 0 ? mediaItems.indexOf(currentItem) : 0;
    }

    private void bindViews() {
        topBar = findViewById(R.id.fl_moment_preview_top_bar);
        bottomContent = findViewById(R.id.ll_bottom_content);
        bottomContent.setOnClickListener(this);
        indexIndicator = (TextView) findViewById(R.id.tv_num);
        dayOfMonthView = (TextView) findViewById(R.id.tv_day_of_month);
        monthOfYearView = (TextView) findViewById(R.id.tv_month_of_year);
        ageHintView = (TextView) findViewById(R.id.tv_age_hint);
        contentView = (TextView) findViewById(R.id.tv_moment_content);
        monthDayDivider = findViewById(R.id.tv_month_day_divider);
        likeCountView = (TextView) findViewById(R.id.tv_like_count);
        commentCountView = (TextView) findViewById(R.id.tv_comment_count);
        commentView = findViewById(R.id.rl_comment_view);
        findViewById(R.id.iv_moment_preview_download).setOnClickListener(this);
        findViewById(R.id.iv_moment_preview_share).setOnClickListener(this);
        findViewById(R.id.go_back).setOnClickListener(this);
        likeCountView.setOnClickListener(this);
        commentCountView.setOnClickListener(this);

        setupViewPager();
        updateMomentInfo();
    }

    private void setupViewPager() {
        viewPager = (ViewPager) findViewById(R.id.display_viewpager);
        viewPager.setPageMargin(AndroidUtils.dp2px(20f));
        pagerAdapter = new MediaPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // currentItem follows every selection, so saveImage and the bars use the visible
                // page.
                currentItem = mediaItems.get(position);
                // navigate moves photoIndex by one page only, e.g. going from position 2 to 3 runs
                // navigate(true) once.
                if (position != currentIndex) {
                    navigate(position > currentIndex);
                    currentIndex = position;
                    updateIndicator();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Jumps to the start page found in onCreate; currentIndex already equals it, so a
        // resulting selection changes no indexes.
        viewPager.setCurrentItem(currentIndex);
    }

    private void updateIndicator() {
        // A video page always reads as one of one; a photo page shows photoIndex+1 over the
        // counted pages, e.g. 2 of 3 for the second of three photos.
        if (currentItem.renderType == 1) {
            indexIndicator.setText(getString(R.string.index_indicator, 1, 1));
        } else {
            indexIndicator.setText(getString(R.string.index_indicator, photoIndex + 1,
                    countItems(currentMoment)));
        }
    }

    private void updateMomentInfo() {
        likeCountView.setText(Integer.toString(currentMoment.getLikeCount()));
        commentCountView.setText(Integer.toString(currentMoment.getCommentCount()));
        // Uses the moment's own photo count; after a page change, updateIndicator overwrites this
        // text with the page-based count.
        indexIndicator.setText(getString(R.string.index_indicator, photoIndex + 1,
                currentMoment.getPhotoCount()));
        ageHintView.setText(currentMoment.getBabyAge());
        StringBuilder builder = new StringBuilder();
        // The event name is wrapped as a hashtag ahead of the content, and the content view is
        // hidden when both parts are empty.
        if (!TextUtils.isEmpty(currentMoment.getEventName())) {
            builder.append("#第一次\t").append(currentMoment.getEventName()).append("# ");
        }
        if (!TextUtils.isEmpty(currentMoment.getContent())) {
            builder.append(currentMoment.getContent());
        }
        if (TextUtils.isEmpty(builder.toString())) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(builder.toString());
        }
        Calendar calendar = Calendar.getInstance();
        // Record time is in seconds, so it is multiplied by 1000L to give Calendar milliseconds as
        // a long.
        calendar.setTimeInMillis(currentMoment.getRecordTime() * 1000L);
        // Both arguments are in seconds; a record from today shows the today string with the month
        // and divider hidden.
        if (DateUtils.isSameDay(System.currentTimeMillis() / 1000, currentMoment.getRecordTime())) {
            monthOfYearView.setVisibility(View.GONE);
            monthDayDivider.setVisibility(View.GONE);
            dayOfMonthView.setText(R.string.yb_today);
        } else {
            monthOfYearView.setVisibility(View.VISIBLE);
            monthDayDivider.setVisibility(View.VISIBLE);
            dayOfMonthView.setText(getString(R.string.just_num, calendar.get(Calendar.DAY_OF_MONTH)));
            // Calendar months are zero-based, hence the +1, e.g. March gives 2 and shows as 3.
            monthOfYearView.setText(getString(R.string.yb_month, calendar.get(Calendar.MONTH) + 1));
        }
    }

    private static final long animDuration = 250;

    private void setBarsHidden(boolean hidden) {
        barsHidden = hidden;
        //不显示顶部导航栏
        boolean video = currentItem != null
                && currentItem.renderType == 1;
        // On video pages both bars turn invisible at once, whatever the hidden flag is; the end of
        // the fade applies the same rule to the top bar.
        topBar.setVisibility(video ? View.INVISIBLE : View.VISIBLE);
        bottomContent.setVisibility(video ? View.INVISIBLE : View.VISIBLE);
        animateTopBar();
        animateBottomBar();

        // Only showing schedules the auto-hide; an auto-hide still pending when bars are hidden
        // just sets hidden again.
        if (!barsHidden) {
            scheduleHideBars();
        }
    }

    private void animateTopBar() {
        // Clears a running fade so that a quick second toggle starts from the new state.
        topBar.clearAnimation();
        // Fades from 1 to 0 when hiding and from 0 to 1 when showing.
        AlphaAnimation animation = new AlphaAnimation(barsHidden ? 1.0f : 0.0f,
                barsHidden ? 0.0f : 1.0f);
        animation.setDuration(animDuration);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // AlphaAnimation only fades the drawing, so the final visibility is set here from
                // barsHidden and the current page type at the time the fade ends.
                boolean visible = !barsHidden && (currentItem == null || currentItem.renderType != 1);
                topBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            }
        });
        topBar.startAnimation(animation);
    }

    private void animateBottomBar() {
        // Height is 0 before the first layout pass, as during the call from onCreate, so no slide
        // happens then.
        final int bottomBarHeight = commentView.getHeight();
        if (bottomBarHeight > 0) {
            // Hiding pushes the bottom content down by the comment view's height plus 4 dp, and
            // showing returns the translation to 0.
            float offset = barsHidden ? bottomBarHeight + ScreenUtils.dpToPx(4)
                    : 0;
            bottomContent.animate().setDuration(animDuration)
                    .setInterpolator(new DecelerateInterpolator()).translationY(offset);
        }
    }

    // Posted on topBar by scheduleHideBars, so it runs on the main thread after the delay.
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            setBarsHidden(true);
        }
    };

    private void scheduleHideBars() {
        // Removing first keeps at most one pending hide, so each show restarts the full 3000 ms
        // wait.
        topBar.removeCallbacks(runnable);
        topBar.postDelayed(runnable, 3000);
    }

    private void navigate(boolean forward) {
        // Prefetch reads the indexes from before the step, so the neighbour is fetched when the
        // user swipes away from a moment's edge page.
        prefetchAdjacent();
        // A forward step from a moment's last page enters the next moment at page 0, e.g. pages
        // [A0, A1, A2, B] moving from A2 give momentIndex 1 and photoIndex 0.
        if (photoIndex == countItems(currentMoment) - 1 && forward) {
            if (momentIndex < momentList.size() - 1) {
                momentIndex++;
                currentMoment = momentList.get(momentIndex);
                photoIndex = 0;
                updateMomentInfo();
                return;
            }
        } else if (photoIndex == 0 && !forward) {
            // A backward step from a moment's first page enters the previous moment at its last
            // page, counted with countItems.
            if (momentIndex > 0) {
                momentIndex--;
                currentMoment = momentList.get(momentIndex);
                photoIndex = countItems(currentMoment) - 1;
                updateMomentInfo();
                return;
            }
        }
        // Within a moment, and at either end of momentList, the step only changes photoIndex.
        if (forward) {
            photoIndex++;
        } else {
            photoIndex--;
        }
    }

    private void prefetchAdjacent() {
        // A single moment has no neighbours to fetch.
        if (momentList.size() == 1) {
            return;
        }
        // right edge
        if (photoIndex == countItems(currentMoment) - 1
                && momentIndex < momentList.size() - 1) {
            // A one-page moment meets both edge checks, so both neighbours can be fetched in one
            // call.
            Moment next = momentList.get(momentIndex + 1);
            loadFullMoment(next);
        }
        // left edge
        if (photoIndex == 0 && momentIndex > 0) {
            Moment prev = momentList.get(momentIndex - 1);
            loadFullMoment(prev);
        }
    }

    private int countItems(Moment m) {
        // A video moment is one page; a photo moment counts only photos with non-empty paths,
        // matching buildMediaItems.
        if (m.getRenderType() == 2) {
            return 1;
        }
        int count = 0;
        for (Photo photo : m.getPhotos()) {
            if (!TextUtils.isEmpty(photo.getUrlOrPath())) {
                count++;
            }
        }
        return count;
    }

    private void loadFullMoment(final Moment target) {
        // Only photo moments whose loaded photo list differs in size from photoCount are fetched;
        // video or complete moments return at once.
        if (target.getRenderType() != 1) {
            return;
        }
        if (target.getPhotos().size() == target.getPhotoCount()) {
            return;
        }
        // 根据 momentId 获取完整的 Moment
        momentFetcher.whenServiceReady(new PostServiceConnector.PostServiceCallback() {
            @Override
            public void onServiceReady(MomentPostManager service) {
                // Runs only once momentFetcher reports the post service ready.
                fetchMoment(service, target);
            }
        });
    }

    private void fetchMoment(MomentPostManager service, final Moment target) {
        service.getMoment(target.getMomentId(), new ResultCallback<Moment>() {

            @Override
            public void onResult(Moment moment) {
                // A result that arrives after destruction, or a null result, leaves all state
                // untouched.
                if (AndroidUtils.isActivityDestroyed(MomentPreviewActivity.this)) {
                    return;
                }
                if (moment == null) {
                    return;
                }
                // The shown moment is swapped by id, so later info updates read the full version.
                if (TextUtils.equals(currentMoment.getMomentId(),
                        moment.getMomentId())) {
                    currentMoment = moment;
                }
                // The fetched moment takes the target's place in momentList; if the target is not
                // found, nothing is rebuilt.
                int index = momentList.indexOf(target);
                if (index != -1) {
                    momentList.remove(index);
                    momentList.add(index, moment);
                    refreshAfterUpdate();
                }
            }

            @Override
            public void onEmpty() {
            }
        });
    }

    private void refreshAfterUpdate() {
        // The full photo list can shift page positions, so currentIndex is looked up again by the
        // current page's URI.
        buildMediaItems();
        currentIndex = findCurrentIndex();
        // getItemPosition returns POSITION_NONE, so this recreates every page fragment instead of
        // keeping outdated ones.
        pagerAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(currentIndex);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both can be null: momentFetcher when onCreate returned early, downloader when nothing
        // was saved.
        if (momentFetcher != null) {
            momentFetcher.release();
        }
        if (downloader != null) {
            downloader.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.go_back) {
            this.onBackPressed();
        } else if (id == R.id.ll_bottom_content) { //点击备注
            analyse("大图模式-互动");
            //跳转到详情页面
            openDetail();
        } else if (id == R.id.display_imageView) {
            // display_imageView clicks come from the page fragments, which get this activity as
            // their click listener.
            setBarsHidden(!barsHidden);
        } else if (id == R.id.iv_moment_preview_share) { //分享动作
            analyse("大图模式-分享");
            // 分享
            share(currentMoment);
        } else if (id == R.id.iv_moment_preview_download) { //下载图片
            analyse("大图模式-下载");
            // The helper calls saveImage directly when storage permission is already held, and
            // otherwise requests it.
            StoragePermissionHelper.requestSave(this);
        }
    }

    private void openDetail() {
        if (currentMoment != null) {
            Intent intent = new Intent(this, MomentDetailActivity.class);
            intent.putExtra("moment_id", currentMoment.getMomentId());
            startActivity(intent);
        }
    }

    public void share(Moment m) {
        if (m != null) {
            shareMoment = m;
            // Photo moments with at most nine photos get the menu key that includes the puzzle
            // entry (menu 10 below); others get the plain set.
            if (m.getRenderType() == 1 && m.getPhotoCount() <= 9) {
                showShareDialog(MomentPreviewActivity.this,
                        "puzzle_weixin_timeline_qq");
            } else {
                showShareDialog(MomentPreviewActivity.this,
                        "weixin_timeline_qq_qzone");
            }
        }
    }

    // EventBus allows cancelEventDelivery only in POSTING mode; priority 1 runs this first, so
    // default-priority subscribers don't receive the event.
    @Subscribe(threadMode = ThreadMode.POSTING, priority = 1)
    public void onEventMainThread(ShareCancelEvent e) {
        EventBus.getDefault().cancelEventDelivery(e);
        // Reports only code 0 on a platform other than "Sina", passing the baby id and the moment
        // id parsed as a long.
        if (shareMoment != null && e.code == 0
                && !TextUtils.equals(e.platform, "Sina")) {
            ShareActionApi.sendShareActionWithBid(shareMoment.getBabyId(),
                    2,
                    AndroidUtils.parseLong(shareMoment.getMomentId()));
        }
    }

    @Override
    public void onShareDialogClick(int menu) {
        if (menu == 10) {
            analyse("记录分享-拼图晒娃点击");
        } else if (menu == 2) {
            analyse("记录分享-微信好友点击");
        } else if (menu == 3) {
            analyse("记录分享-朋友圈点击");
        } else if (menu == 5) {
            analyse("记录分享-QQ好友点击");
        }
        // Analytics are logged first; sharing uses the moment kept by share().
        MomentShareHelper.shareMoment(this, shareMoment, menu);
        super.onShareDialogClick(menu);
    }

    /**
     * 保存图片
     */
    void saveImage() {
        if (currentItem != null && currentItem.uri != null) {
            int dotIndex;
            // Only image pages are saved; a video page or a null page does nothing.
            if (currentItem.renderType != 1) {
                String imageUrl = currentItem.uri.toString();
                final File path = StorageDirs.getDir("camera_image_dir");
                // A millisecond timestamp keeps file names distinct between saves.
                final String fileName = "saved_" + System.currentTimeMillis() + ".jpg";

                if (imageUrl.startsWith("http")) {
                    showLoadingDialog(R.string.string_image_saving);
                    // Everything from the first "!" on is replaced with the 1920 variant, e.g.
                    // "a.jpg!x" becomes "a.jpg!1920.jpg"; a URL without "!" just gets the suffix.
                    if ((dotIndex = imageUrl.indexOf("!")) > 0) {
                        imageUrl = imageUrl.substring(0, dotIndex) + "!1920.jpg";
                    } else {
                        imageUrl += "!1920.jpg";
                    }
                    if (downloader == null) {
                        downloader = new Downloader();
                    }
                    downloader.download(imageUrl,
                            new File(path, fileName).getAbsolutePath(), new Downloader.DownloadCallback() {

                                @Override
                                public void onSuccess() {

                                    // Results move to the UI thread for the dialog and toast, and
                                    // are skipped once the activity is destroyed.
                                    if (AndroidUtils.isActivityDestroyed(MomentPreviewActivity.this)) {
                                        return;
                                    }
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            //保存成功动作
                                            dismissLoadingDialog();
                                            ToastUtils.showToastById(R.string.string_image_save_success);
                                            // The saved file is scanned so that the media store
                                            // lists it.
                                            scanMediaFile(new File(path, fileName).getAbsolutePath());

                                        }
                                    });
                                }

                                @Override
                                public void onProgress(float progress) {

                                }

                                @Override
                                public void onFailure() {
                                    if (AndroidUtils.isActivityDestroyed(MomentPreviewActivity.this)) {
                                        return;
                                    }
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            //保存失败动作
                                            ToastUtils.showToastById(R.string.string_image_save_failed);
                                            dismissLoadingDialog();
                                        }
                                    });
                                }
                            });
                } else {
                    // Non-http URIs here are file URIs built from local photo paths.
                    ToastUtils.showShortToast("该图片是本地图片，无需保存");
                }
            }
        }
    }

    /*
     * 扫描下载好的ImageUri生成缩略图
     */
    private void scanMediaFile(String path) {
        // MIME types pair with paths by index, so the single path is scanned as image/jpeg.
        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{path},
                new String[]{"image/jpeg", "image/png"},
                null);
    }

    void showStoragePermissionRationale() {
        PermissionDialogHelper.showPermissionDialog(this,
                com.valsaro.android.image.R.string.string_permission_storage);
    }

    void showStoragePermissionDenied() {
        PermissionDialogHelper.showPermissionDialog(this,
                com.valsaro.android.image.R.string.string_permission_storage);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        StoragePermissionHelper.handlePermissionResult(this, requestCode, grantResults);
    }

    private class MediaPagerAdapter extends FragmentStatePagerAdapter {

        public MediaPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {
            MediaItem item = mediaItems.get(pos);
            Fragment fragment;
            // Video pages get a player fragment with the thumbnail; all other pages get an image
            // fragment.
            if (item.renderType == 1) {
                // 视频
                MovieFragment frag = MovieFragment.newInstance(item.uri,
                        item.thumbnailPath);
                frag.setClickListener(MomentPreviewActivity.this);
                fragment = frag;
            } else {
                // 图片
                TimeImageDisplayFragment frag = TimeImageDisplayFragment
                        .newInstance(item.uri);
                frag.setClickListener(MomentPreviewActivity.this);
                fragment = frag;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return mediaItems.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    // Equality and hash use only uri, which lets findCurrentIndex find currentItem among rebuilt
    // items.
    private class MediaItem {

        // 0 图片, 1 视频
        int renderType;
        Uri uri;
        String thumbnailPath;

        MediaItem(Uri u, int type) {
            renderType = type;
            uri = u;
        }

        @Override
        public int hashCode() {
            return uri != null ? uri.hashCode() : 0;
        }

        @Override
        public boolean equals(Object obj) {

            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            MediaItem other = (MediaItem) obj;
            if (uri != null) {
                return uri.equals(other.uri);
            }
            // Two items whose URIs are both null are equal.
            return other.uri == null;
        }
    }
}
