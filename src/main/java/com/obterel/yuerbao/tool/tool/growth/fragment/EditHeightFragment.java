/*
 * Lets the user pick a baby's height on a ruler and save it. initViews sizes the ruler and the
 * readout from the screen width, and wires a ruler listener that keeps selectedHeight and the
 * number text in step. After a 200 ms delay it loads height limits from preferences and moves the
 * ruler to the middle value. Tapping save runs checkAndSave, which checks for a current baby, a
 * birthday and a plausible value before saveHeight sends the request. On success the request's
 * callback builds an intent for GrowthChartActivity with tab "0".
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obterel.yuerbao.babymanager.BabyManager;
import com.obterel.yuerbao.tool.ToolResources;
import com.obterel.yuerbao.tool.navigation.ToolNavigator;
import com.obterel.yuerbao.tool.tool.growth.request.SaveHeightRequest;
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

public class EditHeightFragment extends AnalyseFragment implements View.OnClickListener {
    private RulerView heightRuler;
    private LinearLayout heightContent;
    private TextView heightNumView;
    /**
     * These are defaults until loadHeightLimits runs. checkAndSave compares against maxHeight and
     * minHeight, and midHeight is where the ruler starts.
     */
    private float maxHeight = 140.0f;
    private float minHeight = 40.0f;
    private float midHeight = 80.0f;

    private RelativeLayout rulerContainer;
    private int screenWidth;
    private RelativeLayout heightViewContainer;
    private RelativeLayout heightContainer;
    /**
     * Pixel height of heightContainer, kept so the ruler listener can center the readout after
     * initViews has returned.
     */
    private int heightContainerHeight;
    private TextView saveInfoView;
    private UserInfo userInfo;

    /**
     * Last value reported by the ruler listener and the value saveHeight sends. It stays 0 until
     * the ruler first fires.
     */
    private float selectedHeight;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(ToolResources.Layout.tool_fragment_edit_height, null);
        initViews(v);
        // userInfo is read only once here. onClick refuses to save while it is null, and a later
        // login is not seen until the view is created again.
        userInfo = UserAccountManager.getInstance().getUserInfo();
        return v;
    }

    /**
     * Each preference replaces its default only when it is positive, so a stored 0 leaves, for
     * example, maxHeight at 140. Each key is read twice: once for the test and once for the value.
     */
    private void loadHeightLimits() {
        if (PreferenceUtils.getFloat(k(), "edit_baby_max_height_float") > 0)
            maxHeight = PreferenceUtils.getFloat(k(), "edit_baby_max_height_float");

        if (PreferenceUtils.getFloat(k(), "edit_baby_min_height1_float") > 0)
            minHeight = PreferenceUtils.getFloat(k(), "edit_baby_min_height1_float");

        if (PreferenceUtils.getFloat(k(), "edit_baby_mid_height1_float") > 0)
            midHeight = PreferenceUtils.getFloat(k(), "edit_baby_mid_height1_float");
    }

    private void initViews(View v) {
        DisplayMetrics metrics = k_().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        rulerContainer = (RelativeLayout) v.findViewById(ToolResources.Id.rl_ruler_container);
        RelativeLayout.LayoutParams containerLayoutParams = (RelativeLayout.LayoutParams) rulerContainer.getLayoutParams();
        // 宽为屏幕宽的 38.9%；高/宽 = 3.475
        containerLayoutParams.width = (int) (screenWidth * 0.3888889f);
        // Example: on a 1080 px wide screen the container is 420 px wide and (int)(420 × 3.475) =
        // 1459 px tall.
        containerLayoutParams.height = (int) (containerLayoutParams.width * 3.475f);
        containerLayoutParams.setMargins(0, 0, DensityUtils.dip2px(30), 0);
        rulerContainer.setLayoutParams(containerLayoutParams);

        heightRuler = (RulerView) v.findViewById(ToolResources.Id.rv_height);
        RelativeLayout.LayoutParams rulerLayoutParams = (RelativeLayout.LayoutParams) heightRuler.getLayoutParams();
        rulerLayoutParams.width = DensityUtils.dip2px(70);
        // The ruler's height and left margin scale with the container while its width stays a
        // fixed 70 dp. With the 420 × 1459 container above, the ruler is 1015 px tall and the
        // margin is 36 px.
        rulerLayoutParams.height = (int) (containerLayoutParams.height * 0.69578624f);
        int margin = (int) (containerLayoutParams.width * 0.08571429f);
        rulerLayoutParams.setMargins(margin, 0, 0, 0);
        heightRuler.setLayoutParams(rulerLayoutParams);

        heightViewContainer = (RelativeLayout) v.findViewById(ToolResources.Id.rl_height_view_container);
        RelativeLayout.LayoutParams viewContainerLayoutParams = (RelativeLayout.LayoutParams) heightViewContainer.getLayoutParams();
        viewContainerLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Uses the ruler container's height so both columns span the same vertical extent.
        viewContainerLayoutParams.height = containerLayoutParams.height;
        heightViewContainer.setLayoutParams(viewContainerLayoutParams);

        heightContainer = (RelativeLayout) v.findViewById(ToolResources.Id.rl_height_container);
        RelativeLayout.LayoutParams heightLayoutParams = (RelativeLayout.LayoutParams) heightContainer.getLayoutParams();
        // 身高容器的宽为屏幕宽度的 53.6%
        heightLayoutParams.width = (int) (screenWidth * 0.5361111f);
        // With a 1080 px screen the width is (int)(1080 × 0.5361111) = 578 px and the height is
        // (int)(578 × 0.6398964) = 369 px.
        heightLayoutParams.height = (int) (heightLayoutParams.width * 0.6398964f);
        heightLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // The left margin is the screen width minus the ruler container's width, its 30 dp right
        // margin and this container's own width, then shifted right by the ruler's left margin
        // plus 8 dp. This ties the readout's position to the ruler instead of a fixed offset.
        heightLayoutParams.setMargins(screenWidth - containerLayoutParams.width - DensityUtils.dip2px(30) - heightLayoutParams.width + margin + DensityUtils.dip2px(8), 0, 0, 0);
        heightContainer.setLayoutParams(heightLayoutParams);

        heightContainerHeight = heightLayoutParams.height;

        heightContent = (LinearLayout) v.findViewById(ToolResources.Id.ll_height_content);
        // Final so the anonymous listener below can change this params object on every value
        // change.
        final RelativeLayout.LayoutParams contentLayoutParams = (RelativeLayout.LayoutParams) heightContent.getLayoutParams();
        heightNumView = (TextView) v.findViewById(ToolResources.Id.tv_height_num);
        heightRuler.setOnValueChangeListener(new RulerView.OnValueChangeListener() {
            @Override
            public void onValueChange(RulerView rulerView, float selectedValue) {
                String valueStr = String.valueOf(selectedValue);
                // The size is reset to 40 on every change so that a short value after a long one
                // grows back. Strings longer than 4 characters, such as "100.5", get 35, while
                // "80.0" stays at 40.
                heightNumView.setTextSize(40);
                if (valueStr.length() > 4) {
                    heightNumView.setTextSize(35);
                }
                heightNumView.setText(valueStr);
                selectedHeight = selectedValue;
                // The left margin is half the gap between the container's height and the content's
                // measured width. That width comes from the last measure pass, so it reflects the
                // text shown before this setText. The params object is changed in place and
                // applies when the content is next laid out.
                contentLayoutParams.setMargins((heightContainerHeight - heightContent.getMeasuredWidth()) / 2, 0, 0, 0);
            }
        });

        // Limits and the starting value are applied 200 ms after initViews. Until then the range
        // check uses the defaults, and selectedHeight is 0 unless the ruler has already fired.
        heightRuler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadHeightLimits();
                heightRuler.setSelectedValue(midHeight);
            }
        }, 200);

        saveInfoView = (TextView) v.findViewById(ToolResources.Id.tv_save_height_info);
        saveInfoView.setOnClickListener(this);
    }

    /**
     * Checks run in order and stop at the first match: no current baby, then a birthday of 1 or
     * less, then a value outside the limits. Each match shows a dialog; only when all pass does
     * saveHeight run directly.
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
                    .b("还不知道宝宝的生日，没法记录哦")
                    .a(false)
                    .a("去设置！", new DialogInterface.OnClickListener() {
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
        } else if (selectedHeight > maxHeight * 1.25
                || selectedHeight < minHeight * 0.75) {
            // 数值明显超出范围时先确认
            new AlertDialog.Builder(k())
                    .b("你...确定没有填错？")
                    .a(false)
                    .a("保存", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            saveHeight();
                        }
                    })
                    .b("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }).c();
        } else {
            saveHeight();
        }
    }

    private void saveHeight() {
        // The loading dialog is dismissed only in onComplete; onError and onSuccess leave it to
        // that callback.
        showLoadingDialog("保存中....");
        SaveHeightRequest request = new SaveHeightRequest();
        request.setHeight(selectedHeight);
        request.setRequestListener(new RequestListener<SaveHeightAndWeight>() {
            @Override
            public void onError(Exception e) {
                ToastUtils.showToast("保存失败，请稍后重试");
            }

            @Override
            public void onComplete() {
                dismissLoadingDialog();
            }

            @Override
            public void onSuccess(SaveHeightAndWeight result) {
                // The success toast and the GrowthChartActivity intent with "tab" set to "0"
                // happen only while l() returns non-null; otherwise the result is dropped without
                // notice.
                if (EditHeightFragment.this.l() != null) {
                    ToastUtils.showToast("保存成功");
                    Intent intent = new Intent(EditHeightFragment.this.l(), GrowthChartActivity.class);
                    intent.putExtra("tab", "0");
                    EditHeightFragment.this.a(intent);
                }
            }

        });
        request.enqueue();
    }

    @Override
    public void h() {
        super.h();
    }

    @Override
    public void onClick(View v) {
        // The NBSEventTraceEngine enter and exit calls bracket the handling. Only the save view's
        // id is acted on, and a null userInfo gets a toast instead of the checks.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        if (v.getId() == ToolResources.Id.tv_save_height_info) {
            if (userInfo != null) {
                checkAndSave();
            } else {
                ToastUtils.showToast("用户信息为空，请重新登录！");
            }
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
