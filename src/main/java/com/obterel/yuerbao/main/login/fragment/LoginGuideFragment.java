/*
 * Shows the login guide screen: a looping intro video, or, once the video reports an error, an
 * auto-advancing image pager whose page colour tints the login button, indicator and link text.
 * Buttons switch to other login fragments through LoginActivity.showFragment, and a WeChat login
 * is started through the share platform. Auth payloads, WeChat responses and account events arrive
 * over EventBus on the main thread: an auth code becomes a session, user info is then fetched, and
 * a FETCH success finishes login, while failures fall back to the Minebex login screen. Views, the
 * home-key receiver and the EventBus registration are set up in onCreateView and released in
 * onDestroyView, while onResume and onPause start and stop playback or auto-advance.
 */
package com.obterel.yuerbao.main.login.fragment;

import android.animation.ArgbEvaluator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obterel.yuerbao.account.AccountEvent;
import com.obterel.yuerbao.account.AccountManager;
import com.obterel.yuerbao.account.model.AuthCodeData;
import com.obterel.yuerbao.main.R;
import com.obterel.yuerbao.main.login.LoginActivity;
import com.obterel.yuerbao.main.login.event.PayloadEvent;
import com.obterel.yuerbao.main.login.request.OpenAuthRequest;
import com.obterel.yuerbao.main.login.uitl.AuthLoginHelper;
import com.obterel.yuerbao.main.utils.SessionUtils;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.adapter.LoopPagerAdapter;
import com.valsaro.android.base.fragment.BaseFragment;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.share.event.ShareCancelEvent;
import com.valsaro.android.share.event.ShareResponseEvent;
import com.valsaro.android.share.platform.PlatformFactory;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.widget.viewpagerindicator.CirclePageIndicator;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.widget.IjkVideoView;

@AnalysePage(pageName = "登录引导页")
public class LoginGuideFragment extends BaseFragment implements View.OnClickListener {
    /**
     * One ARGB colour per guide page, indexed by pager position in setupGuide and the page
     * listener, so it needs at least as many entries as there are guide images (four of each
     * here).
     */
    private static final int[] colors;
    /**
     * Arrow drawables kept parallel to colors: the same index gives the arrow that matches that
     * page's colour on the link text.
     */
    private static final int[] arrowIcons;
    private LoginActivity activity;

    static {
        colors = new int[]{0xff8671f5, 0xfff4b601, 0xff68cbf5, 0xfffc8782};
        arrowIcons = new int[]{R.drawable.social_ic_glo_arrowpurple,
                R.drawable.social_ic_glo_arrowyellow, R.drawable.social_ic_glo_arrowblue,
                R.drawable.social_ic_glo_arrowred};
    }

    public static LoginGuideFragment newInstance() {
        Bundle bundle = new Bundle();
        // The analytics target path is the only argument this factory stores.
        bundle.putString("analyse_target", "yb/user/guide");
        LoginGuideFragment guideFragment = new LoginGuideFragment();
        guideFragment.setArguments(bundle);
        return guideFragment;
    }


    private ViewPager viewPager;
    private CirclePageIndicator indicator;
    private ImageView videoCover;
    private IjkVideoView videoView;
    private LinearLayout minebexLoginLayout;
    private LinearLayout weixinLoginLayout;
    private TextView otherLoginText;

    private GradientDrawable solidDrawable;
    private GradientDrawable strokeDrawable;
    private GradientDrawable fillDrawable;
    private GuideAdapter adapter;

    private AuthLoginHelper loginHelper;
    private boolean loginPending;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a LoginActivity or this cast throws. The helper is built here so it
        // exists before onCreateView's listeners call isAvailable and before onDestroyView unbinds
        // it.
        activity = (LoginActivity) context;
        loginHelper = new AuthLoginHelper(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guide, container, false);
        bindViews(view);
        // Must run after bindViews, since it reads videoView, indicator, otherLoginText and
        // minebexLoginLayout.
        setupGuide();
        // Listens for system-dialog closes so a Home press can dismiss a pending WeChat login;
        // paired with unregisterReceiver in onDestroyView.
        getActivity().registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        showLoginButtons();
        // Registered only while the view exists, so subscriber methods never touch unbound views;
        // unregistered in onDestroyView.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // With a pending login, returning without a new intent on the activity is treated as the
        // user backing out: the dialog is hidden and a cancel toast shown. The flag is cleared
        // either way; with nothing pending, any leftover loading dialog is still hidden.
        if (loginPending) {
            boolean newIntent = (getActivity() instanceof LoginActivity && ((LoginActivity) getActivity()).isNewIntentReceived());
            if (!newIntent) {
                cancelLogin();
                ToastUtils.showShortToast("您取消了登录");
            }
            loginPending = false;
        } else {
            cancelLogin();
        }

        // Video resumes 100 ms after onResume; in pager mode the first auto-advance comes 4000 ms
        // later. onPause removes the same runnables so neither fires while paused.
        if (useVideo) {
            if (videoView != null && !videoView.isPlaying()) {
                videoView.postDelayed(resumeVideoRunnable, 100);
            }
        } else {
            viewPager.postDelayed(pageAdvanceRunnable, 4000);
        }
    }


    @Override
    public void onPause() {
        super.onPause();

        if (useVideo) {
            if (videoView != null) {
                videoView.removeCallbacks(resumeVideoRunnable);
            }

            if (videoView != null && videoView.canPause()) {
                videoView.pause();
            }

        } else {
            viewPager.removeCallbacks(pageAdvanceRunnable);
        }
    }

    private void bindViews(View root) {
        viewPager = (ViewPager) root.findViewById(R.id.vp_guide_img);
        indicator = (CirclePageIndicator) root.findViewById(R.id.vpi_guide_img);
        videoCover = (ImageView) root.findViewById(R.id.video_cover);
        // In video mode the cover image stays visible until the player reports that rendering has
        // started.
        if (useVideo) {
            showCover();
        }
        // The player view is created in code and added at index 0 of the container, so it is drawn
        // beneath the container's other children, bottom-aligned with 27 dp side margins.
        videoView = new IjkVideoView(getActivity());
        FrameLayout.LayoutParams videoLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        videoLayoutParams.gravity = Gravity.BOTTOM;
        videoLayoutParams.leftMargin = AndroidUtils.dp2px(27.0F);
        videoLayoutParams.rightMargin = AndroidUtils.dp2px(27.0F);
        videoView.setLayoutParams(videoLayoutParams);
        ((ViewGroup) root.findViewById(R.id.video_container)).addView(videoView, 0);

        minebexLoginLayout = (LinearLayout) root.findViewById(R.id.ll_minebex_login);
        weixinLoginLayout = (LinearLayout) root.findViewById(R.id.ll_weixin_login);
        otherLoginText = (TextView) root.findViewById(R.id.tv_other_login);
        minebexLoginLayout.setOnClickListener(this);
        weixinLoginLayout.setOnClickListener(this);
        otherLoginText.setOnClickListener(this);
    }

    private void showLoginButtons() {
        minebexLoginLayout.setVisibility(View.VISIBLE);
        weixinLoginLayout.setVisibility(View.GONE);
    }

    /**
     * Used as the fallback for failed logins in the payload, request and account-event handlers.
     */
    private void gotoMinebexLogin(){
        // Any running login is cancelled before switching. The "from" value of 1 is passed to the
        // Minebex screen.
        cancelLogin();
        if (getActivity() instanceof LoginActivity) {
            Bundle bundle = new Bundle();
            bundle.putInt("from", 1);
            ((LoginActivity) getActivity()).showFragment("guide_login_minebex", bundle);
        }
    }

    /**
     * Builds one of two modes from useVideo. The error listener flips useVideo to false and calls
     * this method again, so the same views are rebuilt as the image pager.
     */
    private void setupGuide() {
        if (useVideo) {
            ((View) videoView.getParent()).setVisibility(View.VISIBLE);
            ((View) indicator.getParent()).setVisibility(View.GONE);
            // Video mode hides the indicator's container and shows the player's.
            SessionUtils.checkAndMarkIntroPlayed();

            // Points the player at the bundled raw video through an android.resource URI built
            // from the package name and resource id.
            Uri uri = Uri.parse("android.resource://" + getActivity().getPackageName() + "/raw/" + R.raw.intro_video);

            videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer mp) {
                    videoView.start();
                    // Playback starts as soon as the player is prepared and then loops.
                    mp.setLooping(true);
                }
            });
            videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(IMediaPlayer mp, int what, int extra) {
                    // The failure is logged to analytics and to the crash reporter before
                    // switching to pager mode; returning true marks the error as handled.
                    TCAgent.onEvent(AndroidUtils.getAppContext(), "H265_not_support");
                    CrashReport.postCatchedException(new IllegalStateException(
                            "H265 is not support what " + what + " extra " + extra));
                    useVideo = false;
                    setupGuide();
                    return true;
                }
            });
            videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                    // Both the listener and the delayed hide check getActivity, so a callback
                    // arriving after detach does nothing; the 150 ms delay keeps the cover up just
                    // past the first rendered frame.
                    if (getActivity() != null) {
                        if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            videoCover.postDelayed(new Runnable() {
                                public void run() {
                                    if (getActivity() != null)
                                        hideCover();
                                }
                            }, 150);
                        }
                    }
                    return false;
                }
            });

            videoView.setVideoURI(uri);
        } else {
            ((View) videoView.getParent()).setVisibility(View.GONE);
            ((View) indicator.getParent()).setVisibility(View.VISIBLE);
            List<Integer> datas = new ArrayList<>();
            datas.add(R.drawable.shequ_img_yindao_1);
            datas.add(R.drawable.shequ_img_yindao_2);
            datas.add(R.drawable.shequ_img_yindao_3);
            datas.add(R.drawable.shequ_img_yindao_4);

            // Read before the adapter is set and used to index colors and arrowIcons, so it must
            // lie within 0..3; on a freshly set-up pager it is 0, giving the first colour and
            // arrow.
            int position = viewPager.getCurrentItem();

            adapter = new GuideAdapter(getActivity(), datas);
            viewPager.setAdapter(adapter);
            indicator.setViewPager(viewPager);

            otherLoginText
                    .setCompoundDrawablesWithIntrinsicBounds(null
                            , null
                            , ContextCompat.getDrawable(AndroidUtils.getAppContext(), arrowIcons[position])
                            , null);

            solidDrawable = new GradientDrawable();
            solidDrawable.setColor(colors[position]);
            otherLoginText.setTextColor(colors[position]);
            solidDrawable.setCornerRadius(ScreenUtils.dpToPx(22));
            // Only the solid drawable, with a 22 dp radius, is attached to a view here. The stroke
            // and fill drawables (28 dp) are created and recoloured in updateColors but not
            // attached by this method.
            minebexLoginLayout.setBackgroundDrawable(solidDrawable);

            strokeDrawable = new GradientDrawable();
            strokeDrawable.setColor(Color.TRANSPARENT);
            strokeDrawable.setStroke(1, colors[position]);
            strokeDrawable.setCornerRadius(ScreenUtils.dpToPx(28));

            fillDrawable = new GradientDrawable();
            fillDrawable.setColor(colors[position]);
            fillDrawable.setCornerRadius(ScreenUtils.dpToPx(28));


            //滚动的时候更新view的颜色
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int pixelOffset) {
                    // Blends the current page's colour toward the next by the scroll offset:
                    // halfway from page 0 to page 1, offset 0.5 gives the midpoint of each ARGB
                    // channel. The evaluator returns an Integer, whose string form is parsed back
                    // to an int. On the last index there is no next colour, so nothing is blended.
                    if (position < colors.length - 1) {
                        int value = Integer.valueOf(argbEvaluator.evaluate(positionOffset, colors[position],
                                colors[position + 1]).toString());
                        updateColors(value);
                    }

                }

                @Override
                public void onPageSelected(int position) {
                    // Snaps to the exact page colour once a page settles; the arrow icon changes
                    // only while a login helper is available.
                    updateColors(colors[position]);
                    if (loginHelper.isAvailable()) {
                        otherLoginText
                                .setCompoundDrawablesWithIntrinsicBounds(null
                                        , null
                                        , ContextCompat.getDrawable(AndroidUtils.getAppContext(), arrowIcons[position])
                                        , null);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // Dragging cancels the pending auto-advance. Going idle reschedules it after
                    // 4000 ms, but only when the pager is not on the adapter's last item.
                    if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                        viewPager.removeCallbacks(pageAdvanceRunnable);
                    } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                        if (viewPager.getCurrentItem() < adapter.getCount() - 1) {
                            viewPager.postDelayed(pageAdvanceRunnable, 4000);
                        }
                    }
                }
            });

        }
    }

    /**
     * Created at construction, so the scroll listener can use it as soon as setupGuide attaches
     * that listener.
     */
    private ArgbEvaluator argbEvaluator = new ArgbEvaluator();

    /**
     * Starts true and is set false only by the player's error listener; the lifecycle methods,
     * cover helpers and both runnables read it, so after a failure everything acts in pager mode.
     */
    private boolean useVideo = true;

    private void updateColors(int value) {
        indicator.setFillColor(value);
        // When a login helper is available, the Minebex button's solid background follows the page
        // colour. Otherwise only the stroke and fill drawables do. The indicator and link text
        // always follow it.
        if (loginHelper.isAvailable()) {
            solidDrawable.setColor(value);
            minebexLoginLayout.setBackgroundDrawable(solidDrawable);
            otherLoginText.setTextColor(value);
        } else {
            strokeDrawable.setStroke(1, value);
            fillDrawable.setColor(value);
            otherLoginText.setTextColor(value);
        }
    }

    /**
     * 点击事件
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        // getActivity can be null once the fragment is detached, and then clicks are ignored.
        LoginActivity loginActivity = (LoginActivity) getActivity();
        int id = view.getId();
        if (loginActivity != null) {
            if (id == R.id.ll_minebex_login) {
                // The Minebex button and the link text behave the same way: show the cover, open
                // the phone login fragment and log the same analytics label.
                showCover();
                loginActivity.showFragment("guide_login_phone");
                analyse("入口_其他方式登录");
            } else if (id == R.id.tv_other_login) {
                showCover();
                loginActivity.showFragment("guide_login_phone");
                analyse("入口_其他方式登录");
            } else if (id == R.id.ll_weixin_login) {
                if (PlatformFactory.isWeixinInstalled(getActivity())) {
                    showLoadingDialog("正在跳转微信登录……", false);
                    // Platform 2 is the same id that the ShareResponseEvent handler checks. The
                    // pending flag lets a Home press dismiss the loading dialog before any
                    // response arrives.
                    PlatformFactory.getPlatform(2).login(getActivity());
                    weixinLoginPending = true;
                } else {
                    ToastUtils.showShortToast("您还没有安装微信,请使用其他方式登录");
                }
            }
        }
    }


    /**
     * Recycles convertView, creating an ImageView only when none is passed, and shows the drawable
     * id at that item index. getRealCount reports the number of images, which pageAdvanceRunnable
     * uses to wrap from the last page back to 0.
     */
    public class GuideAdapter extends LoopPagerAdapter<Integer> {

        public GuideAdapter(Activity context, List<Integer> datas) {
            super(context, datas);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            if (convertView == null) {
                convertView = new ImageView(LoginGuideFragment.this.getContext());
            }
            ((ImageView) convertView).setImageResource(items.get(position));
            return convertView;
        }

        @Override
        public int getRealCount() {
            return items.size();
        }
    }


    /**
     * Both cover helpers do nothing in pager mode; showCover resets the image each time it makes
     * the cover visible.
     */
    private void hideCover() {
        if (useVideo) {
            videoCover.setVisibility(View.GONE);
        }
    }

    private void showCover() {
        if (useVideo) {
            videoCover.setImageResource(R.drawable.video_cover);
            videoCover.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True from starting a WeChat login until a platform-2 response arrives; the home-key receiver
     * reads it.
     */
    private boolean weixinLoginPending;

    /**
     * Only hides the loading dialog; it leaves loginPending and weixinLoginPending unchanged.
     */
    private void cancelLogin() {
        hideLoadingDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final PayloadEvent event) {
        String payload = event.payload;
        // The payload is used as an auth code unless it is empty or the literal "false" or
        // "error". If no login helper is available, a failure falls back to the Minebex login
        // screen.
        if (!TextUtils.isEmpty(payload) && !"false".equals(payload) && !"error".equals(payload)) {
            loginWithAuthCode(payload);
        } else {
            if(loginHelper.isAvailable()){
                cancelLogin();
            }else {
                gotoMinebexLogin();
            }
        }
    }

    private void loginWithAuthCode(String payload) {
        // onSuccess with a successful result stores the session and fetches user info, and the
        // FETCH SUCCESS account event then finishes login. A rejected code shows the server's
        // message and a network error shows a generic toast; both fall back to the Minebex login
        // screen. onFinish does nothing, so the loading dialog stays until one of these paths
        // hides it.
        addRequest(new OpenAuthRequest().setCode(payload).setCallback(new ResultCallback<AuthCodeData>() {
            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(AuthCodeData resultData) {
                if (resultData.isSuccess()) {
                    // 设置 session
                    AccountManager.getInstance().setSession(resultData.mSession);
                    // 拉取用户信息
                    AccountManager.getInstance().fetchUserInfo();
                } else {
                    ToastUtils.showShortToast(resultData.mMessage);
                    gotoMinebexLogin();
                }
            }

            @Override
            public void onError(Exception e) {
                ToastUtils.showShortToast("服务器错误,请直接登录");
                gotoMinebexLogin();
            }
        }));

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final ShareResponseEvent event) {
        // Only platform-2 responses are handled. The response is rebuilt from the event's data,
        // and the pending flag is cleared before the error code is inspected.
        if (event.platform == 2) {
            weixinLoginPending = false;
            SendAuth.Resp resp = new SendAuth.Resp(event.data);
            // Other WeChat SDK codes have no branch, but the pending flag is still cleared.
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                // The authorization code is handed to AccountManager; OAUTH account events are
                // handled in the AccountEvent subscriber below.
                AccountManager.getInstance().fetchAuthCode("weixin", resp.code);
            } else if (resp.errCode == BaseResp.ErrCode.ERR_UNSUPPORT) {
                cancelLogin();
                ToastUtils.showToastById(R.string.login_not_weixin_support);
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) { // 用户取消
                cancelLogin();
                ToastUtils.showToastById(R.string.cancel_weixin_login);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareCancelEvent event) {
        // A cancelled share or login only hides the loading dialog.
        cancelLogin();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final AccountEvent event) {
        // OAUTH SUCCESS with null data is ignored. An empty session means the account still needs
        // a phone number: the token, plus nick and avatar when user info is present, go to the
        // bind-phone fragment. Otherwise the session is stored and user info fetched. Any LOGIN
        // event hides the dialog. FETCH SUCCESS completes login through the activity, and FETCH
        // ERROR falls back to Minebex login; every other case is ignored.
        switch (event.type) {
            case OAUTH:
                switch (event.process) {
                    case SUCCESS:
                        AuthCodeData authCodeData = (AuthCodeData) event.data;
                        if(authCodeData != null){
                            if(TextUtils.isEmpty(authCodeData.mSession)){// 需要绑定手机号
                                cancelLogin();
                                Bundle args = new Bundle();
                                args.putString("token", authCodeData.mToken);
                                if (authCodeData.mUserInfo != null) {
                                    args.putString("nick", authCodeData.mUserInfo.nick);
                                    args.putString("avatar", authCodeData.mUserInfo.avatar);
                                }
                                activity.showFragment("guide_bind_phone",args);
                            }else {
                                // 设置 session
                                AccountManager.getInstance().setSession(authCodeData.mSession);
                                // 拉取用户信息
                                AccountManager.getInstance().fetchUserInfo();
                            }
                        }
                        break;
                    default:
                        break;
                }

                break;
            case LOGIN:
                cancelLogin();
                break;
            case FETCH:
                switch (event.process) {
                    case SUCCESS:
                        activity.finishLoginAndNavigate();
                        break;
                    case ERROR:
                        ToastUtils.showShortToast("服务器错误,请直接登录");
                        gotoMinebexLogin();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }

    }

    /**
     * Reacts only to close-system-dialogs broadcasts whose "reason" extra equals "homekey", and
     * only while a WeChat login is pending; it hides the dialog without clearing
     * weixinLoginPending.
     */
    private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        String reasonExtra = "reason";
        String homeKey = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(reasonExtra);
                if (TextUtils.equals(reason, homeKey)) {
                    if (weixinLoginPending) {
                        cancelLogin();
                    }
                }
            }
        }
    };

    /**
     * Undoes onCreateView and onAttach: unregisters the receiver and EventBus, drops the button's
     * background drawable, stops and releases the player, and unbinds the login helper.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(homeKeyReceiver);
        viewPager.removeCallbacks(null);
        minebexLoginLayout.setBackgroundDrawable(null);
        EventBus.getDefault().unregister(this);
        if (videoView != null) {
            videoView.stopPlayback();
            videoView.release(true);
        }
        loginHelper.unbind();
    }


    /**
     * Advances one page with animation and wraps at the end: with 4 images, page 1 goes to 2 and
     * page 3 goes back to 0. In video mode it does nothing.
     */
    private Runnable pageAdvanceRunnable = new Runnable() {
        @Override
        public void run() {
            if (!useVideo) {
                int pageNow = viewPager.getCurrentItem();
                int pageIndex = pageNow >= adapter.getRealCount() - 1 ? 0 : pageNow + 1;
                viewPager.setCurrentItem(pageIndex, true);
            }
        }
    };

    /**
     * Posted 100 ms after onResume and removed in onPause; it resumes the player only in video
     * mode.
     */
    private Runnable resumeVideoRunnable = new Runnable() {
        @Override
        public void run() {
            if (useVideo) {
                videoView.resume();
            }
        }
    };
}
