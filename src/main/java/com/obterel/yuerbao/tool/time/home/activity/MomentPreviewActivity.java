/*
 * Shows the photos of a list of moments, passed in the launching intent, as one flat swipeable
 * pager, with a bottom panel for the moment's date, age hint, text, like button and comment box.
 * collectPhotoUrls flattens all the moments' photos into photoUrls. The pair
 * momentIndex/photoIndex records which moment and photo the pager position urlIndex stands for.
 * movePhoto keeps that pair in step as the page changes, and bindMoment redraws the panel when the
 * moment changes. A moment whose photo list is shorter than its photo count is fetched in full
 * through MomentLoader once the user reaches its edge, and refreshPager then rebuilds the pager
 * around currentUrl. A successful like or comment changes the Moment held in memory and passes a
 * MomentChangedEvent to the default EventBus.
 */
package com.obterel.yuerbao.tool.time.home.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.x;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.account.AccountManager;
import com.obterel.yuerbao.keyboard.util.KeyboardUtil;
import com.obterel.yuerbao.tool.ToolResources;
import com.obterel.yuerbao.tool.time.home.model.Comment;
import com.obterel.yuerbao.tool.time.home.model.Moment;
import com.obterel.yuerbao.tool.time.home.model.Photo;
import com.obterel.yuerbao.tool.time.home.model.SendCommentResult;
import com.obterel.yuerbao.tool.time.home.request.CommentRequest;
import com.obterel.yuerbao.tool.time.home.request.LikeRequest;
import com.obterel.yuerbao.tool.time.home.widget.CustomScrollView;
import com.obterel.yuerbao.tool.time.post.db.MomentQueryCallback;
import com.obterel.yuerbao.tool.time.post.event.MomentChangedEvent;
import com.obterel.yuerbao.tool.time.post.helper.MomentLoader;
import com.obterel.yuerbao.tool.time.post.service.MomentPostService2;
import com.valsaro.android.analyse.annotations.PageName;
import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.android.base.activity.StatusBarHelper;
import com.valsaro.android.image.display.ui.ViewPagerFragment;
import com.valsaro.android.net.NetCallback;
import com.valsaro.android.net.model.BaseModel;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.TimeUtils;
import com.valsaro.android.utils.UiUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.minebex.imageloader.ImageUrlSuffix;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Reads the extras tool_time_moment_list, tool_time_moment_index and
 * tool_time_big_picture_first_index. The screen finishes at once with a toast when the list is
 * empty or yields no photo URL.
 */
@PageName("Moment大图模式")
@Router(bundleName = "Tool", value = {"yb/time/moment_preview"})
public class MomentPreviewActivity extends BaseActivity implements View.OnClickListener {

    // When this is set and PatchProxy.isSupport accepts a call, the method hands the call to
    // PatchProxy and skips its own body. The same guard opens each method, anonymous class and the
    // adapter below, each with its own quickRedirect.
    public static ChangeQuickRedirect quickRedirect;
    private View bottomContentView;
    private View rootView;
    /**
     * 全部图片列表
     */
    private ArrayList<String> photoUrls = null;
    // The adapter reads the photoUrls field directly, so photoUrls must be rebuilt before
    // notifyDataSetChanged is called.
    private PhotoPagerAdapter pagerAdapter;
    /**
     * 在{@link #photoUrls}中的下标
     */
    private int urlIndex;
    /**
     * 在该moment中的图片的下标
     */
    private int photoIndex = 0;
    /**
     * 该moment在{@link #moments}中的下标
     */
    private int momentIndex = 0;
    private InputMethodManager inputMethodManager;
    private ViewPager viewPager;
    private Moment currentMoment;
    private ArrayList<Moment> moments;
    private TextView dayOfMonthView;
    private TextView monthOfYearView;
    private TextView ageHintView;
    private TextView contentView;
    private TextView monthDayDividerView;
    // A single Calendar that bindMoment reuses to split the record time into a day and a month.
    private Calendar calendar = Calendar.getInstance();
    private CustomScrollView scrollView;
    private TextView likeCountView;
    private TextView commentSendView;
    private EditText commentInput;
    private View goBackView;
    private TextView indexIndicatorView;
    private View alphaView;
    private View scrollTopView;
    // Measured only after layout, inside the Runnable posted by bindMoment; it stays 0 until then.
    private int bottomContentHeight = 0;
    // Layout params of the spacer above the bottom panel; changing their height decides how much
    // of the panel shows.
    private LinearLayout.LayoutParams scrollTopParams;
    /**
     * 折叠时的高度
     */
    private int collapsedHeight;
    // URL of the page on screen, in the same form as the photoUrls entries, with
    // ImageUrlSuffix.DEFAULT appended for http URLs. It lets collectPhotoUrls find that page again
    // after the list is rebuilt.
    private String currentUrl;
    // Created in onCreate and released in onDestroy.
    private MomentLoader momentLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The steps must run in this order: intent data and checks, then the flat URL list, then
        // the views, and last the pager, because the adapter and bindMoment both need the data to
        // be ready.
        if (quickRedirect != null && PatchProxy.isSupport(new Object[]{savedInstanceState}, this, quickRedirect, false, 2982)) {
            PatchProxy.accessDispatchVoid(new Object[]{savedInstanceState}, this, quickRedirect, false, 2982);
            return;
        }
        super.onCreate(savedInstanceState);
        setContentView(ToolResources.Layout.time_activity_moment_preview);
        StatusBarHelper.setColor(this, Color.BLACK);

        // A bottom panel taller than 130dp is shown collapsed to this height.
        collapsedHeight = UiUtils.dp2px(130.0F);

        moments = getIntent().getParcelableArrayListExtra("tool_time_moment_list");
        // Missing extras default both indexes to 0.
        momentIndex = getIntent().getIntExtra("tool_time_moment_index", 0);
        photoIndex = getIntent().getIntExtra("tool_time_big_picture_first_index", 0);
        if (CollectionUtils.isEmpty(moments)) {
            finish();
            ToastUtils.showToast("读取异常");
            return;
        }
        currentMoment = moments.get(momentIndex);

        // An out-of-range start photo falls back to the first one. For example, index 5 on a
        // moment with 3 photos becomes 0.
        if (photoIndex > currentMoment.getPhotos().size() - 1) {
            photoIndex = 0;
        }

        currentUrl = currentMoment.getPhotos().get(photoIndex).getUrlOrPath();
        // The suffix is added here exactly as collectPhotoUrls adds it. Without it indexOf would
        // miss the URL and the pager would open on page 0.
        if (currentUrl.startsWith("http")) {
            currentUrl += ImageUrlSuffix.DEFAULT;
        }

        urlIndex = collectPhotoUrls();
        if (CollectionUtils.isEmpty(photoUrls)) {
            finish();
            ToastUtils.showToast("图片读取异常");
            return;
        }

        momentLoader = new MomentLoader(this);

        initViews();

        // The adapter is created after collectPhotoUrls, because getCount and getItem read
        // photoUrls.
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            public static ChangeQuickRedirect quickRedirect;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (quickRedirect != null && PatchProxy.isSupport(new Object[]{new Integer(position)}, this, quickRedirect, false, 2972)) {
                    PatchProxy.accessDispatchVoid(new Object[]{new Integer(position)}, this, quickRedirect, false, 2972);
                    return;
                }
                // position is compared with the last urlIndex, and movePhoto steps one photo in
                // that direction. For example, with moment A holding 2 photos and moment B holding
                // 3, a swipe from position 1 to 2 moves from A's second photo to B's first, and
                // the indicator shows 1 of 3.
                currentUrl = photoUrls.get(position);
                if (position != urlIndex) {
                    movePhoto(position > urlIndex);

                    indexIndicatorView.setText(getString(ToolResources.Strings.index_indicator, photoIndex + 1, currentMoment.getPhotos().size()));

                    urlIndex = position;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // urlIndex already equals this position, so a page-selected call from it does not step
        // movePhoto.
        viewPager.setCurrentItem(urlIndex);

        // At the starting photo, the neighbour moment is fetched in full if this photo sits at an
        // edge of its moment.
        preloadNeighborMoments();
    }

    // Moves momentIndex/photoIndex by exactly one photo. At the last photo of a moment, a forward
    // step goes to photo 0 of the next moment. At photo 0, a backward step goes to the last photo
    // of the previous moment. Both of these rebind the panel. For example, with photoIndex 2 in a
    // 3-photo moment 0, forward gives momentIndex 1 and photoIndex 0. preloadNeighborMoments runs
    // first, so it sees the indexes from before the step.
    private void movePhoto(boolean forward) {
        if (quickRedirect != null && PatchProxy.isSupport(new Object[]{new Boolean(forward)}, this, quickRedirect, false, 2983)) {
            PatchProxy.accessDispatchVoid(new Object[]{new Boolean(forward)}, this, quickRedirect, false, 2983);
            return;
        }
        preloadNeighborMoments();

        if (photoIndex == currentMoment.getPhotos().size() - 1 && forward && momentIndex < moments.size() - 1) {
            momentIndex++;
            currentMoment = moments.get(momentIndex);
            photoIndex = 0;
            bindMoment();
        } else if (photoIndex == 0 && !forward && momentIndex > 0) {
            momentIndex--;
            currentMoment = moments.get(momentIndex);
            photoIndex = currentMoment.getPhotos().size() - 1;
            bindMoment();
        } else if (forward) {
            photoIndex++;
        } else {
            photoIndex--;
        }
    }

    // Fetches a neighbour moment only when the current photo sits on an edge. The last photo
    // triggers the next moment and photo 0 triggers the previous one. A one-photo moment meets
    // both conditions, and a list with a single moment has no neighbours.
    private void preloadNeighborMoments() {
        if (quickRedirect != null && PatchProxy.isSupport(new Object[0], this, quickRedirect, false, 2984)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, quickRedirect, false, 2984);
            return;
        }
        if (moments.size() == 1) {
            return;
        }
        if (photoIndex == currentMoment.getPhotos().size() - 1 && momentIndex < moments.size() - 1) {
            Moment nextMoment = moments.get(momentIndex + 1);
            loadMomentPhotos(nextMoment);
        }
        if (photoIndex == 0 && momentIndex > 0) {
            Moment lastMoment = moments.get(momentIndex - 1);
            loadMomentPhotos(lastMoment);
        }
    }

    // MomentLoader delivers a MomentPostService2 to the callback, and fetchMoment then queries the
    // moment by id.
    private void loadMomentPhotos(final Moment moment) {
        if (quickRedirect != null && PatchProxy.isSupport(new Object[]{moment}, this, quickRedirect, false, 2985)) {
            PatchProxy.accessDispatchVoid(new Object[]{moment}, this, quickRedirect, false, 2985);
            return;
        }
        // 只有部分图片时才去加载完整的moment
        if (moment.getPhotos().size() != moment.getPhotoCount()) {
            MomentLoader.LoadCallback callback = new MomentLoader.LoadCallback() {

                public static ChangeQuickRedirect quickRedirect;

                @Override
                public void onLoaded(MomentPostService2 service) {
                    if (quickRedirect != null && PatchProxy.isSupport(new Object[]{service}, this, quickRedirect, false, 2973)) {
                        PatchProxy.accessDispatchVoid(new Object[]{service}, this, quickRedirect, false, 2973);
                        return;
                    }
                    fetchMoment(service, moment);
                }
            };
            momentLoader.load(callback);
        }
    }

    // Queries the full moment by id. A null result, a result that arrives after the screen is
    // finishing, and a failure all leave the pager unchanged.
    private void fetchMoment(MomentPostService2 service, final Moment moment) {
        if (quickRedirect != null && PatchProxy.isSupport(new Object[]{service, moment}, this, quickRedirect, false, 2986)) {
            PatchProxy.accessDispatchVoid(new Object[]{service, moment}, this, quickRedirect, false, 2986);
            return;
        }
        service.queryMoment(moment.getMomentId(), new MomentQueryCallback<Moment>() {

            public static ChangeQuickRedirect quickRedirect;

            @Override
            public void onResult(Moment result) {
                if (quickRedirect != null && PatchProxy.isSupport(new Object[]{result}, this, quickRedirect, false, 2974)) {
                    PatchProxy.accessDispatchVoid(new Object[]{result}, this, quickRedirect, false, 2974);
                    return;
                }
                if (isFinishing() || result == null) {
                    return;
                }
                // If the user is still on this moment, the full copy becomes currentMoment, so
                // later movePhoto steps count its complete photo list.
                if (TextUtils.equals(currentMoment.getMomentId(), result.getMomentId())) {
                    currentMoment = result;
                }

                // indexOf finds the old object by equals. The full copy takes the same slot so
                // momentIndex stays valid, and the pager is then rebuilt.
                final int indexOf = moments.indexOf(moment);
                if (indexOf != -1) {
                    moments.remove(indexOf);
                    moments.add(indexOf, result);
                    refreshPager();
                }
            }

            @Override
            public void onFailed() {

            }
        });
    }

    // Keeps the same photo on screen after photos are inserted before it. For example, if the
    // previous moment grows from 1 to 4 photos, the current page shifts from position 5 to 8.
    // urlIndex is updated before setCurrentItem, so onPageSelected sees no change and movePhoto is
    // not called.
    private void refreshPager() {
        if (quickRedirect != null && PatchProxy.isSupport(new Object[0], this, quickRedirect, false, 2987)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, quickRedirect, false, 2987);
            return;
        }
        urlIndex = collectPhotoUrls();
        pagerAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(urlIndex);
    }

    // Rebuilds photoUrls in place, in moment order. Moments with no photos and photos with an
    // empty URL or path are skipped. http URLs get ImageUrlSuffix.DEFAULT, and local paths are
    // kept as they are.
    private int collectPhotoUrls() {
        if (quickRedirect != null && PatchProxy.isSupport(new Object[0], this, quickRedirect, false, 2988)) {
            return (int) PatchProxy.accessDispatch(new Object[0], this, quickRedirect, false, 2988);
        }
        if (photoUrls == null) {
            photoUrls = new ArrayList<String>();
        } else {
            photoUrls.clear();
        }
        for (int i = 0; i < moments.size(); i++) {
            Moment moment = moments.get(i);
            List<Photo> photos = moment.getPhotos();
            if (CollectionUtils.isEmpty(photos)) {
                continue;
            }
            for (Photo photo : photos) {
                if (TextUtils.isEmpty(photo.getUrlOrPath())) {
                    continue;
                }
                if (photo.getUrlOrPath().startsWith("http")) {
                    photoUrls.add(photo.getUrlOrPath() + ImageUrlSuffix.DEFAULT);
                } else {
                    photoUrls.add(photo.getUrlOrPath());
                }
            }
        }
        // Both "not found" (-1) and position 0 return 0. If a URL appears twice, its first
        // position is returned.
        return photoUrls.indexOf(currentUrl) > 0 ? photoUrls.indexOf(currentUrl) : 0;
    }

    // Looks up the views and wires the clicks. bindMoment is called here because it needs these
    // views.
    private void initViews() {
        if (quickRedirect != null && PatchProxy.isSupport(new Object[0], this, quickRedirect, false, 2989)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, quickRedirect, false, 2989);
            return;
        }
        rootView = findViewById(android.R.id.content);
        viewPager = (ViewPager) findViewById(ToolResources.Id.display_viewpager);
        scrollView = (CustomScrollView) findViewById(ToolResources.Id.custom_scroll_view);
        scrollTopView = findViewById(ToolResources.Id.scroll_top_view);
        bottomContentView = findViewById(ToolResources.Id.ll_bottom_content);
        indexIndicatorView = (TextView) findViewById(ToolResources.Id.tv_num);
        goBackView = findViewById(ToolResources.Id.go_back);
        alphaView = findViewById(ToolResources.Id.alpha_view);
        dayOfMonthView = (TextView) findViewById(ToolResources.Id.tv_day_of_month);
        monthOfYearView = (TextView) findViewById(ToolResources.Id.tv_month_of_year);
        ageHintView = (TextView) findViewById(ToolResources.Id.tv_age_hint);
        contentView = (TextView) findViewById(ToolResources.Id.tv_moment_content);
        monthDayDividerView = (TextView) findViewById(ToolResources.Id.tv_month_day_divider);
        likeCountView = (TextView) findViewById(ToolResources.Id.tv_like_count);
        commentSendView = (TextView) findViewById(ToolResources.Id.tv_comment_send);
        commentInput = (EditText) findViewById(ToolResources.Id.et_comment);

        likeCountView.setOnClickListener(this);
        goBackView.setOnClickListener(this);
        commentSendView.setOnClickListener(this);

        // Adds a 20dp gap between pages.
        viewPager.setPageMargin(UiUtils.dp2px(20.0F));

        scrollTopParams = (LinearLayout.LayoutParams) scrollTopView.getLayoutParams();
        scrollView.setDisallowScrollView(scrollTopView);

        bindMoment();

        // While the keyboard is up, the send button takes the like button's place. The scroll view
        // moves up by the keyboard height so the comment box stays in view, and returns to the top
        // when the keyboard hides.
        KeyboardUtil.setKeyboardListener(this, new KeyboardUtil.KeyboardListener() {

            public static ChangeQuickRedirect quickRedirect;

            @Override
            public void onKeyboardShown(int heightDifference) {
                if (quickRedirect != null && PatchProxy.isSupport(new Object[]{new Integer(heightDifference)}, this, quickRedirect, false, 2975)) {
                    PatchProxy.accessDispatchVoid(new Object[]{new Integer(heightDifference)}, this, quickRedirect, false, 2975);
                    return;
                }
                commentSendView.setVisibility(View.VISIBLE);
                likeCountView.setVisibility(View.GONE);
                // 上推可看评论区
                scrollView.scrollTo(0, heightDifference);
            }

            @Override
            public void onKeyboardHidden() {
                if (quickRedirect != null && PatchProxy.isSupport(new Object[0], this, quickRedirect, false, 2976)) {
                    PatchProxy.accessDispatchVoid(new Object[0], this, quickRedirect, false, 2976);
                    return;
                }
                commentSendView.setVisibility(View.GONE);
                likeCountView.setVisibility(View.VISIBLE);
                scrollView.scrollTo(0, 0);
            }
        });
    }

    // Redraws the bottom panel from currentMoment. It is called on start and whenever movePhoto
    // crosses into another moment.
    private void bindMoment() {
        if (quickRedirect != null && PatchProxy.isSupport(new Object[0], this, quickRedirect, false, 2990)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, quickRedirect, false, 2990);
            return;
        }
        // A dbType of 1 greys out the like button and makes the comment box unfocusable. Any other
        // value turns both on again.
        if (currentMoment.getDbType() == 1) {
            likeCountView.setClickable(false);
            likeCountView.setTextColor(Color.parseColor("#999999"));
            commentInput.setFocusable(false);
        } else {
            likeCountView.setClickable(true);
            likeCountView.setTextColor(Color.parseColor("#ffffff"));
            commentInput.setFocusable(true);
            commentInput.setFocusableInTouchMode(true);
        }

        // The indicator total here comes from getPhotoCount, not from the size of the photo list.
        indexIndicatorView.setText(getString(ToolResources.Strings.index_indicator, photoIndex + 1, currentMoment.getPhotoCount()));
        ageHintView.setText(currentMoment.getBabyAge());
        StringBuilder contentText = new StringBuilder();
        // The event name is wrapped as "#第一次\t<name># " before the text. The view is hidden when
        // both are empty.
        if (!TextUtils.isEmpty(currentMoment.getEventName())) {
            contentText.append("#第一次\t").append(currentMoment.getEventName()).append("# ");
        }
        if (!TextUtils.isEmpty(currentMoment.getContent())) {
            contentText.append(currentMoment.getContent());
        }
        if (TextUtils.isEmpty(contentText.toString())) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(contentText.toString());
        }

        // recordTime is in seconds, so it is multiplied by 1000 to get a Date.
        calendar.setTime(new Date(currentMoment.getRecordTime() * 1000L));
        // A record from today shows the today string and hides the month. Otherwise the day and
        // the month are shown, with the month plus 1 because Calendar.MONTH starts at 0 (March
        // gives 2, shown as 3).
        if (TimeUtils.isSameDay(System.currentTimeMillis() / 1000L, currentMoment.getRecordTime())) {
            monthOfYearView.setVisibility(View.GONE);
            monthDayDividerView.setVisibility(View.GONE);
            dayOfMonthView.setText(ToolResources.Strings.yb_today);
        } else {
            monthOfYearView.setVisibility(View.VISIBLE);
            monthDayDividerView.setVisibility(View.VISIBLE);
            dayOfMonthView.setText(getString(ToolResources.Strings.just_num, calendar.get(Calendar.DATE)));
            monthOfYearView.setText(getString(ToolResources.Strings.yb_month, calendar.get(Calendar.MONTH) + 1));
        }
        likeCountView.setCompoundDrawablesWithIntrinsicBounds(currentMoment.getIsLike() ? ToolResources.Drawable2.social_ic_funfalt_zan_red : ToolResources.Drawable2.social_ic_funfalt_zan, 0, 0, 0);
        likeCountView.setText(currentMoment.getIsLike() ? ToolResources.Strings.time_liked : ToolResources.Strings.time_like);

        // Posted so that the heights are read after layout.
        bottomContentView.post(new Runnable() {

            public static ChangeQuickRedirect quickRedirect;

            @Override
            public void run() {
                if (quickRedirect != null && PatchProxy.isSupport(new Object[0], this, quickRedirect, false, 2977)) {
                    PatchProxy.accessDispatchVoid(new Object[0], this, quickRedirect, false, 2977);
                    return;
                }
                // The spacer fills the root height minus 50dp minus the smaller of the panel
                // height and collapsedHeight, and the alpha view shows only when the panel is cut.
                // For example, with a root of 1920px at 3x density, the values are 150px and
                // 390px. A 600px panel then gives 1920-150-390 = 1380 and a visible alpha view.
                bottomContentHeight = bottomContentView.getMeasuredHeight();
                if (bottomContentHeight > collapsedHeight) {
                    scrollTopParams.height = rootView.getHeight() - UiUtils.dp2px(50.0F) - collapsedHeight;
                    alphaView.setVisibility(View.VISIBLE);
                } else {
                    scrollTopParams.height = rootView.getHeight() - UiUtils.dp2px(50.0F) - bottomContentHeight;
                    alphaView.setVisibility(View.GONE);
                }
                scrollTopView.requestLayout();
            }
        });
    }

    // Releases the MomentLoader, which exists only if onCreate got past its checks.
    @Override
    protected void onDestroy() {
        if (quickRedirect != null && PatchProxy.isSupport(new Object[0], this, quickRedirect, false, 2991)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, quickRedirect, false, 2991);
            return;
        }
        super.onDestroy();
        if (momentLoader != null) {
            momentLoader.release();
        }
    }

    // Dispatches by view id. Only the back, like and send views register this listener.
    @Override
    public void onClick(View view) {
        if (quickRedirect != null && PatchProxy.isSupport(new Object[]{view}, this, quickRedirect, false, 2992)) {
            PatchProxy.accessDispatchVoid(new Object[]{view}, this, quickRedirect, false, 2992);
            return;
        }
        int id = view.getId();
        if (id == ToolResources.Id.go_back) {
            onBackPressed();
        } else if (id == ToolResources.Id.tv_like_count) {
            toggleLike();
        } else if (id == ToolResources.Id.tv_comment_send) {
            sendComment();
        }
    }

    // Asks for the opposite of the current like state. likedMoment is captured first, so a swipe
    // while the request is pending still updates the moment that was liked.
    private void toggleLike() {
        if (quickRedirect != null && PatchProxy.isSupport(new Object[0], this, quickRedirect, false, 2993)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, quickRedirect, false, 2993);
            return;
        }
        final Moment likedMoment = currentMoment;
        LikeRequest request = new LikeRequest(likedMoment.getMomentId(), !likedMoment.getIsLike());
        sendRequest(request, new NetCallback<BaseModel>() {

            public static ChangeQuickRedirect quickRedirect;

            @Override
            public void onSuccess(BaseModel result) {
                if (quickRedirect != null && PatchProxy.isSupport(new Object[]{result}, this, quickRedirect, false, 2978)) {
                    PatchProxy.accessDispatchVoid(new Object[]{result}, this, quickRedirect, false, 2978);
                    return;
                }
                // On success, "我" is added to or removed from likeUsers and isLike is flipped on
                // the moment in memory. The button is redrawn only if that moment is still on
                // screen. A non-success result shows its message, and errors are ignored.
                if (result.isSuccess()) {
                    if (!likedMoment.getIsLike()) {
                        if (likedMoment.getLikeUsers() == null) {
                            likedMoment.setLikeUsers(new ArrayList<String>(0));
                        }
                        likedMoment.getLikeUsers().add("我");
                    } else {
                        likedMoment.getLikeUsers().remove("我");
                    }
                    likedMoment.setIsLike(!likedMoment.getIsLike());
                    if (likedMoment == currentMoment) {
                        likeCountView.setCompoundDrawablesWithIntrinsicBounds(likedMoment.getIsLike() ? ToolResources.Drawable2.social_ic_funfalt_zan_red : ToolResources.Drawable2.social_ic_funfalt_zan, 0, 0, 0);
                        likeCountView.setText(likedMoment.getIsLike() ? "已赞" : "点赞");
                    }
                    EventBus.getDefault().c(new MomentChangedEvent(likedMoment));
                } else {
                    ToastUtils.showToast(result.mMessage);
                }
            }

            @Override
            public void onError(Exception e) {
            }

            @Override
            public void onComplete() {
            }
        });
    }

    // Rejects an empty comment or one over 240 characters, each with a toast. It then clears the
    // box and hides the keyboard before the request goes out.
    private void sendComment() {
        if (quickRedirect != null && PatchProxy.isSupport(new Object[0], this, quickRedirect, false, 2994)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, quickRedirect, false, 2994);
            return;
        }
        if (TextUtils.isEmpty(commentInput.getText())) {
            ToastUtils.showToast("内容不能为空");
            return;
        }
        if (commentInput.getText().toString().length() > 240) {
            ToastUtils.showToast("内容不能超过240个字");
            return;
        }
        final String content = commentInput.getText().toString();
        commentInput.setText("");
        inputMethodManager.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
        final Moment commentedMoment = currentMoment;
        // The Comment is built before sending. The request carries the moment id, then the
        // comment's mParentId, then the text.
        final Comment comment = new Comment(0L, "我", currentMoment.getWhoSend(), AccountManager.getInstance().getUser().mUId);
        CommentRequest commentRequest = new CommentRequest(1);
        commentRequest.setMomentId(currentMoment.getMomentId()).put(comment.mParentId).put(content);
        comment.mOriCommentContent = content;
        sendRequest(commentRequest, new NetCallback<SendCommentResult>() {

            public static ChangeQuickRedirect quickRedirect;

            @Override
            public void onSuccess(SendCommentResult result) {
                if (quickRedirect != null && PatchProxy.isSupport(new Object[]{result}, this, quickRedirect, false, 2979)) {
                    PatchProxy.accessDispatchVoid(new Object[]{result}, this, quickRedirect, false, 2979);
                    return;
                }
                // On success, the server's new comment id is stored and the comment is appended to
                // the moment captured at send time. The list is created if it is null. A
                // non-success result only shows its message and does not put the text back.
                if (result.isSuccess()) {
                    comment.mCommentId = result.mNewCommentID;
                    if (commentedMoment.getComments() == null) {
                        commentedMoment.setComments(new ArrayList<Comment>(0));
                    }
                    commentedMoment.getComments().add(comment);
                    EventBus.getDefault().c(new MomentChangedEvent(commentedMoment));
                    ToastUtils.showToast("评论成功");
                } else {
                    ToastUtils.showToast(result.mMessage);
                }
            }

            @Override
            public void onError(Exception e) {
                // The box was cleared on send, so the text is put back for a retry.
                if (TextUtils.isEmpty(commentInput.getText())) {
                    commentInput.setText(content);
                }
                ToastUtils.showToast("评论发送失败，请重试");
            }

            @Override
            public void onComplete() {

            }
        });
    }

    // Each page is a ViewPagerFragment for the photoUrls entry at that position, shown on a
    // #26252c background.
    private class PhotoPagerAdapter extends x {

        public static ChangeQuickRedirect quickRedirect;

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (quickRedirect != null && PatchProxy.isSupport(new Object[]{new Integer(position)}, this, quickRedirect, false, 2980)) {
                return (Fragment) PatchProxy.accessDispatch(new Object[]{new Integer(position)}, this, quickRedirect, false, 2980);
            }
            return ViewPagerFragment.newInstanceWithOptions(photoUrls.get(position), Color.parseColor("#26252c"), false, "!1920.jpg");
        }

        @Override
        public int getCount() {
            if (quickRedirect != null && PatchProxy.isSupport(new Object[0], this, quickRedirect, false, 2981)) {
                return (int) PatchProxy.accessDispatch(new Object[0], this, quickRedirect, false, 2981);
            }
            return photoUrls.size();
        }

        /**
         * Returning POSITION_NONE makes the ViewPager drop and recreate every page on
         * notifyDataSetChanged. refreshPager needs this because inserted photos shift all the
         * later positions.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
