/*
 * Shows a forum user's profile page for the "user_id" passed in the intent: a header with avatar,
 * nickname, counts and follow state, plus a four-page pager of that user's content. onCreate
 * checks the id, builds the views in initViews and then calls loadProfile, whose callback fills
 * the header and tab titles from a ProfileUserReqResult. Follow and report actions run as queued
 * requests whose callbacks update the shared fields followState and fansCount and the views built
 * from them. The page reloads when the settings screen returns OK or when the signed-in user's own
 * account fetch succeeds while viewing their own page.
 */
package com.valsaro.minebex.forum.profile;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.minebex.android.hbrouter.HBRouter;
import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.account.AccountEvent;
import com.obterel.yuerbao.account.AccountManager;
import com.obterel.yuerbao.follow.FollowEvent;
import com.obterel.yuerbao.follow.FollowRequest;
import com.obterel.yuerbao.follow.FollowResult;
import com.valsaro.android.analyse.AnalysePagerAdapter;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.activity.SwipeBackActivity;
import com.valsaro.android.base.activity.StatusBarUtil;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.net.model.ApiError;
import com.valsaro.android.utils.BitmapUtils;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.widget.EmptyView;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.follow.fragment.RecommendFollowingDialog;
import com.valsaro.minebex.forum.follow.model.FollowRecommendListResult;
import com.valsaro.minebex.forum.follow.request.RecommendListRequest;
import com.valsaro.minebex.forum.yuerbao.fragment.PostListFragment;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.valsaro.android.utils.VersionUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 个人信息页面activity
 */
@AnalysePage(pageName = "个人主页")
@Router(bundleName = "Forum", value = {"yb/user/main"})
public class ProfileSelfActivity extends SwipeBackActivity {

    private ViewPager viewPager;
    private ProfilePagerAdapter pagerAdapter;
    private ImageView bgImage;
    private ImageView bgImage2;
    private Toolbar toolbar;
    private EmptyView emptyView;
    private String userId;
    private UserPostListRequest profileRequest;
    private SmartTabLayout tabLayout;
    private FollowRequest followRequest;
    private CollapsingToolbarLayout collapsingToolbar;
    private View bottomBar;
    private AppBarLayout appBar;
    private View userInfoContainer;
    private ImageView avatarImage;
    private TextView titleNameView, babyNameView;
    private TextView babyAgeView, authView;
    private TextView followingsCountView, fansCountView;
    private TextView followButton;
    private TextView bannedPostView;
    private ImageView authIcon;
    private MuteUserRequest reportRequest;
    private MenuItem settingMenuItem;
    // Kept locally so a follow or unfollow can adjust the shown fans number by one without
    // reloading the profile.
    private int fansCount;
    ProfileUser user;
    // Starts at 1, the not-followed state, which matches the button drawn by updateFollowButton(1)
    // before the profile arrives.
    private int followState = 1;
    private String nick;
    private String avatar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.forum_activity_profile);
        userId = getIntent().getStringExtra("user_id");
        // An id that is empty or parses to zero closes the page at once, so initViews, loading and
        // event registration never run for it.
        if (TextUtils.isEmpty(userId) || AndroidUtils.parseInt(userId) == 0) {
            ToastUtils.showShortToast("数据有误");
            finish();
            return;
        }
        initViews();
        emptyView.showLoading();
        loadProfile();
        // Registration comes after the views exist because the account event handler may call
        // loadProfile, which touches those views.
        EventBus.getDefault().register(this);
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.social_ic_nav_back_white);
        emptyView = (EmptyView) findViewById(R.id.ev_empty);
        bgImage = (ImageView) findViewById(R.id.iv_mine_bg);
        bgImage2 = (ImageView) findViewById(R.id.iv_mine_bg2);
        // A blurred placeholder is decoded and blurred on the main thread so the header has a
        // background at once; the async task further down replaces it.
        bgImage.setImageBitmap(BitmapUtils.blurBitmap(this, BitmapFactory.decodeResource(
                getResources(), R.drawable.shequ_img_mine_bg), 10));
        userInfoContainer = findViewById(R.id.userinfo_container);
        avatarImage = (ImageView) findViewById(R.id.iv_avatar);

        titleNameView = (TextView) findViewById(R.id.tv_title_name);
        authIcon = (ImageView) findViewById(R.id.iv_auth);
        babyAgeView = (TextView) findViewById(R.id.tv_profile_user_baby_age);
        authView = (TextView) findViewById(R.id.tv_auth);
        babyNameView = (TextView) findViewById(R.id.tv_profile_user_baby_name);
        babyNameView.getPaint().setFakeBoldText(true);
        TextView followingsCountTitle = (TextView) findViewById(R.id.tv_profile_followings_count_title);
        followingsCountTitle.getPaint().setFakeBoldText(true);
        followingsCountView = (TextView) findViewById(R.id.tv_profile_followings_count);
        followingsCountView.getPaint().setFakeBoldText(true);
        // The nickname is read from user at click time, so before the profile loads the route gets
        // an empty, URI-encoded nick.
        findViewById(R.id.ll_follow).setOnClickListener(v -> {
            String nickName = user != null ? user.mNick : "";
            HBRouter.open(this, "yuerbao://bb/forum/my_followings?uid=" + userId + "&nick_name=" + Uri.encode(nickName));
            analyse("关注和粉丝点击");
        });
        TextView fansCountTitle = (TextView) findViewById(R.id.tv_profile_fans_count_title);
        fansCountTitle.getPaint().setFakeBoldText(true);
        fansCountView = (TextView) findViewById(R.id.tv_profile_fans_count);
        fansCountView.getPaint().setFakeBoldText(true);
        findViewById(R.id.ll_fans).setOnClickListener(v -> {
            String nickName = user != null ? user.mNick : "";
            HBRouter.open(this, "yuerbao://bb/forum/my_fans?uid=" + userId + "&nick_name=" + Uri.encode(nickName));
            analyse("关注和粉丝点击");
        });
        bannedPostView = (TextView) findViewById(R.id.tv_banned_post);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        tabLayout = (SmartTabLayout) findViewById(R.id.tabs);
        collapsingToolbar.setTitleEnabled(false);
        appBar = (AppBarLayout) findViewById(R.id.appbar);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pagerAdapter = new ProfilePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);


        bottomBar = findViewById(R.id.ll_profile_bottom_bar);
        followButton = (TextView) bottomBar.findViewById(R.id.tv_profile_follow);
        // settingMenuItem is still null here because onCreateOptionsMenu has not run yet, so
        // setMenuVisible has no effect now and onCreateOptionsMenu applies isSelf again.
        if (isSelf()) {
            //如果是我自己的profile页面，控件是各种gone
            bannedPostView.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
            setMenuVisible(true);
        } else {
            bannedPostView.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
            updateFollowButton(1);
            setMenuVisible(false);
            View headLayout = findViewById(R.id.coordingnator_layout_head);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) headLayout.getLayoutParams();
            // Moves the scrolling head up by 49 dp so the bottom follow and chat bar does not
            // cover it on another user's page.
            layoutParams.bottomMargin = AndroidUtils.dp2px(49f);
        }

        bottomBar.findViewById(R.id.fl_profile_private_chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //进入私信页面，需要的数据 userId、nick、avatar
                if (!TextUtils.isEmpty(avatar)) {
                    Class clz = HBRouter.getActivityName("yuerbao://yb/im/chat");
                    if (clz != null) {
                        Intent intent = new Intent(mContext, clz);
                        intent.putExtra("param_uid", userId);
                        intent.putExtra("param_nick", nick);
                        intent.putExtra("param_avatar", avatar);
                        startActivity(intent);
                    }
                }
            }
        });
        bottomBar.findViewById(R.id.fl_profile_follow).setOnClickListener(v -> {
            // Taps are ignored while an earlier follow request is still running, so one tap cannot
            // send two opposite toggles.
            if (null == followRequest || followRequest.isFinished()) {
                // Any state other than 1 counts as already following, so unfollowing asks for
                // confirmation first while following goes straight through.
                if (followState != 1) {//已关注过
                    MaterialDialog dialog = new MaterialDialog.Builder(this)
                            .content(R.string.unfollow_hint)
                            .positiveText(android.R.string.ok)
                            .negativeText(android.R.string.cancel)
                            .onPositive((dialog1, which) -> toggleFollow())
                            .build();
                    dialog.show();
                } else
                    toggleFollow();
            }
        });
        // With a translucent status bar the bar color is fully transparent and the toolbar is
        // pushed down by the action bar height to stay below it.
        if (VersionUtils.isTranslucentStatusSupported()) {
            StatusBarUtil.setStatusBarColorWithMode(this, VersionUtils.isLightStatusBarSupported() ?
                            Color.argb(0, 242, 242, 242) : Color.argb(0, 117, 117, 117),
                    false);
            CollapsingToolbarLayout.LayoutParams params = (CollapsingToolbarLayout.LayoutParams) toolbar.getLayoutParams();
            params.topMargin = ScreenUtils.getActionBarHeight(mContext);
        }
        // The second blur, radius 4 on a different drawable, runs off the main thread; its result
        // replaces the placeholder and bgImage2 gets a tinted background laid over it.
        AndroidUtils.executeAsync(new AsyncTask<Void, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(Void... params) {
                return BitmapUtils.blurBitmap(ProfileSelfActivity.this, BitmapFactory.decodeResource(
                        getResources(), R.drawable.img_profile_head_bg), 4);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                bgImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                bgImage.setImageBitmap(bitmap);
                bgImage2.setBackgroundColor(getResources().getColor(R.color.color_66000000));
            }
        });

        // Posted so it runs after the tab layout is laid out; only tabs 1 to 3 are selected here,
        // as 0 is already shown and out-of-range or unparsable values are ignored.
        tabLayout.post(() -> {
            int tab = AndroidUtils.parseInt(getIntent().getStringExtra("tab"));
            if ((tab > 0) && (tab < pagerAdapter.getCount()))
                viewPager.setCurrentItem(tab, true);
        });
        // The offset is 0 when fully expanded and reaches minus the total scroll range when
        // collapsed; with a range of 300 and offset -150 the ratio is -0.5, so both views are half
        // visible, and at full collapse the info fades out while the title name fades in.
        appBar.addOnOffsetChangedListener((appBarLayout, i) -> {
            float ratio = (float) i / appBarLayout.getTotalScrollRange();
            userInfoContainer.setAlpha(1f - Math.abs(ratio));
            titleNameView.setAlpha(Math.abs(ratio));
        });
    }

    // Sends follow_type 0 when the current state is 1 and -1 for any other state, and lets the
    // server's returned state decide the new UI.
    private void toggleFollow() {
        followRequest = new FollowRequest();
        followRequest.addParam("followed_uids", userId);
        followRequest.addParam("follow_type", followState == 1 ? 0 : -1);
        followRequest.setCallback(new ResultCallback<FollowResult>() {
            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(FollowResult result) {
                if (!AndroidUtils.isActivityDestroyed(ProfileSelfActivity.this)) {
                    if (result.isSuccess()) {
                        // The new state comes from the response, and fansCount moves by one in the
                        // matching direction: a result of 1 means the user was unfollowed.
                        followState = result.followState;
                        //更新界面
                        if (followState == 1) {
                            fansCount--;
                        } else {
                            fansCount++;
                        }
                        updateFansCount();
                        // Broadcasts the change so other screens can sync; Integer.valueOf would
                        // throw on a non-numeric id, but onCreate already required userId to parse
                        // to a non-zero number.
                        EventBus.getDefault().post(new FollowEvent(Integer.valueOf(userId), followState));
                        updateFollowButton(followState);
                        showRecommendFollowing();
                    } else ToastUtils.showShortToast(result.mMessage);

                }
            }

            @Override
            public void onError(Exception e) {

            }
        });
        addRequestToQueue(followRequest);
    }

    // Only a result state of 2 fetches recommendations, so a state 3 result or an unfollow shows
    // no dialog, and an empty list shows none either.
    private void showRecommendFollowing() {
        if (followState == 2) {
            RecommendListRequest request = new RecommendListRequest(0);
            request.setCallback(new ResultCallback<FollowRecommendListResult>() {
                @Override
                public void onFinish() {

                }

                @Override
                public void onSuccess(FollowRecommendListResult result) {
                    if (!AndroidUtils.isActivityDestroyed(ProfileSelfActivity.this)) {
                        if (result.isSuccess() && !CollectionUtils.isEmpty(result.getFollowers())) {
                            RecommendFollowingDialog dialog = RecommendFollowingDialog.newInstance(result.getFollowers());
                            dialog.show(getSupportFragmentManager(), "RecommendFollowingDialog");
                        }
                    }
                }

                @Override
                public void onError(Exception e) {

                }
            });
            addRequestToQueue(request);
        }
    }

    // Also stores the state, so every caller that draws the button keeps followState in step with
    // it; 3 shows the mutual text and any value other than 1 hides the add icon.
    private void updateFollowButton(int type) {
        followState = type;
        if (followState == 1) {
            followButton.setText(R.string.main_follow);
            followButton.setTextColor(getResources().getColor(R.color.bg_red_ff4965));
            followButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.social_ic_glo_my_add, 0, 0, 0);
        } else {
            followButton.setText(followState == 3 ? R.string.both_followed : R.string.followed);
            followButton.setTextColor(getResources().getColor(R.color.text_main_99));
            followButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    // Counts under 10000 show as plain digits; larger ones pass the whole number of ten-thousands
    // to a format string, so 12345 becomes 1 and 9999 stays "9999".
    private void updateFansCount() {
        if (fansCount < 10000) {
            fansCountView.setText(String.valueOf(fansCount));
        } else {
            int fansNum = fansCount / 10000;
            fansCountView.setText(getString(R.string.main_fans_count_str, fansNum));
        }
    }

    private void loadProfile() {
        // A request still in flight is reused rather than duplicated, so repeated reload triggers
        // while loading are dropped.
        if (profileRequest == null || profileRequest.isFinished()) {
            profileRequest = new UserPostListRequest(userId);
            profileRequest.setCallback(new ResultCallback<ProfileUserReqResult>() {

                @Override
                public void onFinish() {

                }

                @Override
                public void onSuccess(ProfileUserReqResult result) {
                    if (result.isSuccess()) {
                        final ProfileUser profileUser = result.mUser;
                        user = result.mUser;
                        final List<ProfileMenuItem> permissions = result.mUserPermissions;
                        int postCount = result.mPostCount;
                        int wikiCommentCount = result.mWikiCommentCount;
                        int recipeCount = result.mRecipeCount;
                        ((TextView) tabLayout.getTabAt(0)).setText("帖子 " + postCount);
                        ((TextView) tabLayout.getTabAt(1)).setText("经验 " + wikiCommentCount);
                        ((TextView) tabLayout.getTabAt(2)).setText("食谱 " + recipeCount);
                        ((TextView) tabLayout.getTabAt(3)).setText("小视频 " + result.mVideoCount);

                        // Only the first permission entry is used; when it has empty text the
                        // banned-post view keeps its earlier visibility and gets no new listener.
                        if (permissions != null && !permissions.isEmpty()) {
                            final ProfileMenuItem permission = permissions.get(0);
                            if (!TextUtils.isEmpty(permission.text)) {
                                bannedPostView.setVisibility(View.VISIBLE);
                                bannedPostView.setText(permissions.get(0).text);
                                bannedPostView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Muting opens the complaint screen for result code 1, so
                                        // onActivityResult can send the mute request; reporting
                                        // opens the same screen without waiting for a result.
                                        if (permission.menuId.equals("can_mute")) {//禁言
                                            Class clz = HBRouter.getActivityName("yuerbao://bb/forum/complain");
                                            if (clz != null) {
                                                Intent intent = new Intent(mContext, clz);
                                                intent.putExtra("correlationID", String.valueOf(profileUser.mUid));
                                                intent.putExtra("reportType", String.valueOf(1));
                                                startActivityForResult(intent, 1);
                                            }
                                        } else if (permission.menuId.equals("can_report")) {//举报
                                            Class clz = HBRouter.getActivityName("yuerbao://bb/forum/complain");
                                            if (clz != null) {
                                                Intent intent = new Intent(mContext, clz);
                                                intent.putExtra("correlationID", String.valueOf(profileUser.mUid));
                                                intent.putExtra("reportType", String.valueOf(1));
                                                startActivity(intent);
                                            }
                                        }
                                    }
                                });
                            }
                        } else {
                            bannedPostView.setVisibility(View.GONE);
                        }

                        // A missing user object leaves the header as it was but still hides the
                        // loading view below.
                        if (profileUser != null) {
                            fansCount = profileUser.fans_count;
                            babyNameView.setText(profileUser.mNick);
                            babyAgeView.setText(profileUser.mBabyDay);
                            if (!TextUtils.isEmpty(profileUser.follow_count_str)) {
                                // The followings text is only replaced when the server sends a
                                // non-empty string, so the previous value stays otherwise.
                                followingsCountView.setText(profileUser.follow_count_str);
                            }
                            updateFansCount();
                            updateFollowButton(profileUser.follow_type);
                            if (!TextUtils.isEmpty(profileUser.mNick)) {
                                nick = profileUser.mNick;//赋值给类变量
                                titleNameView.setText(profileUser.mNick);
                            }

                            //处理认证说明
                            if (TextUtils.isEmpty(profileUser.mTalenDesc)) {
                                authView.setVisibility(View.GONE);
                                collapsingToolbar.getLayoutParams().height = AndroidUtils.dp2px(268f);
                            } else {
                                authView.setText(profileUser.mTalenDesc);
                                authView.setVisibility(View.VISIBLE);
                                collapsingToolbar.getLayoutParams().height = AndroidUtils.dp2px(300f);
                            }
                            if (profileUser.mIsTalent) {
                                authIcon.setVisibility(View.VISIBLE);
                            } else {
                                authIcon.setVisibility(View.GONE);
                            }
                            // Storing the avatar is what makes the private-chat button active.
                            avatar = profileUser.mAvatar;
                            ImageLoader.with(ProfileSelfActivity.this).load(profileUser.mAvatar).circleCrop().into(avatarImage);
                        } else {
                            ToastUtils.showShortToast("数据有误");
                        }
                    }

                    ToastUtils.showShortToast(result.mMessage);
                    emptyView.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception e) {
                    // The error view's retry calls loadProfile again; the guard at its top allows
                    // this because the failed request has finished.
                    emptyView.showError(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadProfile();
                        }
                    });
                    ToastUtils.showShortToast("服务器异常");
                }
            });
            addRequestToQueue(profileRequest);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // Request 1 returns from the mute complaint screen with a reason id,
                    // defaulting to -1 when absent, and an optional custom reason passed on to
                    // reportUser.
                    int reasonId = data.getIntExtra("result_id", -1);
                    String customReason = data.getStringExtra("key_custom_reason");
                    if (user != null) {
                        reportUser(String.valueOf(user.mUid), reasonId, customReason);
                    }
                    break;
                case 2:
                    // Request 2 returns from the settings screen opened from the menu, and the
                    // profile is reloaded to show any edits.
                    loadProfile();
                    break;

                default:
                    break;
            }

        }
    }

    private boolean isSelf() {
        // Compares the signed-in account's uid, as a string, with the page's userId to decide
        // whether this is the viewer's own page.
        return TextUtils.equals(String.valueOf(AccountManager.getInstance().getUserInfo().mUId), userId);
    }

    public void setMenuVisible(boolean visible) {
        if (settingMenuItem != null) {
            settingMenuItem.setVisible(visible);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.forum_menu_setting, menu);
        settingMenuItem = menu.findItem(R.id.menu_setting);
        setMenuVisible(isSelf());
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        if (item.getItemId() == R.id.menu_setting) {
            Class clazz = HBRouter.getActivityName("yuerbao://yb/user/profile");
            startActivityForResult(new Intent(this, clazz), 2);
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AccountEvent event) {
        // Only a successful account fetch reloads, and only on the viewer's own page, so edits
        // made elsewhere reach the header.
        if (isSelf() && event.type == AccountEvent.TYPE.FETCH && event.process == AccountEvent.PROCESS.SUCCESS) {
            loadProfile();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void reportUser(final String id, final int reason, final String content) {
        // Like loadProfile, a mute request still running blocks a second one; the server's
        // message, when present, is shown as a toast.
        if (reportRequest == null || reportRequest.isFinished()) {
            reportRequest = MuteUserRequest.create(id, "0", "user", reason, content);
            reportRequest.setCallback(new ResultCallback<ApiError>() {

                @Override
                public void onFinish() {
                }

                @Override
                public void onSuccess(ApiError result) {
                    if (!TextUtils.isEmpty(result.mMessage)) {
                        ToastUtils.showShortToast(result.mMessage);
                    }
                }

                @Override
                public void onError(Exception e) {

                }
            });
            addRequestToQueue(reportRequest);
        }
    }

    // Pages 0 to 2 are post lists and page 3 is short videos, matching the four tab titles set in
    // loadProfile.
    private class ProfilePagerAdapter extends AnalysePagerAdapter {

        public ProfilePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            //小视频页面需要单独处理
            if (position == 3) {
                Bundle bundle = new Bundle();
                bundle.putInt("page_type",5);
                bundle.putInt("uid", AndroidUtils.parseInt(userId));
                fragment = Fragment.instantiate(AndroidUtils.getAppContext(), "com.obterel.yuerbao.video.home.fragment.ShortVideoListFragment", bundle);
            } else {
                fragment = new PostListFragment();
                if (fragment != null) {
                    Bundle args = new Bundle();
                    args.putString("key_uid", userId);
                    args.putInt("position", position + 1);
                    fragment.setArguments(args);
                }
            }
            return fragment;
        }


    }
}
