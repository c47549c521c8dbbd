/*
 * Asks the user to set their relation to the current baby; it is the first guide step. The message
 * is built from a string resource and the baby's name. Its go button closes the dialog and opens
 * the relation chooser for that baby, while the close button only closes it.
 */
package com.obterel.yuerbao.time.guide.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.obterel.yuerbao.babymanager.BabyManager;
import com.obterel.yuerbao.time.baby.BabyRelationChooseActivity;
import com.obterel.yuerbao.tool.ToolResources.IdRes;
import com.obterel.yuerbao.tool.ToolResources.LayoutRes;
import com.obterel.yuerbao.tool.ToolResources.StyleRes;
import com.obterel.yuerbao.tool.ToolResources.StringRes;
import com.valsaro.android.utils.AndroidUtils;

public class TimeChooseRelationDialog extends UserGuideDialogFragment {

    public TimeChooseRelationDialog() {
        setStyle(1, StyleRes.AppTheme_NoActionBar_Dialog);
    }

    /**
     * Wraps the window around its content and dims the screen behind it to 0.8.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams windowParams = window.getAttributes();
            windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            windowParams.dimAmount = 0.8f;
            windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(windowParams);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The window has no title, and an outside tap does not close it, so the prompt cannot be
        // skipped that way.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        // Inflated without a parent, so the root's layout params in the XML are not applied;
        // onStart sizes the window instead.
        View v = inflater.inflate(LayoutRes.time_chose_relation_hint_dialog, null);
        String hint;
        TextView msgTv = (TextView) v.findViewById(IdRes.tv_time_chose_relation_msg);
        String name = BabyManager.getInstance().getCurrentBaby().name;
        // An empty or null name falls back to the literal 宝宝 in the formatted message.
        String nick = TextUtils.isEmpty(name) ? "宝宝" : name;
        hint = getString(StringRes.time_home_dialog_choose_relastion, nick);
        msgTv.setText(hint);
        v.findViewById(IdRes.iv_time_chose_relation_hint_goto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first lets the guide chain move on; the activity check keeps it from
                // starting an activity on a destroyed host.
                dismiss();
                if (!AndroidUtils.isActivityDestroyed(getActivity())) {
                    Intent relationupdate = new Intent(getActivity(), BabyRelationChooseActivity.class);
                    relationupdate.putExtra("source_page", 1);
                    relationupdate.putExtra("baby_id", BabyManager.getInstance().getCurrentBaby().babyId);
                    startActivity(relationupdate);
                }
            }
        });
        v.findViewById(IdRes.iv_time_chose_relation_hint_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return v;
    }
}
