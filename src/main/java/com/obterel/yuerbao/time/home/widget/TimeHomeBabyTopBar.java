/*
 * Drives a home-screen top bar that shows the current baby's name, a shaking square icon, a
 * grow-star counter and a background that fades in as the page scrolls. initView must run first:
 * it inflates the layout, looks up every child view and registers with EventBus, so the other
 * methods depend on it. bindData then fills the bar from a TimeHomeResult and keeps that result
 * for the click handlers and for star updates from PageScrollEvent. Every animation it starts is
 * recorded so that release can cancel it, stop the shake and unregister from EventBus.
 */
package com.obterel.yuerbao.time.home.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obterel.yuerbao.account.AccountManager;
import com.obterel.yuerbao.babymanager.BabyManager;
import com.obterel.yuerbao.event.CodeEvent;
import com.obterel.yuerbao.hybrid.UrlRouter;
import com.obterel.yuerbao.time.event.PageScrollEvent;
import com.obterel.yuerbao.time.home.model.TimeHomeResult;
import com.obterel.yuerbao.tool.ToolResources;
import com.valsaro.android.analyse.AnalyseAgent;
import com.valsaro.android.base.activity.StatusBarUtil;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.BitmapUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.VersionUtils;
import com.valsaro.android.utils.PreferenceUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TimeHomeBabyTopBar extends RelativeLayout implements View.OnClickListener {
    private ImageView toolbarForeground;
    public ImageView toolbarBg;
    public View refreshView;
    private View babyAvatarDot;
    public View switchBabyLayout;
    private ImageView switchBabyIcon;
    private TextView babyNameText;
    private ImageView squareIcon;
    private View growStarLayout;
    private TextView growStarNum;
    private ImageView growStarIcon;
    /**
     * Rebuilt on each startSquareShake and set to null by stopSquareShake, so a non-null value
     * means a shake may still be running.
     */
    private ObjectAnimator shakeAnimator;
    /**
     * Set by bindData when the sign date stored for this user is not today, and cleared only by a
     * click on the square icon; startSquareShake does nothing while it is false.
     */
    private boolean needShake;

    private TimeHomeResult homeResult;
    /**
     * Created lazily by trackAnimator and emptied only by release; finished animators stay in it
     * until then.
     */
    private ArrayList<Animator> runningAnimators;
    /**
     * Optional value added as the "router" field to each analytics event; no field is added while
     * it is null or empty.
     */
    private String target;


    public TimeHomeBabyTopBar(Context context) {
        this(context, null);
    }

    public TimeHomeBabyTopBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeHomeBabyTopBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TimeHomeBabyTopBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Sets up the child views and click listeners; the fields stay null until this has run, and
     * each call registers with EventBus, so it should be paired with one release.
     */
    public void initView() {
        setClickable(true);
        inflate(getContext(), ToolResources.LayoutRes.time_home_baby_topbar, this);
        toolbarBg = (ImageView) findViewById(ToolResources.IdRes.time_record_toolbar_bg);
        toolbarForeground = (ImageView) findViewById(ToolResources.IdRes.time_record_toolbar_bg_foreground);
        switchBabyLayout = findViewById(ToolResources.IdRes.rl_switch_baby);
        switchBabyIcon = (ImageView) findViewById(ToolResources.IdRes.iv_switch_baby);
        refreshView = findViewById(ToolResources.IdRes.iv_refresh_view);
        babyAvatarDot = findViewById(ToolResources.IdRes.view_baby_avatar_dot);
        babyNameText = (TextView) findViewById(ToolResources.IdRes.tv_baby_name_center);
        squareIcon = (ImageView) findViewById(ToolResources.IdRes.iv_square);
        growStarLayout = findViewById(ToolResources.IdRes.rl_grow_star);
        growStarIcon = (ImageView) findViewById(ToolResources.IdRes.iv_grow_star_icon);
        growStarNum = (TextView) findViewById(ToolResources.IdRes.tv_grow_star_num);
        squareIcon.setOnClickListener(this);
        switchBabyLayout.setOnClickListener(this);
        growStarLayout.setOnClickListener(this);
        EventBus.getDefault().register(this);
    }

    //更新成长之星数量,不超过上限
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PageScrollEvent pageScrollEvent) {
        // Ignored until bindData has stored a result and the star layout is visible.
        if (growStarLayout.getVisibility() == VISIBLE && homeResult != null) {
            boolean isAnim;
            // position is added to the count, and offset acts as its ceiling: with a count of 5,
            // position 2 and offset 10 the count becomes 7 and animates; with a count of 9 the sum
            // 11 is over 10, so it is clamped to 10 with no slide.
            if (homeResult.mStarCount + pageScrollEvent.position <= pageScrollEvent.offset) {
                homeResult.mStarCount += pageScrollEvent.position;
                isAnim = true;
            } else {
                homeResult.mStarCount = pageScrollEvent.offset;
                isAnim = false;
            }
            // Without a smooth scroll the number is written at once and neither the pulse nor the
            // slide plays.
            if (!pageScrollEvent.smoothScroll) {
                growStarNum.setText(String.valueOf(homeResult.mStarCount));
                return;
            }

            //放大缩小动画
            AnimatorSet animatorSet = new AnimatorSet();
            // The icon scales to 1.12 and back to 1 over 200 ms; this pulse plays for every smooth
            // update, clamped or not.
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(growStarIcon, "scaleX", 1, 1.12f, 1),
                    ObjectAnimator.ofFloat(growStarIcon, "scaleY", 1, 1.12f, 1)
            );
            animatorSet.setDuration(200);
            trackAnimator(animatorSet);
            animatorSet.start();

            //无增量更新
            if (!isAnim) {
                growStarNum.setText(String.valueOf(homeResult.mStarCount));
                return;
            }

            // The old number fades out while moving up 15 dp over 100 ms; the new text is written
            // only when this ends, so it never shows at its old place.
            AnimatorSet animatorSet2 = new AnimatorSet();
            animatorSet2.playTogether(
                    ObjectAnimator.ofFloat(growStarNum, "alpha", 1, 0),
                    ObjectAnimator.ofFloat(growStarNum, "translationY", 0, -AndroidUtils.dp2px(15))
            );
            animatorSet2.setDuration(100);
            animatorSet2.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    growStarNum.setText(String.valueOf(homeResult.mStarCount));
                    // The new number fades in from 15 dp below its place back to its rest position
                    // over another 100 ms; it is tracked as well so release can cancel it.
                    AnimatorSet set = new AnimatorSet();
                    set.playTogether(
                            ObjectAnimator.ofFloat(growStarNum, "alpha", 0, 1),
                            ObjectAnimator.ofFloat(growStarNum, "translationY", AndroidUtils.dp2px(15), 0)
                    );
                    set.setDuration(100);
                    trackAnimator(set);
                    set.start();
                }
            });
            trackAnimator(animatorSet2);
            animatorSet2.start();
        }
    }

    public void bindData(TimeHomeResult homeResult) {
        // A null result leaves the bar and the stored result unchanged.
        if (homeResult == null) {
            return;
        }
        this.homeResult = homeResult;
        String name = BabyManager.getInstance().getCurrentBaby().name;
        if (TextUtils.isEmpty(name)) {
            name = "宝宝";
        }
        babyNameText.setText(name);

        // Today's date is compared with the date saved under a per-user key by a square click;
        // while they differ the square keeps shaking on every bind.
        String format = "yyyy-MM-dd";
        SimpleDateFormat sdf_lm = new SimpleDateFormat(format);
        String str_Date = sdf_lm.format(new Date());
        int mUId = AccountManager.getInstance().getUserInfo().mUId;
        if (!str_Date.equals(PreferenceUtils.getString(getContext(), "go_sign_date" + mUId))) {
            needShake = true;
            startSquareShake();
        }

        // The dot is shown or hidden on each bind to match BabyManager's new-baby flag.
        if (BabyManager.getInstance().hasNewBaby()) {
            babyAvatarDot.setVisibility(VISIBLE);
        } else {
            babyAvatarDot.setVisibility(GONE);
        }

        //当前宝宝开启成长之星时才显示
        if (BabyManager.getInstance().getCurrentBaby().growStarEnabled) {
            growStarLayout.setVisibility(VISIBLE);
            growStarLayout.setOnClickListener(this);
            growStarNum.setText(String.valueOf(this.homeResult.mStarCount));
        } else {
            growStarLayout.setVisibility(GONE);
        }
    }

    public void startSquareShake() {
        if (!needShake) {
            return;
        }
        // Any earlier shake is cancelled first, so at most one shake animator runs at a time.
        stopSquareShake();

        // The 19 keyframes are spread evenly over 3200 ms, about 178 ms apart: ten steps swing
        // between 6 and -6 degrees and end at 0, and eight steps hold still for about 1.4 s before
        // the cycle restarts forever.
        shakeAnimator = ObjectAnimator.ofFloat(squareIcon, "rotation", 6, -6, 6, -6, 6, -6, 6, -6, 6, -6, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        shakeAnimator.setRepeatMode(ObjectAnimator.RESTART);
        shakeAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        // Integer division applies here: at 3 px per dp, 75 / 2 = 37 plus 15 gives a pivot of 52
        // px.
        squareIcon.setPivotX(AndroidUtils.dp2px(25) / 2 + AndroidUtils.dp2px(5));
        squareIcon.setPivotY(AndroidUtils.dp2px(25) / 2 + AndroidUtils.dp2px(5));
        shakeAnimator.setInterpolator(new LinearInterpolator());
        shakeAnimator.setDuration(3200);

        shakeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Cancelling an animator also ends it, so this also runs from stopSquareShake and
                // leaves the icon upright.
                if (shakeAnimator != null) {
                    shakeAnimator.removeAllListeners();
                }
                if (squareIcon != null) {
                    squareIcon.setRotation(0);
                }
            }
        });
        shakeAnimator.start();
    }

    public void setIconDrawables(Drawable icon, Drawable rightIcon) {
        // A null drawable keeps the current image, and nothing changes before initView has found
        // the views.
        if(icon != null && switchBabyIcon != null) {
            switchBabyIcon.setImageDrawable(icon);
        }

        if(rightIcon != null && squareIcon != null) {
            squareIcon.setImageDrawable(rightIcon);
        }
    }

    public void release() {
        // Only animators that have started are cancelled; the list is emptied either way.
        if (!CollectionUtils.isEmpty(runningAnimators)) {
            for (int i = 0; i < runningAnimators.size(); i++) {
                Animator animator = runningAnimators.get(i);
                if (animator.isStarted()) {
                    animator.cancel();
                }
            }
            runningAnimators.clear();
        }

        stopSquareShake();
        //释放
        EventBus.getDefault().unregister(this);
    }

    public void updateScrollState(int scrollY) {
        // Negative scroll values are ignored and leave the bar as it was.
        if (scrollY >= 0) {

            //截止距离
            int stopDistance = AndroidUtils.dp2px(100);
            // The fade reaches full strength after 100 dp of scroll: at half that, the background
            // is at 0.5 alpha, the name at 0.4 and its content is drawn half the distance lower.
            float alphaDelta = Math.abs(scrollY * 1.0f / stopDistance);
            if (alphaDelta < 1) {
                toolbarBg.setAlpha(alphaDelta);
                toolbarForeground.setAlpha(alphaDelta);
                babyNameText.setAlpha(4.0f * alphaDelta / 5.0f);
                // The negative scroll value pushes the name's content down by the distance still
                // left, so it slides up into place as the page scrolls.
                babyNameText.scrollTo(0, scrollY - stopDistance);
            } else {
                toolbarBg.setAlpha(1f);
                toolbarForeground.setAlpha(1f);
                babyNameText.setAlpha(1f);
                babyNameText.scrollTo(0, 0);
            }

            if (VersionUtils.canTintStatusBar()) {
                // Both colours have zero alpha, so the status bar stays transparent; the grey only
                // differs by whether light status bars are supported.
                int color = 0;
                if (VersionUtils.isLightStatusBarSupported()) {
                    color = Color.argb(0, 242, 242, 242);
                } else {
                    color = Color.argb(0, 117, 117, 117);
                }
                // The cast needs this view to be hosted directly by an Activity context.
                StatusBarUtil.setStatusBarColorWithMode((Activity) getContext(), color, false);
            }
        }
    }

    public void setBlurBackground(final Bitmap bmp) {
        AndroidUtils.executeAsync(new AsyncTask<Void, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(Void... params) {
                // Blurring with radius 15 runs off the main thread; the view is only touched in
                // onPostExecute.
                return BitmapUtils.blurBitmap(getContext(), bmp, 15);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                applyBlurredBitmap(bitmap);
            }

            protected void applyBlurredBitmap(Bitmap result) {
                // Nothing is drawn once the hosting activity is destroyed, and a failed blur falls
                // back to the default drawable.
                if (AndroidUtils.isActivityDestroyed(getContext())) {
                    return;
                }
                if (result != null) {
                    toolbarBg.setImageBitmap(result);
                } else {
                    toolbarBg.setImageResource(ToolResources.DrawableRes.shequ_img_shanghua);
                }
            }

        }, new Void[0]);
    }

    public void setBackgroundBitmap(Bitmap bmp) {
        // A null bitmap skips the blur task and shows the default drawable at once.
        if (bmp != null) {
            setBlurBackground(bmp);
        } else {
            toolbarBg.setImageResource(ToolResources.DrawableRes.shequ_img_shanghua);
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ToolResources.IdRes.rl_switch_baby) {
            trackClick("首页-切换宝宝");
            // Switching babies is only announced here as CodeEvent(0); the switch itself is
            // handled by whoever listens.
            EventBus.getDefault().post(new CodeEvent(0));
        } else if (id == ToolResources.IdRes.iv_square) {
            // Ignored until bindData has stored a result, since the activity URL comes from it.
            if (homeResult != null) {
                trackClick("首页-活动礼包");
                needShake = false;
                stopSquareShake();
                int mUId = AccountManager.getInstance().getUserInfo().mUId;
                String format = "yyyy-MM-dd";
                SimpleDateFormat sdf_lm = new SimpleDateFormat(format);
                String str_Date = sdf_lm.format(new Date());
                // Saving today's date under the per-user key keeps the next bindData from
                // restarting the shake on the same day.
                PreferenceUtils.putString(getContext(), "go_sign_date" + mUId, str_Date);
                // Falls back to a fixed task page when the result has no activity URL.
                UrlRouter.openUrl(TextUtils.isEmpty(homeResult.mActivityUrl) ? "http://m.host.example/i/task.html" : homeResult.mActivityUrl, getContext());
            }
        } else if (id == ToolResources.IdRes.rl_grow_star) {
            UrlRouter.openUrl(getGrowStarUrl(), getContext());
            trackClick("首页-成长之星点击");
        }
    }

    public void stopSquareShake() {
        if (shakeAnimator != null) {
            if (shakeAnimator.isStarted()) {
                shakeAnimator.cancel();
            }
            shakeAnimator.removeAllListeners();
            shakeAnimator = null;
        }
    }

    private void trackAnimator(Animator animatorSet) {
        if (runningAnimators == null) {
            runningAnimators = new ArrayList<>();
        }
        runningAnimators.add(animatorSet);
    }

    private String getGrowStarUrl() {
        // The invite URL is given only once per star stage: the stage string is used as a
        // preference key and marked true on first use, so later clicks, or babies without
        // "can_invite", get the plain grow-star URL.
        if (BabyManager.getInstance().getCurrentBaby().hasPermission("can_invite") && !TextUtils.isEmpty(homeResult.mStarStage)) {
            if (!PreferenceUtils.getBooleanOrDefault(getContext(), homeResult.mStarStage, false)) {
                PreferenceUtils.putBoolean(getContext(), homeResult.mStarStage, true);
                return homeResult.mGrowStarInviteUrl;
            } else {
                return homeResult.mGrowStarUrl;
            }
        } else {
            return homeResult.mGrowStarUrl;
        }
    }

    private void trackClick(String eventId) {
        trackEvent(eventId, null);
    }

    private void trackEvent(String eventId, Map<String, Object> data) {
        // A null map is created only when a target has to be added, so events without a target
        // pass null on.
        if (!TextUtils.isEmpty(target)) {
            if (data == null) {
                data = new HashMap<>();
            }
            data.put("router", target);
        }
        AnalyseAgent.getInstance().onEvent(getContext(), eventId, data);
    }

    public void setTarget(String target) {
        this.target = target;
    }
}
