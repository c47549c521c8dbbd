/*
 * Turns a YBDialog.Builder into a laid-out dialog. getLayoutRes picks which layout to inflate, and
 * setupDialog then reads the builder and fills the views found in dialog.rootView. setupDialog
 * stores those views back onto the dialog's fields, applies button, icon, input and custom-view
 * settings, and finally installs rootView as the content view. rootView must already be inflated
 * before setupDialog runs, because every lookup goes through it.
 */
package com.obterel.yuerbao.dialog;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.yuerbaobase.R;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.makeramen.roundedimageview.RoundedImageView;

public class DialogUtils {

    /**
     * Checks run in priority order: a custom view wins over an input callback, so a builder with
     * both gets the custom layout. Only when neither is set does centerText choose between the two
     * base layouts.
     */
    public static int getLayoutRes(YBDialog.Builder builder) {
        if (builder.customView != null) {
            return R.layout.yb_dialog_custom;
        }
        if (builder.inputCallback != null) {
            return R.layout.yb_dialog_input;
        }
        return builder.centerText ? R.layout.yb_dialog_base_style2 : R.layout.yb_dialog_base;
    }

    /**
     * titleView and iconView are dereferenced without a null check, so whichever layout rootView
     * holds needs the title and icon ids. The other views are optional and are null-checked.
     */
    public static void setupDialog(final YBDialog dialog) {
        final YBDialog.Builder builder = dialog.builder;
        dialog.setCancelable(builder.cancelable);
        dialog.setCanceledOnTouchOutside(builder.canceledOnTouchOutside);

        dialog.titleView = (TextView) dialog.rootView.findViewById(R.id.title);
        dialog.iconView = (RoundedImageView) dialog.rootView.findViewById(R.id.icon);
        // The size override applies only when both dimensions are non-zero. If either one is 0,
        // the layout's own size is kept.
        if (builder.iconWidth != 0 && builder.iconHeight != 0) {
            dialog.iconView.getLayoutParams().width = builder.iconWidth;
            dialog.iconView.getLayoutParams().height = builder.iconHeight;
        }
        // Values are passed in setPadding order: left, top, right, bottom. An array of any other
        // length is ignored.
        if (builder.padding != null && builder.padding.length == 4) {
            dialog.titleView.setPadding(builder.padding[0], builder.padding[1],
                    builder.padding[2], builder.padding[3]);
        }

        // Runs after the width/height override, so ovalIcon always ends with an 80dp oval
        // icon.
        if (builder.ovalIcon) {
            dialog.iconView.setOval(true);
            dialog.iconView.setBorderColor(Color.parseColor("#E6FFFFFF"));
            dialog.iconView.setBorderWidth(AndroidUtils.dp2px(3.0f) * 1.0f);
            dialog.iconView.getLayoutParams().width = AndroidUtils.dp2px(80.0f);
            dialog.iconView.getLayoutParams().height = AndroidUtils.dp2px(80.0f);
        }
        // An empty title leaves the title view at its layout visibility. A titleColor of 0 means
        // the layout's text color is kept.
        if (!TextUtils.isEmpty(builder.title)) {
            dialog.titleView.setText(builder.title);
            dialog.titleView.setVisibility(View.VISIBLE);
            if (builder.titleColor != 0) {
                dialog.titleView.setTextColor(builder.titleColor);
            }
        }
        // A non-zero iconRes is used as a drawable resource for the icon.
        if (builder.iconRes != 0) {
            dialog.iconView.setImageResource(builder.iconRes);
            dialog.iconView.setVisibility(View.VISIBLE);
        }
        // A non-empty iconUrl is loaded into the same icon view after iconRes is applied.
        if (!TextUtils.isEmpty(builder.iconUrl)) {
            dialog.iconView.setVisibility(View.VISIBLE);
            ImageLoader.with(dialog.getContext()).load(builder.iconUrl).dontAnimate().noPlaceholder()
                    .into(dialog.iconView);
        }
        // This check runs after both icon sources have been applied, so it sees their combined
        // effect. The title's grandparent must use FrameLayout.LayoutParams, or the cast fails.
        if (dialog.iconView.getVisibility() == View.VISIBLE && builder.centerText) {
            FrameLayout.LayoutParams marginLP =
                                    (FrameLayout.LayoutParams) ((View) dialog.titleView.getParent()
                                            .getParent()).getLayoutParams();
            marginLP.topMargin = AndroidUtils.dp2px(80.0f);
        }

        // Widths are still 0 before layout, so the margin is computed in a posted runnable. With
        // fullWidth, root 800, icon 60 and title 200 give 400-60-100=240, placing the icon just
        // left of a centered title. Otherwise (400-60)/3 gives 113 by integer division.
        if (!TextUtils.isEmpty(builder.title)
                && (builder.iconRes > 0 || !TextUtils.isEmpty(builder.iconUrl))) {
            //设置图标位置
            dialog.rootView.post(() -> {
                FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) dialog.iconView
                                                                                .getLayoutParams();
                // LEFT gravity makes leftMargin count from the container's left edge.
                flp.gravity = Gravity.LEFT;
                if (builder.fullWidth) {
                    flp.leftMargin =
                            dialog.rootView.getWidth() / 2 - dialog.iconView.getWidth() - dialog.titleView
                                                                                                .getWidth() / 2;
                } else {
                    flp.leftMargin =
                            (dialog.rootView.getWidth() / 2 - dialog.iconView.getWidth()) / 3;
                }
            });

        }
        dialog.messageView = (TextView) dialog.rootView.findViewById(R.id.content);

        // The message is applied only when the layout has a content view.
        if (dialog.messageView != null) {
            dialog.messageView.setText(builder.message);
        }

        // These stay null in layouts without an input field. setupInput relies on inputView to
        // decide whether to run.
        dialog.inputView = (EditText) dialog.rootView.findViewById(R.id.input);
        dialog.counterView = (TextView) dialog.rootView.findViewById(R.id.input_err);
        // Set up the Positive button
        dialog.positiveButton = (TextView) dialog.rootView
                                                  .findViewById(R.id.buttonDefaultPositive);
        // An empty label hides the button entirely. The dialog itself receives the click.
        if (dialog.positiveButton != null) {
            if (!TextUtils.isEmpty(builder.positiveText)) {
                dialog.positiveButton.setOnClickListener(dialog);
                dialog.positiveButton.setText(builder.positiveText);
                dialog.positiveButton.setVisibility(View.VISIBLE);
            } else {
                dialog.positiveButton.setVisibility(View.GONE);
            }
        }

        // Set up the Negative button
        dialog.negativeButton = (TextView) dialog.rootView
                                                  .findViewById(R.id.buttonDefaultNegative);
        if (dialog.negativeButton != null) {
            if (!TextUtils.isEmpty(builder.negativeText)) {
                dialog.negativeButton.setOnClickListener(dialog);
                dialog.negativeButton.setText(builder.negativeText);
                dialog.negativeButton.setVisibility(View.VISIBLE);
            } else {
                dialog.negativeButton.setVisibility(View.GONE);
            }
        }

        // The close control is optional and shares the dialog's click handler.
        View close = dialog.rootView.findViewById(R.id.close);
        if (close != null) {
            close.setOnClickListener(dialog);
        }
        // Called after the positive button has been looked up, because setupInput restyles that
        // button.
        setupInput(dialog);
        if (builder.customView != null) {
            dialog.contentContainer = (FrameLayout) dialog.rootView
                                                          .findViewById(R.id.customViewFrame);
            View customView = builder.customView;
            // A view can have only one parent, and addView throws if it already has one. Detaching
            // first lets the same custom view be reused by a later dialog.
            if (customView.getParent() != null) {
                ((ViewGroup) (customView.getParent())).removeView(customView);
            }
            dialog.contentContainer.addView(customView,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        dialog.setContentView(dialog.rootView);
        // The window width is 80% of the screen's pixel width; for example, 1080 px gives 864.
        dialog.getWindow().getAttributes().width = (int) (getScreenWidth(
                dialog.getContext()) * 0.8f);
    }

    /**
     * This runs only for layouts with an input field. counterView is then used without a check, so
     * the input layout needs input_err alongside input.
     */
    private static void setupInput(YBDialog dialog) {
        if (dialog.inputView != null) {
            YBDialog.Builder builder = dialog.builder;
            dialog.inputView.setLines(1);
            dialog.inputView.setMaxLines(1);
            dialog.inputView.setHint(builder.inputHint);
            dialog.inputView.setText(builder.inputPrefill);
            dialog.counterView.setText(builder.counterText);
            if (dialog.positiveButton != null) {
                dialog.positiveButton.setBackgroundResource(R.drawable.yb_dialog_input_bg);
            }
        }
    }

    /**
     * Uses the current display metrics, so the value follows the present orientation.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
