/*
 * Shows the profile page for the user_id extra: a blurred header with avatar, baby name, baby age
 * and nickname above a pager with one post-list page. onCreate stops early when the id is empty;
 * otherwise initViews wires the views and listeners before loadUserInfo fills the header. The app
 * bar offset listener fades the header, restyles the toolbar and posts a ToolbarCollapseEvent with
 * pageTag. The scroll listener posts the not-collapsed event when the content returns to the top.
 * userInfoRequest is kept between calls so a retry builds a new request only after the last one
 * has finished.
 */
package com.obterel.yuerbao.main.profile;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.main.ResourceIds;
import com.valsaro.android.action.ActionManager;
import com.valsaro.android.imageloader.ImageLoader;
import com.valsaro.android.netlibrary.callback.ApiRequestListener;
import com.valsaro.android.utils.BlurUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.views.EmptyView;
import com.valsaro.android.yuerbaobase.event.ToolbarCollapseEvent;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import org.greenrobot.eventbus.EventBus;

@Router(bundleName = "Main", value = {"yb/user/main"})
public class ProfileSelfActivity extends com.valsaro.android.analyse.superclass.AnalyseActivity {
    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout collapsingToolbar;
    private Toolbar toolbar;
    private TextView babyAgeText;
    private TextView babyNickText;
    private View userInfoContainer;
    // Read once in onCreate, then given both to the request and to each post-list fragment.
    private String userId;
    private CoordinatorLayout coordinatorLayout;
    private NestedScrollView contentScrollView;
    private ImageView bgImage;
    private ViewPager viewPager;
    private EmptyView emptyView;
    private ImageView avatarImage;
    private TextView titleText;

    private PostPagerAdapter pagerAdapter;
    // The latest request built, checked by loadUserInfo before it builds another.
    private ProfileUserInfoRequset userInfoRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.obterel.yuerbao.main.ResourceIds.layout.activity_profile);
        userId = getIntent().getStringExtra("user_id");
        // finish() does not return from onCreate, so onCreate returns here before views are set up
        // and before loadUserInfo runs.
        if (TextUtils.isEmpty(userId)) {
            ToastUtils.showToast("数据有误");
            finish();
            return;
        }

        // initViews must run first because loadUserInfo uses emptyView and the header views that
        // initViews assigns.
        initViews();
        loadUserInfo();

    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(com.obterel.yuerbao.main.ResourceIds.id.toolbar);
        a(toolbar);
        h().b(false);
        toolbar.setNavigationIcon(com.obterel.yuerbao.main.ResourceIds.drawable.shequ_ic_zy_back_white);

        emptyView = (EmptyView) findViewById(ResourceIds.id.ev_empty);

        // 设置背景图
        bgImage = (ImageView) findViewById(ResourceIds.id.iv_mine_bg);
        // The background is decoded from a drawable and passed through BlurUtils.blur with 10
        // before it is shown.
        Bitmap mBitmap = NBSBitmapFactoryInstrumentation.decodeResource(getResources(), ResourceIds.drawable.shequ_img_mine_bg);
        bgImage.setImageBitmap(BlurUtils.blur(this, mBitmap, 10));

        userInfoContainer = findViewById(ResourceIds.id.userinfo_container);

        //头像
        avatarImage = (ImageView) findViewById(ResourceIds.id.iv_avatar);
        babyAgeText = (TextView) findViewById(ResourceIds.id.tv_baby_age);
        babyNickText = (TextView) findViewById(ResourceIds.id.tv_baby_nick);
        titleText = (TextView) findViewById(ResourceIds.id.tv_title_name);

        coordinatorLayout = (CoordinatorLayout) findViewById(ResourceIds.id.coordingnator_layout_head);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(ResourceIds.id.collapsing_toolbar);
        collapsingToolbar.setTitleEnabled(false);
        appBarLayout = (AppBarLayout) findViewById(ResourceIds.id.appbar);

        viewPager = (ViewPager) findViewById(ResourceIds.id.viewpager);
        pagerAdapter = new PostPagerAdapter(f_());
        viewPager.setAdapter(pagerAdapter);

        // The Runnable is posted to the pager so it runs after layout. The pager height is
        // the screen height minus the visible frame's top and the toolbar height. For example,
        // 1920 - 72 - 168 = 1680 px.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                Rect frame = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                viewPager.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDisplayMetrics().heightPixels - frame.top - toolbar.getHeight()));
            }

        });

        appBarLayout.a(new AppBarLayout.OnOffsetChangedListener() {

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offSet) {

                // With a collapsing toolbar of 600 px and a toolbar of 168 px the range is 432. An
                // offset of -216 then gives the header alpha 0.5, and -432 gives 0.
                int scrollRange = collapsingToolbar.getHeight() - toolbar.getHeight();
                userInfoContainer.setAlpha(1 - Math.abs((float) offSet / scrollRange));
                // A collapsed event is posted at full collapse and a not-collapsed event
                // otherwise.

                if (Math.abs(offSet) >= scrollRange) {
                    // Both branches run on every offset callback, so the event, colours and icon
                    // are set again on each change, not only when the state flips.
                    EventBus.a().d(new ToolbarCollapseEvent(true, pageTag));
                    toolbar.setBackgroundColor(getResources().getColor(ResourceIds.color.white));
                    titleText.setTextColor(getResources().getColor(ResourceIds.color.text_main_33));
                    toolbar.setNavigationIcon(com.obterel.yuerbao.main.ResourceIds.drawable.ic_navbar_back);
                } else {
                    toolbar.setBackgroundColor(getResources()
                            .getColor(ResourceIds.color.transparent));
                    titleText.setTextColor(getResources().getColor(ResourceIds.color.white));
                    toolbar.setNavigationIcon(com.obterel.yuerbao.main.ResourceIds.drawable.shequ_ic_zy_back_white);
                    EventBus.a().d(new ToolbarCollapseEvent(false, pageTag));
                }

            }
        });

        contentScrollView = (NestedScrollView) findViewById(ResourceIds.id.nsv_content);
        contentScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {

            @Override
            public void onScrollChange(NestedScrollView nestedScrollView, int scrollX,
                          int scrollY, int oldScrollX, int oldScrollY) {
                // Fires only when the content scrolls back to the top from below, not while it
                // stays at 0.
                if (scrollY == 0 && oldScrollY > 0) {
                    EventBus.a().d(new ToolbarCollapseEvent(false, pageTag));
                }
            }
        });

    }

    private void loadUserInfo() {
        // A call while a request is still running does nothing, so repeated retries cannot stack
        // requests.
        if (userInfoRequest == null || userInfoRequest.isFinished()) {
            emptyView.showLoading();
            userInfoRequest = new ProfileUserInfoRequset(userId);
            userInfoRequest.setRequestListener(new ApiRequestListener<ProfileUserReqResult>() {
                @Override
                public void onComplete() {

                }

                @Override
                public void onSuccess(ProfileUserReqResult result) {
                    // When success is false no header field changes, but result.message is still
                    // shown and the loading view is still hidden.
                    if (result.success) {
                        ProfileUser user = result.mUser;
                        if (user != null) {
                            // An empty field leaves the text already in the layout; the avatar is
                            // loaded without any such check on mAvatar.
                            if (!TextUtils.isEmpty(user.mBabyName)) {
                                babyNickText.setText(user.mBabyName);
                            }
                            if (!TextUtils.isEmpty(user.mBabyDay)) {
                                babyAgeText.setText(user.mBabyDay);
                            }
                            if (!TextUtils.isEmpty(user.mNick)) {
                                titleText.setText(user.mNick);
                            }
                            ImageLoader.with(ProfileSelfActivity.this).load(user.mAvatar).asCircle().into(avatarImage);
                        } else {
                            ToastUtils.showToast("数据有误");
                        }
                    }
                    // When user is null this toast follows the "数据有误" toast, so both can appear.
                    ToastUtils.showToast(result.message);
                    emptyView.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception exception) {
                    // The retry handler calls loadUserInfo again, which builds a new request only
                    // if this one reports finished.
                    emptyView.showError(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            NBSEventTrace.onClickEvent(view);
                            loadUserInfo();
                        }
                    });
                    ToastUtils.showToast("服务器异常");

                }
            });

        }
    }

    private class PostPagerAdapter extends com.valsaro.android.analyse.AnalysePagerAdapter {

        public PostPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * The index i is not used; each call runs the action again for the same user.
         */
        @Override
        public Fragment a(int i) {
            // The action can return null. That is logged, and an empty fragment is returned to the pager.
            Fragment fragment = (Fragment) ActionManager.execute("action://forum_user_post_list");
            if (fragment != null) {
                // The user id goes into a Bundle under key_uid, and the Bundle is passed to the
                // fragment's g method.
                Bundle bundle = new Bundle();
                bundle.putString("key_uid", userId);
                fragment.g(bundle);
            } else {
                Log.e("ProfileSelfActivity", "不给力啊老师");
                fragment = new Fragment();
            }
            return fragment;
        }

        @Override
        public int b() {
            // A constant 1, while a(int) above ignores its index.
            return 1;
        }

    }
}
