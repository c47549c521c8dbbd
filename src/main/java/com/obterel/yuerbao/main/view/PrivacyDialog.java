/*
 * Shows a modal consent dialog on first launch with two tappable agreement links, and records
 * acceptance in shared preferences so it is not shown again. A caller checks shouldShow, then
 * builds the dialog with a ConfirmListener. Confirm stores the accepted version, dismisses the
 * dialog and calls that listener. The back button first swaps the body for a warning prompt. From
 * the prompt, cancel restores the main content, and back ends the process. The dialog can't be
 * dismissed any other way.
 */
package com.obterel.yuerbao.main.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.obterel.yuerbao.hybrid.WebActivity;
import com.obterel.yuerbao.main.R;
import com.obterel.yuerbao.utils.SharedPrefsHelper;

public class PrivacyDialog extends Dialog implements View.OnClickListener {

    private ConfirmListener callback;

    private View contentLayout, promptLayout;
    private View titleBar;
    private TextView titleView;
    private boolean backPressed;

    public interface ConfirmListener {
        void onConfirm();
    }

    /**
     * Compares a fixed current version of 1 with the stored version, which defaults to 0. On a
     * fresh install 1 > 0, so the dialog shows. After confirm stores 1, 1 > 1 is false. A null
     * context always returns false.
     */
    public static boolean shouldShow(Context context) {
        if (context != null) {
            int currentCode = 1;
            int showPrivacyDialogCode = SharedPrefsHelper.getInt(context, "sp_show_privacy_dialog",
                    "key_of_privacy_version", 0);
            return currentCode > showPrivacyDialogCode;
        }
        return false;
    }

    public PrivacyDialog(Context context, ConfirmListener listener) {
        super(context, R.style.dialog_dim);
        this.callback = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_privacy_dialog);
        // Back key and outside taps can't close the dialog, so the buttons are the only way out.
        setCancelable(false);
        setupWindow();
        initViews();
    }

    private void setupWindow() {
        Window mWindow = getWindow();
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        // A transparent window background lets the layout's own shape show, and WRAP_CONTENT with
        // CENTER sizes the window to that layout.
        mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        lp.gravity = Gravity.CENTER;
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mWindow.setAttributes(lp);
    }

    private void initViews() {
        contentLayout = findViewById(R.id.ll_content);
        promptLayout = findViewById(R.id.ll_prompt);
        titleBar = findViewById(R.id.rl_title);
        titleView = (TextView) findViewById(R.id.tv_title);

        findViewById(R.id.tv_confirm).setOnClickListener(this);
        findViewById(R.id.tv_back).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);

        TextView descriptionView = (TextView) findViewById(R.id.tv_content);
        // A transparent highlight stops a colored box from flashing over a link while it is
        // pressed.
        descriptionView.setHighlightColor(this.getContext().getResources().getColor(android.R.color.transparent));
        SpannableString spannableString = new SpannableString("欢迎您使用育儿宝！请您充分阅读并理解育儿宝《用户协议》和《隐私权政策》：");
        // Both links open WebActivity with a url, a title and hide_share=true, and differ only in
        // the url and title.
        applyLinkSpan(spannableString, "《用户协议》", new View.OnClickListener() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(getContext(), WebActivity.class);
                intent.putExtra("url", "https://agreements.example/hms2_page_n/app/user_agreements.html?page_id=32436");
                intent.putExtra("title", "育儿宝用户协议");
                intent.putExtra("hide_share", true);
                getContext().startActivity(intent);
            }
        });
        applyLinkSpan(spannableString, "《隐私权政策》", new View.OnClickListener() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(getContext(), WebActivity.class);
                intent.putExtra("url", "https://agreements.example/hms2_page_n/app/privacy_agreement.html?page_id=32439");
                intent.putExtra("title", "隐私权政策");
                intent.putExtra("hide_share", true);
                getContext().startActivity(intent);
            }
        });
        descriptionView.setText(spannableString);
        // Without LinkMovementMethod the TextView never sends touches to the ClickableSpans, so
        // the links would not respond.
        descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.tv_confirm) {
            dismiss();
            // Stores 1, the same value shouldShow treats as current, so later checks return false.
            // The callback runs after dismiss.
            SharedPrefsHelper.putInt(getContext(), "sp_show_privacy_dialog",
                    "key_of_privacy_version", 1);
            if (callback != null)
                callback.onConfirm();
        } else if (vid == R.id.tv_back) {
            // First back tap only switches to the prompt. backPressed is never reset, so any later
            // back tap, even after cancel, exits the process.
            if (backPressed) {
                System.exit(0);
            } else {
                setPromptMode(true);
                backPressed = true;
            }
        } else if (vid == R.id.tv_cancel) {
            setPromptMode(false);
        }
    }

    /**
     * Styles only the first occurrence of keyword. Example: "《用户协议》" is found at index 21 with
     * length 6, so both spans cover 21 to 27. If keyword is absent, indexOf gives -1, setSpan
     * throws, and the exception is printed and the text left unstyled.
     */
    private void applyLinkSpan(SpannableString ss, String keyword, View.OnClickListener listener) {
        if (!TextUtils.isEmpty(keyword)) {
            String text = ss.toString();
            try {
                int start = text.indexOf(keyword);
                int end = start + keyword.length();
                ss.setSpan(new ForegroundColorSpan(Color.parseColor("#4FACFC")),
                        start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ListenerClickableSpan clickableSpan = new ListenerClickableSpan(getContext(), listener);
                ss.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Swaps between the main content and the prompt, and changes the title text and header
     * background to match.
     */
    private void setPromptMode(boolean isPromptMode) {
        if (isPromptMode) {
            contentLayout.setVisibility(View.GONE);
            promptLayout.setVisibility(View.VISIBLE);
            titleView.setText("温馨提示");
            titleBar.setBackgroundResource(R.drawable.shequ_img_privacy_popup_prompt);
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            promptLayout.setVisibility(View.GONE);
            titleView.setText("个人信息保护指引");
            titleBar.setBackgroundResource(R.drawable.shequ_img_privacy_popup);
        }
    }
}
