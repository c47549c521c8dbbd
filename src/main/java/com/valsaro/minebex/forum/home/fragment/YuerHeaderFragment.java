/*
 * Shows the baby card at the top of the home page: avatar, name or life stage, age or days until
 * birth, and height and weight. Taps route to editing pages and are logged with the baby id. The
 * info comes from newInstance's arguments or from setBabyInfo, and onCreateView binds whichever is
 * current. A baby_gender of 3 switches to a pregnancy layout, and only that layout runs a
 * breathing animation on the avatar between onResume and onPause.
 */
package com.valsaro.minebex.forum.home.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.minebex.android.hbrouter.HBRouter;
import com.valsaro.android.analyse.AnalyseManager;
import com.valsaro.android.base.fragment.BaseFragment;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.home.model.YuerBabyInfo;
import com.valsaro.minebex.imageloader.ImageLoader;

import java.util.HashMap;

public class YuerHeaderFragment extends BaseFragment implements View.OnClickListener {
    private YuerBabyInfo babyInfo;

    /**
     * Static, so all instances share them; each onCreateView reassigns them with the same values.
     */
    private static int pinkColor, grayColor, textPaddingPx;

    private ImageView avatarView;


    public static YuerHeaderFragment newInstance(YuerBabyInfo info) {
        YuerHeaderFragment fragment = new YuerHeaderFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("feed_baby_info", info);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.yuer_fragment_home_header_baby_info, container, false);
        // Assigned here, so a fragment recreated without newInstance sees them too. textPaddingPx
        // is 4dp in pixels, e.g. 12 at density 3.0.
        pinkColor = Color.parseColor("#ff4965");
        grayColor = Color.parseColor("#3d3d3d");
        textPaddingPx = AndroidUtils.dp2px(4.0F);
        Bundle args = getArguments();
        // Arguments must be present, as newInstance sets them. The info is read once and then
        // removed from the arguments, so a later view recreation keeps babyInfo, including a value
        // given to setBabyInfo, instead of going back to the original argument.
        YuerBabyInfo info = (YuerBabyInfo) args.getSerializable("feed_baby_info");
        if (info != null) {
            babyInfo = info;
            args.remove("feed_baby_info");
        }
        // With no info, the inflated view is returned unbound and has no click listeners.
        if (babyInfo != null) {
            avatarView = (ImageView) view.findViewById(R.id.yuer_home_header_baby_avatar);
            ImageLoader.with(this).load(babyInfo.avatar).applyDefaults().into(avatarView);
            TextView nickTxt = (TextView) view.findViewById(R.id.tv_yuer_home_header_baby_nick);
            TextView ageTxt = (TextView) view.findViewById(R.id.tv_yuer_home_header_baby_age);
            TextView heightTxt = (TextView) view.findViewById(R.id.tv_yuer_home_header_baby_height);
            TextView weightTxt = (TextView) view.findViewById(R.id.tv_yuer_home_header_baby_weight);
            View ivEdit = view.findViewById(R.id.iv_yuer_home_header_baby_edit_height_weight);
            heightTxt.setText(babyInfo.height);
            // Without a weight, the weight view is hidden and the height view's compound drawables
            // are removed.
            if (!TextUtils.isEmpty(babyInfo.weight)) {
                weightTxt.setVisibility(View.VISIBLE);
                weightTxt.setText(babyInfo.weight);
            } else {
                weightTxt.setVisibility(View.GONE);
                heightTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            // onResume and onPause read this flag, and onCreateView runs before them, so it is set
            // here.
            isPregnant = babyInfo.baby_gender == 3;
            if (isPregnant) {
                nickTxt.setTextSize(14);
                nickTxt.setTypeface(nickTxt.getTypeface(), Typeface.NORMAL);
                nickTxt.setText(babyInfo.life_cycle);
                ageTxt.setTextColor(pinkColor);
                ageTxt.setPadding(0, 0, 0, 0);
                if (!TextUtils.isEmpty(babyInfo.yuchanqi_day)) {
                    SpannableStringBuilder ssb;
                    // Worked example with yuchanqi_day "120": the prefix covers 0 to 6 and is
                    // grey, and its exclusive end keeps later appends out of it. The number spans
                    // 6 to 9 at 23dp. The space and 天 bring the length to 11, and only 天 at 10 to
                    // 11 is grey, so the number and the space keep pinkColor from ageTxt.
                    ssb = new SpannableStringBuilder(" 距出生还有");
                    ssb.setSpan(new ForegroundColorSpan(grayColor), 0, ssb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                    ssb.append(babyInfo.yuchanqi_day);
                    int start = ssb.length();
                    start -= babyInfo.yuchanqi_day.length();
                    int end = ssb.length();
                    ssb.setSpan(new AbsoluteSizeSpan(23, true), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    ssb.append(" ");
                    ssb.append("天");
                    int len = ssb.length();
                    ssb.setSpan(new ForegroundColorSpan(grayColor), len - 1, len, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    ageTxt.setText(ssb);
                }
                // Height and weight cannot be edited in this layout, so their listeners are
                // removed and the edit icon is hidden; the root view still opens the pregnancy
                // info page.
                heightTxt.setOnClickListener(null);
                weightTxt.setOnClickListener(null);
                ivEdit.setVisibility(View.GONE);
            } else {
                nickTxt.setTextSize(18);
                nickTxt.setTypeface(nickTxt.getTypeface(), Typeface.BOLD);
                nickTxt.setText(babyInfo.baby_name);
                ageTxt.setTextColor(grayColor);
                ageTxt.setPadding(0, textPaddingPx, 0, 0);
                ageTxt.setText(babyInfo.life_cycle);
                heightTxt.setOnClickListener(this);
                weightTxt.setOnClickListener(this);
                ivEdit.setOnClickListener(this);
                ivEdit.setVisibility(View.VISIBLE);
            }
            // A tap on the root view reaches onClick's else branch, which opens the baby or
            // pregnancy info page.
            view.setOnClickListener(this);
        }
        return view;
    }

    public void setBabyInfo(YuerBabyInfo babyInfo) {
        this.babyInfo = babyInfo;
    }

    private boolean isPregnant;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        FragmentActivity context = getActivity();
        HashMap<String, Object> data = new HashMap<>();
        data.put("bid", babyInfo.bid);
        // The height, weight and edit views all lead to the same edit page. Any other id, here
        // only the root view, opens an info page chosen by isPregnant, and logs the same event
        // name either way.
        if (id == R.id.tv_yuer_home_header_baby_height || id == R.id.tv_yuer_home_header_baby_weight || id == R.id.iv_yuer_home_header_baby_edit_height_weight) {
            AnalyseManager.getInstance().onEventWithPage(getParentFragment(), "育儿_编辑宝宝身高体重", data);
            HBRouter.open(context, String.format("yuerbao://yb/tool/edit_height_weight?baby_id=%s", babyInfo.bid));
        } else {
            if (isPregnant) {
                AnalyseManager.getInstance().onEventWithPage(getParentFragment(), "育儿_宝宝信息卡", data);
                HBRouter.open(context, String.format("yuerbao://yb/tool/edit_pregnant_info?baby_id=%s", babyInfo.bid));
            } else {
                AnalyseManager.getInstance().onEventWithPage(getParentFragment(), "育儿_宝宝信息卡", data);
                HBRouter.open(context, String.format("yuerbao://yb/tool/baby_info?baby_id=%s", babyInfo.bid));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isPregnant) {
            startBreathingAnimation();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isPregnant) {
            stopBreathingAnimation();
        }
    }

    private ValueAnimator breathingAnimator;

    /**
     * Scales the avatar from 1 to 0.91743 and back, 2000 ms each way and without end, so one full
     * breath takes 4 seconds. Any earlier animator is cancelled first so that two never drive the
     * avatar at once. avatarView is non-null here, because isPregnant can be true only after
     * babyInfo was bound.
     */
    private void startBreathingAnimation() {
        stopBreathingAnimation();
        breathingAnimator = ValueAnimator.ofFloat(1, 0.91743f);
        breathingAnimator.setInterpolator(new LinearInterpolator());
        breathingAnimator.setDuration(2000);
        breathingAnimator.setRepeatCount(ValueAnimator.INFINITE);
        breathingAnimator.setRepeatMode(ValueAnimator.REVERSE);
        // cancel() also reports the end, so pausing mid-breath resets the avatar to full size.
        breathingAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                avatarView.setScaleX(1);
                avatarView.setScaleY(1);
            }
        });
        breathingAnimator.addUpdateListener(animation -> {
            final float scaleValue = (float) animation.getAnimatedValue();
            avatarView.setScaleX(scaleValue);
            avatarView.setScaleY(scaleValue);
        });
        breathingAnimator.start();
    }

    private void stopBreathingAnimation() {
        if (breathingAnimator != null && breathingAnimator.isRunning()) {
            breathingAnimator.cancel();
        }
    }
}
