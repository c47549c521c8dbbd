/*
 * Shows a full-screen reward dialog: a big star with a two-digit count, twinkling small stars,
 * line images, a description and a button. setupViews reads the arguments written by newInstance
 * and builds the star views in code, placing them from the screen size measured in onCreateView.
 * onStart then sizes the window and runs startShowAnimations. Every running animator goes into the
 * shared animators list, so cancelAnimations can stop them from onStop or before the exit
 * sequence. The button either posts a PageScrollEvent and dismisses at once, or first fades
 * everything out and flies the big star to a point above the top edge before posting and
 * dismissing.
 */
package com.obterel.yuerbao.time.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obterel.yuerbao.time.event.PageScrollEvent;
import com.obterel.yuerbao.time.guide.dialog.UserGuideDialogFragment;
import com.obterel.yuerbao.tool.ToolResources;
import com.obterel.yuerbao.utils.ViewHelper;
import com.valsaro.android.action.ActionSender;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.android.utils.CollectionUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public class GrowStarDialog extends UserGuideDialogFragment {
    /**
     * The five line images and the eight small stars below are created in setupViews, not
     * inflated. Their alpha is driven by both the show and the exit sequences.
     */
    private ImageView backgroundImage;
    private ImageView line5Image;
    private ImageView line1Image;
    private ImageView line2Image;
    private ImageView line3Image;
    private ImageView line4Image;
    private ImageView lightImage;
    private TextView starDescView;
    private TextView getStarButton;
    private ImageView bigStarImage;
    private LinearLayout numberContainer;
    private ImageView tenDigitImage;
    private ImageView singleDigitImage;
    private ImageView firstStar;
    private ImageView secondStar;
    private ImageView thirdStar;
    private ImageView fourthStar;
    private ImageView fifthStar;
    private ImageView sixthStar;
    private ImageView seventhStar;
    private ImageView eighthStar;
    /**
     * Shared list of animators that are running or scheduled. startShowAnimations replaces it, the
     * click handler appends to it, and cancelAnimations cancels its entries and empties it.
     */
    private ArrayList<Animator> animators;
    private String starDesc;
    private int addStarCount;
    private int totalStarCount;
    private String buttonContent;
    /**
     * Set in onCreateView before setupViews runs, because every layout margin and the fly-away end
     * point are derived from them. onStart reuses them as the window size.
     */
    private int screenWidth;
    private int screenHeight;
    private FrameLayout rootLayout;
    /**
     * Pixel size and top-left offset of the big star, computed once in setupViews. The small
     * stars, the lines and createFlyAnimator all position themselves relative to these four
     * values.
     */
    private int starWidth;
    private int starHeight;
    private int marginLeft;
    private int marginTop;
    /**
     * Indexed directly by a decimal digit, so index n must hold the image for digit n. setupViews
     * only indexes it with values from 0 to 9.
     */
    private static final int[] digitResIds = {
            ToolResources.Drawable2.num_0,
            ToolResources.Drawable2.num_1,
            ToolResources.Drawable2.num_2,
            ToolResources.Drawable2.num_3,
            ToolResources.Drawable2.num_4,
            ToolResources.Drawable2.num_5,
            ToolResources.Drawable2.num_6,
            ToolResources.Drawable2.num_7,
            ToolResources.Drawable2.num_8,
            ToolResources.Drawable2.num_9,
    };

    /**
     * The bundle keys written here are read back in setupViews under the same strings. Renaming
     * one side alone leaves that value null or 0.
     */
    public static GrowStarDialog newInstance(String starDesc, int addStarCount, String buttonContent, int totalStarCount) {
        GrowStarDialog fragment = new GrowStarDialog();
        Bundle args = new Bundle();
        args.putString("star_desc", starDesc);
        args.putInt("add_star_count", addStarCount);
        args.putInt("total_star_count", totalStarCount);
        args.putString("button_content", buttonContent);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The style is set in the constructor so it is already in place when the fragment later builds
     * its dialog.
     */
    public GrowStarDialog() {
        setStyle(1, ToolResources.StyleRes.AppTheme_NoActionBar_Dialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The window feature is requested before the view is inflated and returned, which is the
        // point at which the dialog can still take it.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        // The measured size is stored before setupViews, which needs it for the star margins, and
        // before onStart, which uses it as the window size.
        screenWidth = ScreenUtils.getScreenWidth();
        screenHeight = ScreenUtils.getScreenHeight();
        View view = inflater.inflate(ToolResources.LayoutRes.time_fragment_star_dialog, container, false);
        // An OutOfMemoryError raised while the images load is caught, and dismissAllowingStateLoss() is called. The view
        // is still returned.
        try {
            setupViews(view);
        } catch (OutOfMemoryError e) {
            dismissAllowingStateLoss();
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs again on every restart of the fragment. onStop cancels and clears the
        // animators, so the whole show sequence is rebuilt and replayed from the start each time.
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams windowParams = window.getAttributes();
            windowParams.width = screenWidth;
            windowParams.height = screenHeight;
            // With a dim amount of 0, FLAG_DIM_BEHIND adds no visible darkening. The darkening
            // comes from backgroundImage, which fades in to alpha 0.9 in startShowAnimations.
            windowParams.dimAmount = 0;
            windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(windowParams);
            getDialog().setCancelable(false);
            startShowAnimations();
        }
    }

    /**
     * Reads the arguments, wires the button, then adds the big star, the number container, the
     * eight small stars and the five lines to the root FrameLayout. If getContext() is null it
     * returns before rootLayout is set, so startShowAnimations later does nothing.
     */
    private void setupViews(View view) {
        starDesc = getArguments().getString("star_desc");
        addStarCount = getArguments().getInt("add_star_count");//要获得的星星数量
        totalStarCount = getArguments().getInt("total_star_count");
        buttonContent = getArguments().getString("button_content");
        backgroundImage = (ImageView) view.findViewById(ToolResources.IdRes.iv_background);
        lightImage = (ImageView) view.findViewById(ToolResources.IdRes.iv_light);
        lightImage.setImageResource(ToolResources.Drawable2.light);
        starDescView = (TextView) view.findViewById(ToolResources.IdRes.tv_star_desc);
        getStarButton = (TextView) view.findViewById(ToolResources.IdRes.tv_get_star);
        getStarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The looping twinkle animators are stopped first, so they don't fight the
                // fade-out alpha animators started below on the same star views.
                cancelAnimations();
                int activityTypeCode = ((Integer) ActionSender.dispatchFirst("action://get_home_activity_info")).intValue();
                // Only code 1 gets the fly-away sequence. Any other code posts the event with
                // false and calls dismiss() immediately, with no animation.
                if (activityTypeCode == 1) {
                    // cancelAnimations empties the list but keeps it, so it is normally reused
                    // here. It is created only if the show sequence never ran. Keeping the exit
                    // animators in the list lets onStop cancel them.
                    if (animators == null) {
                        animators = new ArrayList<>();
                    }
                    // Exit timeline: every view except the big star fades out over 0 to 300 ms.
                    // The star then shrinks and flies from 300 to 1000 ms, and it fades out from
                    // 990 to 1090 ms, whose end posts the event.
                    AnimatorSet dismissAnimatorSet = new AnimatorSet();
                    dismissAnimatorSet.playTogether(ObjectAnimator.ofFloat(firstStar, "alpha", 1.0f, 0),
                            ObjectAnimator.ofFloat(secondStar, "alpha", 1.0f, 0),
                            ObjectAnimator.ofFloat(thirdStar, "alpha", 1.0f, 0),
                            ObjectAnimator.ofFloat(fourthStar, "alpha", 1.0f, 0),
                            ObjectAnimator.ofFloat(fifthStar, "alpha", 1.0f, 0),
                            ObjectAnimator.ofFloat(sixthStar, "alpha", 1.0f, 0),
                            ObjectAnimator.ofFloat(seventhStar, "alpha", 1.0f, 0),
                            ObjectAnimator.ofFloat(eighthStar, "alpha", 1.0f, 0),
                            ObjectAnimator.ofFloat(line5Image, "alpha", 1.0f, 0),
                            ObjectAnimator.ofFloat(line1Image, "alpha", 1.0f, 0),
                            ObjectAnimator.ofFloat(line2Image, "alpha", 1.0f, 0),
                            ObjectAnimator.ofFloat(line3Image, "alpha", 1.0f, 0),
                            ObjectAnimator.ofFloat(line4Image, "alpha", 1.0f, 0),
                            ObjectAnimator.ofFloat(backgroundImage, "alpha", 1.0f, 0),
                            ObjectAnimator.ofFloat(lightImage, "alpha", 1.0f, 0),
                            ObjectAnimator.ofFloat(numberContainer, "alpha", 1.0f, 0),
                            ObjectAnimator.ofFloat(getStarButton, "alpha", 1.0f, 0),
                            ObjectAnimator.ofFloat(starDescView, "alpha", 1.0f, 0));
                    dismissAnimatorSet.setDuration(300);
                    animators.add(dismissAnimatorSet);

                    //飞入小星星动画
                    bigStarImage.setScaleX(1);
                    // Scale is reset to 1 because the show bounce may have been cancelled mid-way
                    // at some other scale. The swallow scale animators also start from 1.
                    bigStarImage.setScaleY(1);
                    AnimatorSet swallowAnimatorSet = new AnimatorSet();
                    swallowAnimatorSet.playTogether(createFlyAnimator(bigStarImage),
                            ObjectAnimator.ofFloat(bigStarImage, "scaleX", 1, 0.12f),
                            ObjectAnimator.ofFloat(bigStarImage, "scaleY", 1, 0.12f));
                    swallowAnimatorSet.setDuration(700);
                    swallowAnimatorSet.setStartDelay(300);
                    animators.add(swallowAnimatorSet);
                    ObjectAnimator swallowAlphaAnimator = ObjectAnimator.ofFloat(bigStarImage, "alpha", 1, 0);
                    swallowAlphaAnimator.setDuration(100);
                    swallowAlphaAnimator.setStartDelay(990);
                    // Android also calls onAnimationEnd after cancel(), so an onStop that cancels
                    // this animator still posts the event and reaches the dismiss check.
                    swallowAlphaAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            EventBus.getDefault().post(new PageScrollEvent(addStarCount, totalStarCount, true));
                            // The fragment can die during the 1090 ms sequence, so dismiss() is skipped
                            // once it is dead. The event is still posted.
                            if (!ViewHelper.isFragmentDead(GrowStarDialog.this)) {
                                GrowStarDialog.this.dismiss();
                            }
                        }
                    });
                    animators.add(swallowAlphaAnimator);

                    for (Animator animator : animators) {
                        animator.start();
                    }
                } else {
                    EventBus.getDefault().post(new PageScrollEvent(addStarCount, totalStarCount, false));
                    GrowStarDialog.this.dismiss();
                }
            }
        });

        Context context = getContext();
        if (context == null) {
            return;
        }

        // rootLayout is assigned only after the context check. startShowAnimations uses it as the
        // sign that every view below exists.
        rootLayout = (FrameLayout) view;
        // Worked example, with dp2px giving starWidth 576 and starHeight 564 on a 1080 x 1920
        // screen: marginLeft = (1080 - 576) / 2 = 252, which centres the star horizontally.
        // marginTop = 1920*128/1334 + (1920*965/1334 - 564) / 2 = 184 + (1388 - 564) / 2 = 596.
        // Integer division truncates each step.
        starWidth = AndroidUtils.dp2px(192);
        starHeight = AndroidUtils.dp2px(188);
        marginLeft = (screenWidth - starWidth) / 2;
        marginTop = screenHeight * 128 / 1334 + (screenHeight * 965 / 1334 - starHeight) / 2;
        // The same LayoutParams object is given to both bigStarImage and numberContainer, so the
        // digits sit exactly over the star. Later views get new objects when the variable is
        // reassigned, which leaves these two unchanged.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(starWidth, starHeight);
        layoutParams.setMargins(marginLeft, marginTop, 0, 0);
        bigStarImage = new ImageView(context);
        bigStarImage.setImageResource(ToolResources.Drawable2.big_star);
        bigStarImage.setScaleType(ImageView.ScaleType.FIT_XY);
        rootLayout.addView(bigStarImage, layoutParams);

        // Inflated with a null parent, so the layout's own root params are ignored and addView
        // applies the star-sized params instead.
        numberContainer = (LinearLayout) LayoutInflater.from(context).inflate(ToolResources.LayoutRes.time_fragment_dialog_num_container, null);
        rootLayout.addView(numberContainer, layoutParams);
        tenDigitImage = (ImageView) numberContainer.findViewById(ToolResources.IdRes.iv_ten_digit_num);
        singleDigitImage = (ImageView) numberContainer.findViewById(ToolResources.IdRes.iv_single_digit_num);

        // Each small star and line is placed by scaling the star margins or by offsetting from
        // them by fractions of the star size. With the numbers above, firstStar lands at
        // (252*7/10, 596*7/10) = (176, 417), up and to the left of the big star.
        layoutParams = new FrameLayout.LayoutParams(AndroidUtils.dp2px(39), AndroidUtils.dp2px(40));
        layoutParams.setMargins(marginLeft * 7 / 10, marginTop * 7 / 10, 0, 0);
        firstStar = new ImageView(context);
        firstStar.setImageResource(ToolResources.Drawable2.star1);
        firstStar.setScaleType(ImageView.ScaleType.FIT_XY);
        rootLayout.addView(firstStar, layoutParams);

        layoutParams = new FrameLayout.LayoutParams(AndroidUtils.dp2px(30), AndroidUtils.dp2px(30));
        layoutParams.setMargins(marginLeft * 6 / 10, marginTop * 9 / 10, 0, 0);
        secondStar = new ImageView(context);
        secondStar.setImageResource(ToolResources.Drawable2.star4);
        secondStar.setScaleType(ImageView.ScaleType.FIT_XY);
        rootLayout.addView(secondStar, layoutParams);

        layoutParams = new FrameLayout.LayoutParams(AndroidUtils.dp2px(21), AndroidUtils.dp2px(21));
        layoutParams.setMargins(marginLeft * 6 / 10, marginTop + starHeight * 3 / 10, 0, 0);
        thirdStar = new ImageView(context);
        thirdStar.setImageResource(ToolResources.Drawable2.star2);
        thirdStar.setScaleType(ImageView.ScaleType.FIT_XY);
        rootLayout.addView(thirdStar, layoutParams);

        layoutParams = new FrameLayout.LayoutParams(AndroidUtils.dp2px(20), AndroidUtils.dp2px(21));
        layoutParams.setMargins(marginLeft * 10 / 10, marginTop + starHeight * 10 / 10, 0, 0);
        fourthStar = new ImageView(context);
        fourthStar.setImageResource(ToolResources.Drawable2.star1);
        fourthStar.setScaleType(ImageView.ScaleType.FIT_XY);
        rootLayout.addView(fourthStar, layoutParams);

        layoutParams = new FrameLayout.LayoutParams(AndroidUtils.dp2px(30), AndroidUtils.dp2px(30));
        layoutParams.setMargins(marginLeft + starWidth * 8 / 10, marginTop + starHeight * 11 / 10, 0, 0);
        fifthStar = new ImageView(context);
        fifthStar.setImageResource(ToolResources.Drawable2.star2);
        fifthStar.setScaleType(ImageView.ScaleType.FIT_XY);
        rootLayout.addView(fifthStar, layoutParams);

        layoutParams = new FrameLayout.LayoutParams(AndroidUtils.dp2px(36), AndroidUtils.dp2px(37));
        layoutParams.setMargins(marginLeft + starWidth * 9 / 10, marginTop + starHeight * 9 / 10, 0, 0);
        sixthStar = new ImageView(context);
        sixthStar.setImageResource(ToolResources.Drawable2.star1);
        sixthStar.setScaleType(ImageView.ScaleType.FIT_XY);
        rootLayout.addView(sixthStar, layoutParams);

        layoutParams = new FrameLayout.LayoutParams(AndroidUtils.dp2px(25), AndroidUtils.dp2px(25));
        layoutParams.setMargins(marginLeft + starWidth * 11 / 10, marginTop + starHeight * 4 / 10, 0, 0);
        seventhStar = new ImageView(context);
        seventhStar.setImageResource(ToolResources.Drawable2.star3);
        seventhStar.setScaleType(ImageView.ScaleType.FIT_XY);
        rootLayout.addView(seventhStar, layoutParams);

        layoutParams = new FrameLayout.LayoutParams(AndroidUtils.dp2px(20), AndroidUtils.dp2px(21));
        layoutParams.setMargins(marginLeft + starWidth * 10 / 10, marginTop * 9 / 10, 0, 0);
        eighthStar = new ImageView(context);
        eighthStar.setImageResource(ToolResources.Drawable2.star1);
        eighthStar.setScaleType(ImageView.ScaleType.FIT_XY);
        rootLayout.addView(eighthStar, layoutParams);

        layoutParams = new FrameLayout.LayoutParams(AndroidUtils.dp2px(21), AndroidUtils.dp2px(23));
        // starHeight * 0 / 10 is always 0, so line5Image's top margin equals marginTop.
        layoutParams.setMargins(marginLeft + starWidth * 1 / 10, marginTop - starHeight * 0 / 10, 0, 0);
        line5Image = new ImageView(context);
        line5Image.setImageResource(ToolResources.Drawable2.line5);
        line5Image.setScaleType(ImageView.ScaleType.FIT_XY);
        rootLayout.addView(line5Image, layoutParams);

        layoutParams = new FrameLayout.LayoutParams(AndroidUtils.dp2px(24), AndroidUtils.dp2px(20));
        layoutParams.setMargins(marginLeft - starWidth * 1 / 20, marginTop + starHeight * 13 / 20, 0, 0);
        line1Image = new ImageView(context);
        line1Image.setImageResource(ToolResources.Drawable2.line1);
        line1Image.setScaleType(ImageView.ScaleType.FIT_XY);
        rootLayout.addView(line1Image, layoutParams);

        layoutParams = new FrameLayout.LayoutParams(AndroidUtils.dp2px(12), AndroidUtils.dp2px(26));
        // Half of the line's own 12 dp width is subtracted so that line2Image is centred under the
        // star's horizontal middle.
        layoutParams.setMargins(marginLeft + starWidth * 5 / 10 - AndroidUtils.dp2px(12) / 2, marginTop + starHeight * 19 / 20, 0, 0);
        line2Image = new ImageView(context);
        line2Image.setImageResource(ToolResources.Drawable2.line2);
        line2Image.setScaleType(ImageView.ScaleType.FIT_XY);
        rootLayout.addView(line2Image, layoutParams);

        layoutParams = new FrameLayout.LayoutParams(AndroidUtils.dp2px(25), AndroidUtils.dp2px(16));
        layoutParams.setMargins(marginLeft + starWidth * 19 / 20, marginTop + starHeight * 13 / 20, 0, 0);
        line3Image = new ImageView(context);
        line3Image.setImageResource(ToolResources.Drawable2.line3);
        line3Image.setScaleType(ImageView.ScaleType.FIT_XY);
        rootLayout.addView(line3Image, layoutParams);

        layoutParams = new FrameLayout.LayoutParams(AndroidUtils.dp2px(22), AndroidUtils.dp2px(23));
        layoutParams.setMargins(marginLeft + starWidth * 8 / 10, marginTop - starHeight * 0 / 10, 0, 0);
        line4Image = new ImageView(context);
        line4Image.setImageResource(ToolResources.Drawable2.line4);
        line4Image.setScaleType(ImageView.ScaleType.FIT_XY);
        rootLayout.addView(line4Image, layoutParams);

        // An empty or null description leaves whatever text the layout already holds. An empty
        // button label falls back to the default string resource.
        if (!TextUtils.isEmpty(starDesc)) {
            starDescView.setText(starDesc);
        }

        if (!TextUtils.isEmpty(buttonContent)) {
            getStarButton.setText(buttonContent);
        } else {
            //默认按钮内容
            getStarButton.setText(ToolResources.StringRes.get_star);
        }

        // Two digit images show the count. For 37, tens = 3 and units = 7. For 5, the tens image
        // is gone and only 5 shows. For 40, the units 0 still shows because tenDigit > 0. For 0,
        // both are gone. Any count of 100 or more is shown as 99.
        if (addStarCount < 100) {
            // For negative counts, / and % in Java give values of 0 or less (-15 gives -1 and -5),
            // so neither test below passes and both images are gone. No negative index reaches
            // digitResIds.
            int tenDigit = addStarCount / 10;
            if (tenDigit > 0) {
                tenDigitImage.setVisibility(View.VISIBLE);
                tenDigitImage.setImageResource(digitResIds[tenDigit]);
                // The right padding puts a gap between the tens and units digits. It is added only
                // when the tens digit is shown.
                tenDigitImage.setPadding(0, 0, AndroidUtils.dp2px(12), 0);
            } else {
                tenDigitImage.setVisibility(View.GONE);
            }

            int singleDigit = addStarCount % 10;
            if (singleDigit > 0 || tenDigit > 0) {
                singleDigitImage.setVisibility(View.VISIBLE);
                singleDigitImage.setImageResource(digitResIds[singleDigit]);
            } else {
                singleDigitImage.setVisibility(View.GONE);
            }
        } else {
            tenDigitImage.setVisibility(View.VISIBLE);
            tenDigitImage.setImageResource(digitResIds[9]);
            singleDigitImage.setVisibility(View.VISIBLE);
            singleDigitImage.setImageResource(digitResIds[9]);
        }
    }

    /**
     * Builds, without starting, an animator that moves target along a path evaluated by
     * BezierEvaluator from its laid-out position to a point above the window. It needs the view
     * laid out, because getLeft and getTop are read when it is built, and the button can only be
     * clicked after layout.
     */
    private ValueAnimator createFlyAnimator(final View target) {
        // Example with starWidth 576, starHeight 564, screenWidth 1080, and dp2px(44) = 132,
        // dp2px(23) = 69: X = 1080 - 576*88/100/2 - 576*12/100 = 1080 - 253 - 69 = 758. Y =
        // -564*88/100/2 = -248. end = (758 - 132, -248 + 34) = (626, -214), a negative y above the
        // top edge.
        int platinumStarX = screenWidth - starWidth * 88 / 100 / 2 - starWidth * 12 / 100;
        int platinumStarY = -starHeight * 88 / 100 / 2;
        int platinumStarWidth = AndroidUtils.dp2px(44);
        int platinumStarHeight = AndroidUtils.dp2px(23);
        final Point start = new Point(target.getLeft(), target.getTop());
        final Point end = new Point(platinumStarX - platinumStarWidth, platinumStarY + platinumStarHeight / 2);
        // The control point is half the start x, with a y above the window mirrored from the start
        // y. With start (252, 596) it is (126, -198). It is handed to BezierEvaluator, which
        // produces the point for each fraction.
        final Point control = new Point(start.x / 2, -start.y / 3);
        ValueAnimator valueAnimator = ValueAnimator.ofObject(new BezierEvaluator(control), start, end);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Point point = (Point) animation.getAnimatedValue();
                // setX and setY take absolute positions within the parent, so the first frame at
                // (getLeft, getTop) causes no jump. invalidate forces a redraw for each frame.
                target.setX(point.x);
                target.setY(point.y);
                target.invalidate();
            }
        });
        valueAnimator.setTarget(target);
        valueAnimator.setInterpolator(new AccelerateInterpolator());
        return valueAnimator;
    }

    /**
     * Show timeline, all started at once with delays: background and light fade in over 0 to 400
     * ms. The star and number bounce in scale over 0 to 1400 ms. The lines fade in over 600 to 900
     * ms. The small stars twinkle forever from 500 to 800 ms on. The text and button fade in over
     * 1500 to 1800 ms.
     */
    private void startShowAnimations() {
        if (rootLayout != null) {
            animators = new ArrayList<>();
            ObjectAnimator translucentBackgroundAnimator = ObjectAnimator.ofFloat(backgroundImage, "alpha", 0, 0.9f);
            translucentBackgroundAnimator.setDuration(400);
            animators.add(translucentBackgroundAnimator);

            ObjectAnimator lightAnimator = ObjectAnimator.ofFloat(lightImage, "alpha", 0, 1);
            lightAnimator.setDuration(400);
            animators.add(lightAnimator);

            AnimatorSet starAnimatorSet = new AnimatorSet();
            // The scale keyframes overshoot to 1.2 and then settle through 0.9, 1.06 and 0.94 to
            // 1, which gives the bounce. The number container uses the same values and timing so
            // it stays locked to the star.
            starAnimatorSet.playTogether(ObjectAnimator.ofFloat(bigStarImage, "scaleX", 0f, 1.2f, 0.9f, 1.06f, 0.94f, 1f),
                    ObjectAnimator.ofFloat(bigStarImage, "scaleY", 0f, 1.2f, 0.9f, 1.06f, 0.94f, 1f));
            starAnimatorSet.setDuration(1400);
            starAnimatorSet.setInterpolator(new AccelerateInterpolator());
            animators.add(starAnimatorSet);

            AnimatorSet starNumberAnimatorSet = new AnimatorSet();
            starNumberAnimatorSet.playTogether(ObjectAnimator.ofFloat(numberContainer, "scaleX", 0f, 1.2f, 0.9f, 1.06f, 0.94f, 1f),
                    ObjectAnimator.ofFloat(numberContainer, "scaleY", 0f, 1.2f, 0.9f, 1.06f, 0.94f, 1f));
            starNumberAnimatorSet.setDuration(1400);
            starNumberAnimatorSet.setInterpolator(new AccelerateInterpolator());
            animators.add(starNumberAnimatorSet);

            AnimatorSet lineAnimatorSet = new AnimatorSet();
            // Views whose animators have a start delay are set to alpha 0 here. Without this they
            // would show at full opacity until their delay ends and the animator first applies its
            // start value.
            line5Image.setAlpha(0);
            line1Image.setAlpha(0);
            line2Image.setAlpha(0);
            line3Image.setAlpha(0);
            line4Image.setAlpha(0);
            lineAnimatorSet.playTogether(ObjectAnimator.ofFloat(line5Image, "alpha", 0, 1),
                    ObjectAnimator.ofFloat(line1Image, "alpha", 0, 1),
                    ObjectAnimator.ofFloat(line2Image, "alpha", 0, 1),
                    ObjectAnimator.ofFloat(line3Image, "alpha", 0, 1),
                    ObjectAnimator.ofFloat(line4Image, "alpha", 0, 1));
            lineAnimatorSet.setStartDelay(600);
            lineAnimatorSet.setDuration(300);
            lineAnimatorSet.setInterpolator(new AccelerateInterpolator());
            animators.add(lineAnimatorSet);

            firstStar.setAlpha(0);
            // Each cycle goes 0, 1, 0, 1, 0, so a star blinks twice per cycle. A repeat count of
            // -1 is ValueAnimator.INFINITE, so only cancelAnimations stops it. The eight stars get
            // different durations and delays so they blink out of step.
            ObjectAnimator firstStarAnimator = ObjectAnimator.ofFloat(firstStar, "alpha", 0, 1f, 0, 1f, 0);
            firstStarAnimator.setDuration(1350);
            firstStarAnimator.setStartDelay(600);
            firstStarAnimator.setRepeatCount(-1);
            animators.add(firstStarAnimator);

            secondStar.setAlpha(0);
            ObjectAnimator secondStarAnimator = ObjectAnimator.ofFloat(secondStar, "alpha", 0, 1f, 0, 1f, 0);
            secondStarAnimator.setDuration(1400);
            secondStarAnimator.setStartDelay(650);
            secondStarAnimator.setRepeatCount(-1);
            animators.add(secondStarAnimator);

            thirdStar.setAlpha(0);
            ObjectAnimator thirdStarAnimator = ObjectAnimator.ofFloat(thirdStar, "alpha", 0, 1f, 0, 1f, 0);
            thirdStarAnimator.setDuration(1500);
            thirdStarAnimator.setStartDelay(800);
            thirdStarAnimator.setRepeatCount(-1);
            animators.add(thirdStarAnimator);

            fourthStar.setAlpha(0);
            ObjectAnimator fourthStarAnimator = ObjectAnimator.ofFloat(fourthStar, "alpha", 0, 1f, 0, 1f, 0);
            fourthStarAnimator.setDuration(1400);
            fourthStarAnimator.setStartDelay(750);
            fourthStarAnimator.setRepeatCount(-1);
            animators.add(fourthStarAnimator);

            fifthStar.setAlpha(0);
            ObjectAnimator fifthStarAnimator = ObjectAnimator.ofFloat(fifthStar, "alpha", 0, 1f, 0, 1f, 0);
            fifthStarAnimator.setDuration(1350);
            fifthStarAnimator.setStartDelay(700);
            fifthStarAnimator.setRepeatCount(-1);
            animators.add(fifthStarAnimator);

            sixthStar.setAlpha(0);
            ObjectAnimator sixthStarAnimator = ObjectAnimator.ofFloat(sixthStar, "alpha", 0, 1f, 0, 1f, 0);
            sixthStarAnimator.setDuration(1500);
            sixthStarAnimator.setStartDelay(700);
            sixthStarAnimator.setRepeatCount(-1);
            animators.add(sixthStarAnimator);

            seventhStar.setAlpha(0);
            ObjectAnimator seventhStarAnimator = ObjectAnimator.ofFloat(seventhStar, "alpha", 0, 1f, 0, 1f, 0);
            seventhStarAnimator.setDuration(1500);
            seventhStarAnimator.setStartDelay(500);
            seventhStarAnimator.setRepeatCount(-1);
            animators.add(seventhStarAnimator);

            eighthStar.setAlpha(0);
            ObjectAnimator eighthStarAnimator = ObjectAnimator.ofFloat(eighthStar, "alpha", 0, 1f, 0, 1f, 0);
            eighthStarAnimator.setDuration(1400);
            eighthStarAnimator.setStartDelay(800);
            eighthStarAnimator.setRepeatCount(-1);
            animators.add(eighthStarAnimator);

            starDescView.setAlpha(0);
            getStarButton.setAlpha(0);
            // The button is not clickable until its fade-in ends, so the exit sequence can't start
            // while the show sequence is still building. onAnimationEnd also runs when onStop
            // cancels this set, which makes the button clickable again.
            getStarButton.setClickable(false);
            AnimatorSet andButtonAnimatorSet = new AnimatorSet();
            andButtonAnimatorSet.playTogether(ObjectAnimator.ofFloat(starDescView, "alpha", 0, 1),
                    ObjectAnimator.ofFloat(getStarButton, "alpha", 0, 1));
            andButtonAnimatorSet.setDuration(300);
            andButtonAnimatorSet.setStartDelay(1500);
            animators.add(andButtonAnimatorSet);
            andButtonAnimatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    getStarButton.setClickable(true);
                }
            });
            for (Animator animator : animators) {
                animator.start();
            }
        }
    }

    /**
     * isStarted is true during a start delay as well, so delayed animators that haven't begun
     * drawing are cancelled too. The list is cleared but not nulled, and the click handler reuses
     * it.
     */
    private void cancelAnimations() {
        if (!CollectionUtils.isEmpty(animators)) {
            for (Animator animator : animators) {
                if (animator.isStarted()) {
                    animator.cancel();
                }
            }
            animators.clear();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping here halts the infinite twinkle animators when the fragment is no longer
        // visible. onStart rebuilds the show sequence when the fragment starts again.
        cancelAnimations();
    }
}
