/*
 * Shows a full-screen guide overlay as a dialog fragment. newInstance sets a no-title style and
 * theme, and the view-building override sizes the dialog window to the screen, dims what lies
 * behind it, pins it to the top and lets a touch outside cancel it. The guide layout is then
 * inflated, and a tap anywhere on it calls a() on this dialog.
 */
package com.obterel.yuerbao.tool.time.home.widget;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.obterel.yuerbao.tool.ToolResources;
import com.valsaro.android.fragment.BaseDialogFragment;
import com.valsaro.android.utils.DensityUtils;

public class ToolHomeGuideDialog extends BaseDialogFragment {

	public static ToolHomeGuideDialog newInstance() {
		ToolHomeGuideDialog dialog = new ToolHomeGuideDialog();
		dialog.a(STYLE_NO_TITLE, ToolResources.Style.AppTheme_NoActionBar_Dialog);
		return dialog;
	}

	@Override
	public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		c().requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The window params are edited in place and only take effect once passed back through
		// setAttributes below.
		WindowManager.LayoutParams layoutParams = c().getWindow().getAttributes();
		layoutParams.width = DensityUtils.getScreenWidth(k());
		layoutParams.height = DensityUtils.getScreenHeight(k());
		// Dims the content behind to half strength; the dim amount only applies with
		// FLAG_DIM_BEHIND set.
		layoutParams.dimAmount = 0.5f;
		layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		// With width and height equal to the screen size, TOP gravity anchors the window at the
		// top edge.
		layoutParams.gravity = Gravity.TOP;
		c().getWindow().setAttributes(layoutParams);
		c().setCanceledOnTouchOutside(true);

		View view = inflater.inflate(ToolResources.Layout.tool_dialog_guide, container, false);
		// The listener is on the inflated root, so a tap anywhere on the guide triggers it.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ToolHomeGuideDialog.this.a();
			}
		});
		return view;
	}
}
