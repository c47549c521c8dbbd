/*
 * Shows a confirmation dialog whose close and cancel buttons only call a(), while its confirm
 * button first starts BabyProfileActivity for the currently selected baby and then calls a(). The
 * layout is inflated in a(LayoutInflater, ViewGroup, Bundle), all three buttons share the one
 * onClick handler, and w() later sizes and dims the window.
 */
package com.obterel.yuerbao.tool.tool.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.obterel.yuerbao.babymanager.BabyManager;
import com.obterel.yuerbao.tool.ToolResources;
import com.obterel.yuerbao.tool.time.baby.BabyProfileActivity;
import com.valsaro.android.fragment.BaseDialogFragment;
import com.valsaro.android.nuwa.Hack;
import com.valsaro.android.utils.DensityUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * 切换提示框，确认后打开宝宝资料页
 */
public class SwitchToTimeDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Builds the dialog with the no-action-bar dialog theme already set, so callers should use
     * this factory rather than the bare constructor.
     */
    public static SwitchToTimeDialog newInstance() {
        SwitchToTimeDialog fragment = new SwitchToTimeDialog();
        // 1: 无标题样式
        fragment.a(1, ToolResources.Style.AppTheme_NoActionBar_Dialog);
        return fragment;
    }

    public SwitchToTimeDialog() {
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    @Override
    public View a(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        c().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflated with attachToRoot false because the view is returned to the caller, which
        // attaches it.
        View root = layoutInflater.inflate(ToolResources.Layout.tool_dialog_switch_to_time, viewGroup, false);
        View close = root.findViewById(ToolResources.Id.iv_close);
        close.setOnClickListener(this);
        View btnSure = root.findViewById(ToolResources.Id.btn_sure);
        btnSure.setOnClickListener(this);
        View btnCancel = root.findViewById(ToolResources.Id.btn_cancel);
        btnCancel.setOnClickListener(this);
        return root;
    }

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        int id = view.getId();
        // Close and cancel take the same path; a click on any other view id does nothing between
        // the tracing calls.
        if (id == ToolResources.Id.iv_close || id == ToolResources.Id.btn_cancel) {
            a();
        } else if (id == ToolResources.Id.btn_sure) {
            Intent intent = new Intent(l(), BabyProfileActivity.class);
            // A current baby must exist here, because its babyId is read without a null check and
            // sent as the "baby_id" extra.
            intent.putExtra("baby_id", BabyManager.getInstance().getCurrentBaby().babyId);
            a(intent);
            a();
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public void w() {
        super.w();
        WindowManager.LayoutParams windowParams = c().getWindow()
                .getAttributes();
        // Leaves a 45 dp margin on each side, so on a 1080 px wide screen at density 3 the width
        // is 1080 - 2 * 135 = 810 px, with the height wrapping the content.
        windowParams.width = DensityUtils.getScreenWidth(k()) - 2 * DensityUtils.dip2px(45.0f);
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.dimAmount = 0.5f;
        windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        c().getWindow().setAttributes(windowParams);
        c().setCanceledOnTouchOutside(true);
    }
}
