/*
 * Shows a dialog with an optional message under it. The message is stored at construction and
 * applied only when onCreate inflates the layout, so the text view is null until then.
 */
package com.valsaro.android.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.valsaro.android.base.R;

/**
 * 数据加载的状态显示dialog
 * 
 */
public class LoadingDialog extends Dialog {
	private TextView loadingText;
	private String message = null;

	public LoadingDialog(Context context, int theme, String msg) {
		super(context, theme);
		message = msg;
	}

	public LoadingDialog(Context context, String msg) {
		this(context, R.style.AppTheme_NoActionBar_Dialog, msg);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_dialog_loading);
		loadingText = (TextView) findViewById(R.id.text_loading);
		// A null or empty message hides the text view entirely rather than showing a blank line.
		if (TextUtils.isEmpty(message)) {
			loadingText.setVisibility(View.GONE);
		} else {
			loadingText.setVisibility(View.VISIBLE);
			loadingText.setText(message);
		}
	}
}
