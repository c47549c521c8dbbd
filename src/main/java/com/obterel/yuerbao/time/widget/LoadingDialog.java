/*
 * Modal progress dialog with an optional line of text. The message given to the constructor is
 * applied when onCreate inflates the layout, and setMessage changes it later. The dialog can't be
 * closed by the user, so the caller must dismiss it.
 */
package com.obterel.yuerbao.time.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obterel.yuerbao.tool.R;

public class LoadingDialog extends Dialog {

    private TextView loadingText;
    private String message = null;

    public LoadingDialog(Context context, int theme, String message) {
        super(context, theme);
        this.message = message;
    }

    public LoadingDialog(Context context, String message) {
        // Uses the base library's no-action-bar dialog style when no theme is given.
        this(context, com.valsaro.android.base.R.style.AppTheme_NoActionBar_Dialog, message);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_pic_download_progress_dialog);

        // The id comes from the base library's R, so the inflated layout must contain a view with
        // that id.
        loadingText = (TextView) findViewById(com.valsaro.android.base.R.id.text_loading);
        // A null or empty message hides the text line entirely instead of leaving an empty gap.
        if (TextUtils.isEmpty(message)) {
            loadingText.setVisibility(View.GONE);
        } else {
            loadingText.setVisibility(View.VISIBLE);
            loadingText.setText(message);
        }
        // 默认点到外面不消失
        setCanceledOnTouchOutside(false);
        // Also ignores the back key, so the dialog closes only through dismiss().
        setCancelable(false);
    }

    public void setMessage(String message) {
        this.message = message;
        // Before onCreate, loadingText is null, so only the field is stored and onCreate shows it
        // later. An empty message does not hide text that is already shown.
        if (loadingText != null && !TextUtils.isEmpty(message)) {
            loadingText.setText(this.message);
            loadingText.setVisibility(View.VISIBLE);
        }
    }
}
