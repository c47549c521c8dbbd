/*
 * Binds the growth card of the home feed: a baby growth line, a mother growth line, a divider
 * shown only when both lines are present, and an optional yes/no question. Both lines reuse one
 * SpannableStringBuilder, which is cleared before each use. Answering the question sends a
 * request. On success the choice is written into the item and a HomeItemSelectedEvent is posted;
 * the buttons restyle only when bind runs again.
 */
package com.valsaro.minebex.forum.home.holder;

import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.obterel.yuerbao.hybrid.UrlRouter;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.widget.VerticallyCenteredImageSpan;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.home.event.HomeItemSelectedEvent;
import com.valsaro.minebex.forum.home.model.MomentProblemOptionResult;
import com.valsaro.minebex.forum.home.model.YuerHomeItem;
import com.valsaro.minebex.forum.home.request.MomentProblemOptionRequest;

import org.greenrobot.eventbus.EventBus;

/**
 * 育儿妈妈成长-主页
 */
public class GrowthHolder extends BaseHolder {
    private TextView babyGrowthText;
    private TextView mamaGrowthText;
    private TextView requestionIcon;
    private View requestionLayout;
    private TextView yesButton;
    private TextView noButton;
    private View dividerLine;

    /**
     * Shared by the baby and mother lines within one bind and across binds, so it must be cleared
     * before each use.
     */
    private SpannableStringBuilder contentBuilder = new SpannableStringBuilder();

    public GrowthHolder(View view, Fragment fragment, long babyId) {
        super(view, fragment, babyId);
        babyGrowthText = (TextView) view.findViewById(R.id.tv_baby_growth);
        mamaGrowthText = (TextView) view.findViewById(R.id.tv_mama_growth);
        requestionIcon = (TextView) view.findViewById(R.id.iv_growth_requestion);
        requestionLayout = view.findViewById(R.id.ll_growth_requestion);
        yesButton = (TextView) view.findViewById(R.id.iv_growth_requestion_yes);
        noButton = (TextView) view.findViewById(R.id.iv_growth_requestion_no);
        dividerLine = view.findViewById(R.id.divider_line);
    }

    /**
     * Read only in bind, so setTodayMode must be called before bind to change the label; it
     * defaults to false.
     */
    private boolean isTodayMode;

    public void setTodayMode(boolean isTodayMode) {
        this.isTodayMode = isTodayMode;
    }

    @Override
    public void bind(YuerHomeItem item) {
        // A null item or growChange returns early and leaves the views as the previous bind set
        // them.
        if (item == null || item.growChange == null) return;

        if (item.growChange.babyGrowth == null || TextUtils.isEmpty(item.growChange.babyGrowth.content_detail)) {
            babyGrowthText.setVisibility(View.GONE);
        } else {
            babyGrowthText.setVisibility(View.VISIBLE);
            contentBuilder.clear();
            if (isTodayMode) {
                // The image span covers only "icon" (0 to 4), replacing those letters with the
                // drawable and keeping the space as a gap.
                contentBuilder.append("icon ");
                contentBuilder.setSpan(new VerticallyCenteredImageSpan(context, R.drawable.social_ic_funfalt_grown),
                        0, contentBuilder.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                contentBuilder.append("今日成长：");
            } else {
                contentBuilder.append("胎儿发育：");
            }
            // 标题加粗，跳过前面的图标
            int labelStart = contentBuilder.length() - 5;
            contentBuilder.append(item.growChange.babyGrowth.content_detail);
            // The label is four characters plus a full-width colon, so labelStart is 5 back from
            // the length before the content was appended. In today mode "icon " plus the label
            // gives 10, so labelStart is 5 and bold covers 5 to 9. Otherwise labelStart is 0 and
            // bold covers 0 to 4. In both cases the colon stays regular.
            contentBuilder.setSpan(new StyleSpan(Typeface.BOLD), labelStart, labelStart + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            babyGrowthText.setText(contentBuilder);
            babyGrowthText.setOnClickListener(v -> {
                trackEvent("育儿_今日成长普通版");
                UrlRouter.openUrl(item.growChange.babyGrowth.target_url, context);
            });
        }

        if (item.growChange.mamaGrowth == null || TextUtils.isEmpty(item.growChange.mamaGrowth.content_detail)) {
            mamaGrowthText.setVisibility(View.GONE);
        } else {
            mamaGrowthText.setVisibility(View.VISIBLE);

            contentBuilder.clear();
            contentBuilder.append("妈妈发育：");
            contentBuilder.append(item.growChange.mamaGrowth.content_detail);
            // Bold from 0 to 4 covers 妈妈发育 but not the colon.
            contentBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mamaGrowthText.setText(contentBuilder);
            mamaGrowthText.setOnClickListener(v -> {
                // Both lines log the same event name; only the opened url differs.
                trackEvent("育儿_今日成长普通版");
                UrlRouter.openUrl(item.growChange.mamaGrowth.target_url, context);
            });
        }

        // The divider sits between the two lines, so it shows only when both are visible.
        if (babyGrowthText.getVisibility() == View.VISIBLE && mamaGrowthText.getVisibility() == View.VISIBLE) {
            dividerLine.setVisibility(View.VISIBLE);
        } else {
            dividerLine.setVisibility(View.GONE);
        }

        if (item.growChange.question != null) {
            requestionLayout.setVisibility(View.VISIBLE);
            yesButton.setText(item.growChange.question.option_yes);
            noButton.setText(item.growChange.question.option_no);
            updateChoiceStyle(item.growChange.question.user_chose);

            yesButton.setOnClickListener(v -> {
                submitChoice(item, 1);
            });
            noButton.setOnClickListener(v -> {
                submitChoice(item, 2);
            });
            requestionIcon.setText(item.growChange.question.problem_content);
            requestionLayout.setOnClickListener(v -> {
                UrlRouter.openUrl(item.growChange.question.target_url, context);
            });
        } else {
            requestionLayout.setVisibility(View.GONE);
        }

    }

    /**
     * 0 means no choice and leaves both buttons plain, and 1 highlights yes. Any other value
     * highlights no, which covers the 2 sent by the no button.
     */
    private void updateChoiceStyle(int chose) {
        if (chose == 0) {
            yesButton.setBackgroundResource(R.drawable.shape_pregnancy_header_quest_bg_l_normal);
            noButton.setBackgroundResource(R.drawable.shape_pregnancy_header_quest_bg_r_normal);
            yesButton.setTextColor(Color.parseColor("#3d3d3d"));
            noButton.setTextColor(Color.parseColor("#3d3d3d"));
        } else if (chose == 1) {
            yesButton.setBackgroundResource(R.drawable.shape_pregnancy_header_quest_bg_l_select);
            noButton.setBackgroundResource(R.drawable.shape_pregnancy_header_quest_bg_r_normal);
            yesButton.setTextColor(Color.WHITE);
            noButton.setTextColor(Color.parseColor("#3d3d3d"));
        } else {
            yesButton.setBackgroundResource(R.drawable.shape_pregnancy_header_quest_bg_l_normal);
            noButton.setBackgroundResource(R.drawable.shape_pregnancy_header_quest_bg_r_select);
            yesButton.setTextColor(Color.parseColor("#3d3d3d"));
            noButton.setTextColor(Color.WHITE);
        }
    }

    /**
     * Static, so the callback captures only item and choice, not the holder. The choice is written
     * to the item only after the server reports success; a network error leaves the item and
     * buttons as they were.
     */
    private static void submitChoice(YuerHomeItem item, final int choice) {
        MomentProblemOptionRequest request = new MomentProblemOptionRequest(item.growChange.question.grow_id, choice, 1);
        request.setCallback(new ResultCallback<MomentProblemOptionResult>() {
            @Override
            public void onSuccess(MomentProblemOptionResult result) {
                if (result.isSuccess()) {
                    item.growChange.question.user_chose = choice;
                    EventBus.getDefault().post(new HomeItemSelectedEvent(item));
                } else {
                    // A failed result leaves user_chose unchanged and shows the server's message.
                    ToastUtils.showShortToast(result.mMessage);
                }
            }

            @Override
            public void onError(Exception e) {

            }

            @Override
            public void onFinish() {

            }
        });
        request.enqueue();
    }
}
