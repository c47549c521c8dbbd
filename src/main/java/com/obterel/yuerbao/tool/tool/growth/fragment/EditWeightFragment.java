/*
 * Lets the user pick a baby's weight on a horizontal ruler and save it. initViews sizes the
 * background, the readout container and the ruler from the screen width, and wires a listener that
 * mirrors the ruler value into the text and selectedWeight. After a 200 ms delay it loads weight
 * limits from preferences and centers the ruler on midWeight. The save tap goes through
 * checkAndSave's baby, birthday and range checks before saveWeight sends the request. On success
 * the request's callback builds an intent for GrowthChartActivity with tab "1".
 */
package com.obterel.yuerbao.tool.tool.growth.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obterel.yuerbao.babymanager.BabyManager;
import com.obterel.yuerbao.tool.ToolResources;
import com.obterel.yuerbao.tool.navigation.ToolNavigator;
import com.obterel.yuerbao.tool.tool.growth.request.SaveWeightRequest;
import com.obterel.yuerbao.tool.tool.growth.activity.GrowthChartActivity;
import com.obterel.yuerbao.tool.tool.growth.model.SaveHeightAndWeight;
import com.obterel.yuerbao.tool.tool.growth.widget.RulerView;
import com.valsaro.android.account.UserAccountManager;
import com.valsaro.android.account.model.UserInfo;
import com.valsaro.android.analyse.superclass.AnalyseFragment;
import com.valsaro.android.netlibrary.listener.RequestListener;
import com.valsaro.android.utils.DensityUtils;
import com.valsaro.android.utils.PreferenceUtils;
import com.valsaro.android.utils.ToastUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class EditWeightFragment extends AnalyseFragment implements View.OnClickListener {
    private RulerView weightRuler;
    private LinearLayout weightContent;
    private TextView weightNumView;
    private float maxWeight = 40.0f;
    /**
     * Because minWeight defaults to 0, the lower-bound check in checkAndSave cannot trigger for
     * non-negative values unless a positive preference replaces it.
     */
    private float minWeight = 0.0f;
    private float midWeight = 10.0f;

    private int screenWidth;
    private ImageView rulerBackground;
    private RelativeLayout weightContainer;
    private TextView saveInfoView;
    private UserInfo userInfo;

    /**
     * Set only by the ruler listener and sent by saveWeight. It starts at 0.
     */
    private float selectedWeight;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(ToolResources.Layout.tool_fragment_edit_weight, null);
        initViews(v);
        // userInfo is captured once here; onClick checks it before any save is attempted.
        userInfo = UserAccountManager.getInstance().getUserInfo();
        return v;
    }

    /**
     * A preference wins only when it is above 0, so none of the defaults (40, 0 and 10) can be
     * replaced by 0 or a negative value.
     */
    private void loadWeightLimits() {
        if (PreferenceUtils.getFloat(k(), "edit_baby_max_weight1_float") > 0)
            maxWeight = PreferenceUtils.getFloat(k(), "edit_baby_max_weight1_float");

        if (PreferenceUtils.getFloat(k(), "edit_baby_min_weight1_float") > 0)
            minWeight = PreferenceUtils.getFloat(k(), "edit_baby_min_weight1_float");

        if (PreferenceUtils.getFloat(k(), "edit_baby_mid_weight1_float") > 0)
            midWeight = PreferenceUtils.getFloat(k(), "edit_baby_mid_weight1_float");
    }

    private void initViews(View v) {
        DisplayMetrics metrics = k_().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        rulerBackground = (ImageView) v.findViewById(ToolResources.Id.iv_ruler_bg);
        RelativeLayout.LayoutParams bgLayoutParams = (RelativeLayout.LayoutParams) rulerBackground.getLayoutParams();
        bgLayoutParams.width = screenWidth;
        // The background spans the screen width and is pinned to the bottom. On a 1080 px screen
        // it is (int)(1080 × 0.8947368) = 966 px tall.
        bgLayoutParams.height = (int) (bgLayoutParams.width * 0.8947368f);
        bgLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rulerBackground.setLayoutParams(bgLayoutParams);

        weightContainer = (RelativeLayout) v.findViewById(ToolResources.Id.rl_weight_container);
        RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) weightContainer.getLayoutParams();
        containerParams.width = (int) (screenWidth * 0.34444445f);
        // For a 1080 px screen the container is 372 px wide and (int)(372 × 2.3790324) = 885 px
        // tall.
        containerParams.height = (int) (containerParams.width * 2.3790324f);
        containerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // 底部边距按背景图高度的比例计算
        int margin = (int) (bgLayoutParams.height * 0.5058824f);
        // With the 966 px background, margin is (int)(966 × 0.5058824) = 488 px. The ruler's
        // bottom margin below reuses this value.
        containerParams.setMargins(0, 0, 0, margin);
        weightContainer.setLayoutParams(containerParams);

        weightContent = (LinearLayout) v.findViewById(ToolResources.Id.ll_weight);
        // measure(0, 0) measures with UNSPECIFIED specs, so getMeasuredHeight has a value before
        // layout. It reflects the content as inflated, before any weight text is set.
        weightContent.measure(0, 0);
        RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) weightContent.getLayoutParams();
        contentParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The top margin centers the content using the container's width, not its height: (372 −
        // measured height) / 2 in the 1080 px example.
        contentParams.setMargins(0, (containerParams.width - weightContent.getMeasuredHeight()) / 2, 0, 0);
        weightContent.setLayoutParams(contentParams);

        weightRuler = (RulerView) v.findViewById(ToolResources.Id.rv_weight);
        RelativeLayout.LayoutParams rulerLayoutParams = (RelativeLayout.LayoutParams) weightRuler.getLayoutParams();
        rulerLayoutParams.width = screenWidth;
        rulerLayoutParams.height = DensityUtils.dip2px(70);
        rulerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Because the ruler is aligned to the parent bottom, a bottom margin of margin − height +
        // 8 dp puts its top edge margin + 8 dp above the parent's bottom.
        rulerLayoutParams.setMargins(0, 0, 0, margin - rulerLayoutParams.height + DensityUtils.dip2px(8));
        weightRuler.setLayoutParams(rulerLayoutParams);

        weightNumView = (TextView) v.findViewById(ToolResources.Id.tv_weight);
        weightRuler.setOnValueChangeListener(new RulerView.OnValueChangeListener() {
            @Override
            public void onValueChange(RulerView rulerView, float selectedValue) {
                // The text is the float's String.valueOf form, such as "10.0"; there is no
                // text-size change or re-centering on this screen.
                weightNumView.setText(String.valueOf(selectedValue));
                selectedWeight = selectedValue;
            }
        });

        // The limits and the initial value are applied 200 ms after initViews. Until then,
        // checkAndSave compares against the defaults and selectedWeight stays 0 unless the ruler
        // has fired.
        weightRuler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadWeightLimits();
                weightRuler.setSelectedValue(midWeight);
            }
        }, 200);

        saveInfoView = (TextView) v.findViewById(ToolResources.Id.tv_save_weight_info);
        saveInfoView.setOnClickListener(this);
    }

    private void saveWeight() {
        // The loading dialog shown here is closed only by onComplete, whichever of onError or
        // onSuccess ran.
        showLoadingDialog("保存中....");
        SaveWeightRequest request = new SaveWeightRequest();
        request.setWeight(selectedWeight);
        request.setRequestListener(new RequestListener<SaveHeightAndWeight>() {
            @Override
            public void onError(Exception e) {
                ToastUtils.showToast("保存失败，请重试");
            }

            @Override
            public void onComplete() {
                dismissLoadingDialog();
            }

            @Override
            public void onSuccess(SaveHeightAndWeight result) {
                // Only while l() returns non-null does a success produce the toast and the
                // GrowthChartActivity intent with "tab" set to "1".
                if (EditWeightFragment.this.l() != null) {
                    ToastUtils.showToast("保存成功");

                    Intent intent = new Intent(EditWeightFragment.this.l(), GrowthChartActivity.class);
                    intent.putExtra("tab", "1");
                    EditWeightFragment.this.a(intent);
                }
            }

        });
        request.enqueue();
    }

    /**
     * The first failing check wins: a missing baby, then a birthday of 1 or less, then an
     * out-of-range value. Each shows a dialog, and only a value passing all three saves
     * immediately.
     */
    private void checkAndSave() {
        if (!BabyManager.getInstance().getCurrentBaby().exists) { // 没有宝宝
            new AlertDialog.Builder(k())
                    .b("咦？好像还没有宝宝哦，等有了宝宝再来记录吧！")
                    .a(false)
                    .b("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }).c();
        } else if (BabyManager.getInstance().getCurrentBaby().birthday <= 1) {
            // 没有生日
            new AlertDialog.Builder(k())
                    .b("还不知道宝宝生日，没法设置")
                    .a(false)
                    .a("去设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ToolNavigator.gotoBabyInfoSetting(k());
                        }
                    })
                    .b("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }).c();
        } else if (selectedWeight > maxWeight * 1.25
                || selectedWeight < minWeight * 0.75) {
            // 数值明显超出范围时先确认
            new AlertDialog.Builder(k())
                    .b("你...确定没有填错？")
                    .a(false)
                    .a("保存", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            saveWeight();
                        }
                    })
                    .b("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }).c();
        } else {
            saveWeight();
        }
    }

    @Override
    public void h() {
        super.h();
    }

    @Override
    public void onClick(View v) {
        // Tracing enter and exit wrap the handler. Only the save view's id triggers work, and a
        // null userInfo shows a re-login toast instead.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        if (v.getId() == ToolResources.Id.tv_save_weight_info) {
            if (userInfo != null) {
                checkAndSave();
            } else {
                ToastUtils.showToast("用户信息为空，请重新登录！");
            }
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
