/*
 * Screen where the user picks one of three options (boy, girl or pregnancy), each opening a
 * follow-up screen, or enters an invitation code. When the soft keyboard appears, the option
 * layouts shrink and slide up and the top bar fades out, so the code field sits near the top. When
 * the keyboard hides, or the screen resumes, the reverse animation plays. Submitted codes go to
 * BabyManager, and the result comes back as a BabyEvent on the EventBus, which either finishes the
 * screen or opens the relation-choice screen. The back key either goes to the home screen, closes
 * the screen, or is ignored, depending on the intent flags and whether any baby exists.
 */
package com.obterel.yuerbao.tool.time.baby;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.babymanager.BabyManager;
import com.obterel.yuerbao.babymanager.event.BabyEvent;
import com.obterel.yuerbao.keyboard.util.KeyboardUtil;
import com.obterel.yuerbao.keyboard.util.KeyboardUtil.KeyboardListener;
import com.obterel.yuerbao.tool.ToolResources;
import com.valsaro.android.analyse.annotations.PageName;
import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.android.utils.ActivityUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.utils.UiUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@PageName(value = "孕育状态选择页")
@Router(bundleName = "Tool", login = true, value = "yb/tool/pregnant_state")
public class BreedActivity extends BaseActivity {
    private EditText invitationCodeInput;
    private ImageView codeConfirmImage;
    private LinearLayout invitationLayout;
    private LinearLayout boyLayout;
    private LinearLayout girlLayout;
    private LinearLayout babyLayout;
    private LinearLayout containerLayout;
    private FrameLayout breedBar;
    private View backView;

    private AnimatorSet animatorSet;
    private AccelerateInterpolator interpolator;
    /**
     * Y offsets are computed in animateToInvitation and X offsets in initOffsets;
     * animateBackToMenu reads the same stored values, so the reverse animation exactly mirrors the
     * forward one.
     */
    private float babyOffsetY;
    private float boyOffsetX;
    private float girlOffsetX;
    private float containerOffsetY;
    private float breedBarOffsetY;
    /**
     * The keyboard listener sets this false just before calling animateToInvitation, which
     * recomputes the Y offsets only while it is false.
     */
    private boolean keyboardHidden;
    /**
     * True while the forward (keyboard) layout is applied; resetInputState plays the reverse
     * animation only when it is set and then clears it, so each forward animation is undone at
     * most once.
     */
    private boolean pendingRestore;
    private boolean shouldJumpHome;

    private boolean canBackPress; // 点击返回按钮是否可以退出
    /**
     * Set by a type 8 BabyEvent with firstAdd and forwarded to the home screen as
     * is_first_add_baby.
     */
    private boolean firstAddBaby;

    public BreedActivity() {
        keyboardHidden = true;
        pendingRestore = false;
        shouldJumpHome = false;
        interpolator = new AccelerateInterpolator();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ToolResources.Layout.tool_activity_breed_state);
        // Both flags default to false when the intent lacks them, so the back key does nothing
        // unless a later rule enables it.
        this.shouldJumpHome = this.getIntent().getBooleanExtra("should_jump_home", false);
        this.canBackPress = this.getIntent().getBooleanExtra("can_back_press", false);
        // Opening through the router path enables back, but the empty-baby check below runs
        // afterwards and can still disable it.
        if (TextUtils.equals(this.getIntent().getStringExtra("router_target"), "yb/tool/pregnant_state")) {
            this.canBackPress = true; // 通过路由打开时可以返回
        }
        if (CollectionUtils.isEmpty(BabyManager.getInstance().getBabyList())) { // 没有宝宝也不可以返回
            this.canBackPress = false;
        }
        // initViews reads canBackPress, so it must run after the flag rules above; registering
        // with EventBus here pairs with the unregister in onDestroy.
        this.initViews();
        this.initOffsets();
        EventBus.getDefault().register(this);
    }

    private void initViews() {
        // Defaults to true, so the invitation container stays visible unless the caller explicitly
        // passes false.
        boolean needInvitationCode = this.getIntent().getBooleanExtra("need_invite_code", true);
        this.backView = this.findViewById(ToolResources.Id.iv_back);
        this.boyLayout = (LinearLayout) this.findViewById(ToolResources.Id.ll_boy);
        this.girlLayout = (LinearLayout) this.findViewById(ToolResources.Id.ll_girl);
        this.babyLayout = (LinearLayout) this.findViewById(ToolResources.Id.ll_baby);
        this.containerLayout = (LinearLayout) this.findViewById(ToolResources.Id.ll_container);
        this.codeConfirmImage = (ImageView) this.findViewById(ToolResources.Id.iv_code_confirm);
        this.breedBar = (FrameLayout) this.findViewById(ToolResources.Id.breed_bar);
        this.invitationLayout = (LinearLayout) this.findViewById(ToolResources.Id.ll_invitation_container);
        this.invitationCodeInput = (EditText) this.findViewById(ToolResources.Id.et_invitation_code);
        if (!needInvitationCode) {
            this.invitationLayout.setVisibility(View.INVISIBLE);
        }
        if (canBackPress) {
            this.backView.setVisibility(View.VISIBLE);
            this.backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BreedActivity.this.onBackPressed();
                }
            });
        } else {
            this.backView.setVisibility(View.GONE);
        }
        // Boy and girl both open BreedWriteActivity with gender 1 or 2; the baby option opens
        // BreedPregnancyActivity with gender 3. Every option forwards shouldJumpHome.
        this.boyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BreedActivity.this, BreedWriteActivity.class);
                intent.putExtra("should_jump_home", BreedActivity.this.shouldJumpHome);
                intent.putExtra("gender", 1);
                BreedActivity.this.startActivity(intent);
            }
        });
        this.girlLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BreedActivity.this, BreedWriteActivity.class);
                intent.putExtra("should_jump_home", BreedActivity.this.shouldJumpHome);
                intent.putExtra("gender", 2);
                BreedActivity.this.startActivity(intent);
            }
        });
        this.babyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BreedActivity.this, BreedPregnancyActivity.class);
                intent.putExtra("should_jump_home", BreedActivity.this.shouldJumpHome);
                intent.putExtra("gender", 3);
                BreedActivity.this.startActivity(intent);
            }
        });
        this.codeConfirmImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed first, so surrounding spaces do not count toward the
                // six-character minimum checked in submitInvitationCode.
                BreedActivity.this.submitInvitationCode(BreedActivity.this.invitationCodeInput.getText().toString().trim());
            }
        });
        // Both callbacks act only while this activity is on top, so keyboard changes on a
        // follow-up screen do not animate this one. pendingRestore is set only after the forward
        // animation has started.
        KeyboardUtil.setKeyboardListener(this, new KeyboardListener() {
            @Override
            public void onKeyboardShown(int keyboardHeight) {
                if (ActivityUtils.getTopActivity() == BreedActivity.this) {
                    BreedActivity.this.keyboardHidden = false;
                    BreedActivity.this.invitationCodeInput.setCursorVisible(true);
                    BreedActivity.this.animateToInvitation();
                    BreedActivity.this.pendingRestore = true;
                }
            }

            @Override
            public void onKeyboardHidden() {
                if (ActivityUtils.getTopActivity() == BreedActivity.this) {
                    BreedActivity.this.resetInputState();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Covers the case where the keyboard hid while another activity was on top: the listener
        // ignored that change, so the layout is restored here instead.
        if (this.pendingRestore) {
            this.resetInputState();
        }
    }

    private void animateToInvitation() {
        // The invitation block is hidden while the options move, and it fades back in from
        // onAnimationEnd.
        this.invitationLayout.setVisibility(View.INVISIBLE);
        if (!this.keyboardHidden) {
            // Puts the container and baby layout 49dp below their parent's top. Example: container
            // top 400px and 49dp = 147px at density 3 give an offset of 253, so translating by
            // -253 leaves the top at 147px.
            this.containerOffsetY = this.containerLayout.getTop() - UiUtils.dp2px(49.0f);
            this.babyOffsetY = this.babyLayout.getTop() - UiUtils.dp2px(49.0f);
            this.breedBarOffsetY = UiUtils.dp2px(200.0f);
        }

        PropertyValuesHolder translationYBaby = PropertyValuesHolder.ofFloat("translationY", 0.0f, -this.containerOffsetY);
        // Boy and girl move by opposite amounts of the same difference of the centres computed in
        // initOffsets; the scale holders are shared by three animators, which is allowed because
        // each animator applies them to its own target.
        PropertyValuesHolder translationXBoy = PropertyValuesHolder.ofFloat("translationX", 0.0f, this.boyOffsetX - this.girlOffsetX);
        PropertyValuesHolder translationXGirl = PropertyValuesHolder.ofFloat("translationX", 0.0f, this.girlOffsetX - this.boyOffsetX);
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.7f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.7f);
        PropertyValuesHolder translationY = PropertyValuesHolder.ofFloat("translationY", 0.0f, -this.babyOffsetY);
        PropertyValuesHolder translationYSubTitle = PropertyValuesHolder.ofFloat("translationY", 0.0f, -this.breedBarOffsetY);
        PropertyValuesHolder alphaSubTitle = PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.0f);

        ObjectAnimator boyObjectAnimator = ObjectAnimator.ofPropertyValuesHolder(this.boyLayout, translationXBoy, scaleX, scaleY);
        ObjectAnimator girlObjectAnimator = ObjectAnimator.ofPropertyValuesHolder(this.girlLayout, translationXGirl, scaleX, scaleY);
        ObjectAnimator babyObjectAnimator = ObjectAnimator.ofPropertyValuesHolder(this.babyLayout, scaleX, scaleY, translationY);
        ObjectAnimator containerObjectAnimator = ObjectAnimator.ofPropertyValuesHolder(this.containerLayout, translationYBaby);
        ObjectAnimator subTitleAnim = ObjectAnimator.ofPropertyValuesHolder(this.breedBar, translationYSubTitle, alphaSubTitle);

        // All five animators run together for 500ms with the same accelerating curve, so the parts
        // move in step.
        girlObjectAnimator.setInterpolator(this.interpolator);
        girlObjectAnimator.setDuration(500L);
        boyObjectAnimator.setInterpolator(this.interpolator);
        boyObjectAnimator.setDuration(500L);
        babyObjectAnimator.setInterpolator(this.interpolator);
        babyObjectAnimator.setDuration(500L);
        containerObjectAnimator.setInterpolator(this.interpolator);
        containerObjectAnimator.setDuration(500L);
        subTitleAnim.setInterpolator(this.interpolator);
        subTitleAnim.setDuration(500L);

        this.animatorSet = new AnimatorSet();
        this.animatorSet.playTogether(boyObjectAnimator, girlObjectAnimator, babyObjectAnimator, containerObjectAnimator, subTitleAnim);
        this.animatorSet.start();
        this.animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Once movement ends, the confirm button is shown, the invitation block fades in
                // from transparent over 100ms, and the input is made focusable, enabled and
                // focused for typing.
                BreedActivity.this.codeConfirmImage.setVisibility(View.VISIBLE);
                BreedActivity.this.invitationLayout.setVisibility(View.VISIBLE);
                BreedActivity.this.invitationLayout.setAlpha(0.0f);
                ObjectAnimator.ofFloat(BreedActivity.this.invitationLayout, "alpha", 0.0f, 1.0f).setDuration(100L).start();
                BreedActivity.this.invitationCodeInput.setFocusable(true);
                BreedActivity.this.invitationCodeInput.setCursorVisible(true);
                BreedActivity.this.invitationCodeInput.setFocusableInTouchMode(true);
                BreedActivity.this.invitationCodeInput.setEnabled(true);
                BreedActivity.this.invitationCodeInput.requestFocus();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
    }

    private void animateBackToMenu() {
        // Each holder reverses its counterpart in animateToInvitation, using the offsets stored
        // when the forward animation ran.
        PropertyValuesHolder translationYBaby = PropertyValuesHolder.ofFloat("translationY", -this.containerOffsetY, 0.0f);
        PropertyValuesHolder translationXBoy = PropertyValuesHolder.ofFloat("translationX", this.boyOffsetX - this.girlOffsetX, 0.0f);
        PropertyValuesHolder translationXGirl = PropertyValuesHolder.ofFloat("translationX", this.girlOffsetX - this.boyOffsetX, 0.0f);
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 0.7f, 1.0f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 0.7f, 1.0f);
        PropertyValuesHolder translationY = PropertyValuesHolder.ofFloat("translationY", -this.babyOffsetY, 0.0f);
        PropertyValuesHolder translationYSubTitle = PropertyValuesHolder.ofFloat("translationY", -this.breedBarOffsetY, 0.0f);
        PropertyValuesHolder alphaSubTitle = PropertyValuesHolder.ofFloat("alpha", 0.0f, 1.0f);

        ObjectAnimator boyObjectAnimator = ObjectAnimator.ofPropertyValuesHolder(this.boyLayout, translationXBoy, scaleX, scaleY);
        ObjectAnimator girlObjectAnimator = ObjectAnimator.ofPropertyValuesHolder(this.girlLayout, translationXGirl, scaleX, scaleY);
        ObjectAnimator babyObjectAnimator = ObjectAnimator.ofPropertyValuesHolder(this.babyLayout, scaleX, scaleY, translationY);
        ObjectAnimator containerObjectAnimator = ObjectAnimator.ofPropertyValuesHolder(this.containerLayout, translationYBaby);
        ObjectAnimator subTitleAnim = ObjectAnimator.ofPropertyValuesHolder(this.breedBar, alphaSubTitle, translationYSubTitle);

        girlObjectAnimator.setInterpolator(this.interpolator);
        girlObjectAnimator.setDuration(500L);
        boyObjectAnimator.setInterpolator(this.interpolator);
        boyObjectAnimator.setDuration(500L);
        babyObjectAnimator.setInterpolator(this.interpolator);
        babyObjectAnimator.setDuration(500L);
        containerObjectAnimator.setInterpolator(this.interpolator);
        containerObjectAnimator.setDuration(500L);
        subTitleAnim.setInterpolator(this.interpolator);
        // The bar fade is only 100ms and is chained with before(), so it starts after the 500ms
        // movement ends, for 600ms in total.
        subTitleAnim.setDuration(100L);

        this.animatorSet = new AnimatorSet();
        this.animatorSet.play(boyObjectAnimator).with(girlObjectAnimator).with(babyObjectAnimator).
                with(containerObjectAnimator).before(subTitleAnim);
        this.animatorSet.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A running set is cancelled so its listeners do not touch views after destroy; a finished
        // set is left as is.
        if (this.animatorSet != null && this.animatorSet.isRunning()) {
            this.animatorSet.cancel();
            this.animatorSet = null;
        }
        EventBus.getDefault().unregister(this);
    }

    private void initOffsets() {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // Uses the default display width in pixels as the layout width for the offset formulas
        // below.
        float screenWidth = wm.getDefaultDisplay().getWidth();
        // boyOffsetX is the centre of the first of three 66dp items spaced by four equal gaps, and
        // girlOffsetX is the centre of the first of two 108dp items spaced by three gaps. Example:
        // width 1080px at density 3 gives (1080-594)/4+99 = 220.5 and (1080-648)/3+162 = 306, so
        // boy moves -85.5px and girl +85.5px.
        this.boyOffsetX = (screenWidth - UiUtils.dp2px(66.0f) * 3) / 4.0f + UiUtils.dp2px(66.0f) / 2;
        this.girlOffsetX = (screenWidth - UiUtils.dp2px(108.0f) * 2) / 3.0f + UiUtils.dp2px(108.0f) / 2;
    }

    private void resetInputState() {
        // Focus moves to the focusable container so the input loses its cursor without leaving the
        // screen with no focused view.
        this.invitationCodeInput.clearFocus();
        this.invitationLayout.setFocusable(true);
        this.invitationLayout.setFocusableInTouchMode(true);
        this.invitationLayout.requestFocus();
        invitationCodeInput.setCursorVisible(false);
        // The confirm button is hidden only when the field is empty, so typed text keeps its
        // button after the keyboard closes.
        if (TextUtils.isEmpty(this.invitationCodeInput.getText().toString().trim())) {
            this.codeConfirmImage.setVisibility(View.GONE);
        }
        if (this.pendingRestore) {
            this.animateBackToMenu();
            this.pendingRestore = false;
        }
    }

    private void submitInvitationCode(String code) {
        // Null, empty or shorter-than-six codes show the toast and are never sent.
        if (TextUtils.isEmpty(code) || code.length() < 6) {
            // 这里只判断了邀请码格式是否合法
            ToastUtils.showToast("邀请码错误或已失效");
            return;
        }
        // The result is not returned here; it arrives later as a BabyEvent in onEventMainThread.
        BabyManager.getInstance().applyInvitationCode(0, code);
    }

    @Override
    public void onBackPressed() {
        // Without any baby, or without should_jump_home, back closes the screen only when
        // canBackPress allows it.
        if (this.shouldJumpHome && !CollectionUtils.isEmpty(BabyManager.getInstance().getBabyList())) {
            // 已有宝宝时跳转首页
            Intent intent = new Intent();
            // The home screen is opened by class name string and this screen is finished, so back
            // cannot return here.
            intent.setClassName(mContext, "com.obterel.yuerbao.main.activity.HomeActivity");
            intent.putExtra("is_first_add_baby", this.firstAddBaby);
            this.startActivity(intent);
            this.finish();
        } else if (this.canBackPress) {
            super.onBackPressed();
        }
    }

    @SuppressWarnings(value = {"unused", "UnusedDeclaration"})
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BabyEvent babyEvent) {
        // Delivered on the main thread. Types 6 and 8 finish the screen, type 7 opens
        // BabyRelationChooseActivity for the event's baby, and any other type is ignored.
        if (babyEvent.type != 6 && babyEvent.type != 8) {
            if (babyEvent.type == 7) {
                Intent intent = new Intent(this, BabyRelationChooseActivity.class);
                intent.putExtra("baby_id", babyEvent.babyId);
                this.startActivity(intent);
            }
        } else {
            // Only type 8 with firstAdd records the flag, and it does so before finish.
            if (babyEvent.type == 8 && babyEvent.firstAdd) {
                this.firstAddBaby = true;
            }
            this.finish();
        }
    }
}
