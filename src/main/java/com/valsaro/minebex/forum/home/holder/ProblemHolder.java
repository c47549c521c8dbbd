/*
 * Binds the question card of the home feed: a growth tip with an icon, then either the yes/no
 * options of an unanswered problem or the HTML result of an answered one. An empty resultHtml
 * means the problem is unanswered. Answering sends a request. On success the server's HTML result
 * replaces the options on the item and a HomeItemSelectedEvent is posted, so the result appears
 * when the item is bound again.
 */
package com.valsaro.minebex.forum.home.holder;

import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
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
 * 今日成长问题卡片
 */

public class ProblemHolder extends BaseHolder {
    private TextView babyGrowthText;
    private View problemSection;
    private TextView yesText;
    private TextView noText;
    private TextView resultText;

    private SpannableStringBuilder contentBuilder = new SpannableStringBuilder();

    public ProblemHolder(View view, Fragment fragment, long babyId) {
        super(view, fragment, babyId);
        babyGrowthText = (TextView) view.findViewById(R.id.tv_baby_growth);
        problemSection = view.findViewById(R.id.ll_problem_section);
        yesText = (TextView) view.findViewById(R.id.iv_growth_requestion_yes);
        noText = (TextView) view.findViewById(R.id.iv_growth_requestion_no);
        resultText = (TextView) view.findViewById(R.id.tv_problem_result);
    }

    @Override
    public void bind(YuerHomeItem item) {
        // A null item or growQuestion returns early and leaves the views from the previous bind.
        if (item == null || item.growQuestion == null) return;
        if (item.growQuestion.growthTip == null || TextUtils.isEmpty(item.growQuestion.growthTip.content_detail)) {
            babyGrowthText.setVisibility(View.GONE);
        } else {
            babyGrowthText.setVisibility(View.VISIBLE);
            contentBuilder.clear();
            contentBuilder.append("icon ");
            // Span 0 to 4 replaces "icon" with the drawable. Unlike the other cards, no bold label
            // follows, and the tip text comes straight after the space.
            contentBuilder.setSpan(new VerticallyCenteredImageSpan(context, R.drawable.yuer_ic_funflat_home_confused),
                    0, contentBuilder.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            contentBuilder.append(item.growQuestion.growthTip.content_detail);
            babyGrowthText.setText(contentBuilder);
            babyGrowthText.setOnClickListener(v -> {
                trackEvent("育儿_今日成长问题版");
                UrlRouter.openUrl(item.growQuestion.growthTip.target_url, context);
            });
        }


        if (item.growQuestion.problem != null) {
            if (TextUtils.isEmpty(item.growQuestion.problem.resultHtml)) {
                // Empty options hide the section even when there is no result. submitProblemAnswer
                // clears both options, so if the server returns an empty result, only the tip
                // stays on screen.
                if (TextUtils.isEmpty(item.growQuestion.problem.optionYes)) {
                    problemSection.setVisibility(View.GONE);
                } else {
                    problemSection.setVisibility(View.VISIBLE);
                    yesText.setText(item.growQuestion.problem.optionYes);
                    // A tap on yes sends choice 1 and a tap on no sends choice 2.
                    noText.setText(item.growQuestion.problem.optionNo);
                    yesText.setOnClickListener(v -> {
                        submitProblemAnswer(item, 1);
                    });
                    noText.setOnClickListener(v -> {
                        submitProblemAnswer(item, 2);
                    });
                }

                resultText.setVisibility(View.GONE);
            } else {
                problemSection.setVisibility(View.GONE);
                resultText.setVisibility(View.VISIBLE);
                // The answered card opens the tip's url, and does nothing when there is no tip.
                resultText.setOnClickListener(v -> {
                    if (item.growQuestion.growthTip != null) {
                        UrlRouter.openUrl(item.growQuestion.growthTip.target_url, context);
                    }
                });
                if (!TextUtils.isEmpty(item.growQuestion.problem.resultHtml)) {
                    resultText.setText(Html.fromHtml(item.growQuestion.problem.resultHtml));
                    resultText.setVisibility(View.VISIBLE);
                } else {
                    resultText.setText("");
                    resultText.setVisibility(View.GONE);
                }
            }

        } else {
            // A null problem hides both the options and the result.
            problemSection.setVisibility(View.GONE);
            resultText.setVisibility(View.GONE);
        }
    }

    /**
     * Static, so the callback holds only the item and the choice. The options are cleared only on
     * success. A failed result shows the server's message and a network error changes nothing, so
     * the options can still be tapped.
     */
    private static void submitProblemAnswer(final YuerHomeItem item, final int choice) {
        MomentProblemOptionRequest request = new MomentProblemOptionRequest(item.growQuestion.problem.growId, choice, 0);
        request.setCallback(new ResultCallback<MomentProblemOptionResult>() {
            @Override
            public void onSuccess(MomentProblemOptionResult result) {
                if (result.isSuccess()) {
                    // This method changes only the item and touches no views, so the screen
                    // updates only when bind runs again.
                    item.growQuestion.problem.resultHtml = result.mMessageHtml;
                    item.growQuestion.problem.optionYes = "";
                    item.growQuestion.problem.optionNo = "";
                    EventBus.getDefault().post(new HomeItemSelectedEvent(item));
                } else {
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
