/*
 * A themed dialog configured through its nested Builder. The constructor inflates a layout that
 * DialogUtils.getLayoutRes picks from the builder and passes the dialog to
 * DialogUtils.setupDialog. onClick sends the positive, negative and close views to the builder's
 * listeners before dismissing. When an input view is present, onShow focuses it and raises the
 * keyboard, a TextWatcher enables the positive button only for non-blank text and toggles the
 * counter, and dismiss hides the keyboard again.
 */
package com.obterel.yuerbao.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valsaro.android.yuerbaobase.R;
import com.makeramen.roundedimageview.RoundedImageView;

public class YBDialog extends Dialog implements DialogInterface.OnDismissListener, DialogInterface.OnShowListener,
        View.OnClickListener {

    protected ViewGroup rootView;
    protected RoundedImageView iconView;
    protected TextView titleView;
    protected TextView messageView;
    protected TextView positiveButton;
    protected TextView negativeButton;
    /**
     * Shared with the caller and read again at click, text-change and dismiss time, so later
     * builder changes still affect an existing dialog.
     */
    protected final Builder builder;
    protected FrameLayout contentContainer;
    protected EditText inputView;
    protected TextView counterView;

    protected Handler handler = new Handler();

    protected YBDialog(Builder builder) {
        super(builder.context, R.style.AppTheme_NoActionBar_Dialog);
        this.builder = builder;
        this.rootView = (ViewGroup) LayoutInflater.from(builder.context).inflate(DialogUtils.getLayoutRes(builder), null);
        DialogUtils.setupDialog(this);
        // Registers the dialog as its own show listener, so onShow can set up the input once the
        // window is visible.
        setOnShowListener(this);
    }


    @Override
    public void show() {
        // Dialog.show throws BadTokenException when the owning window's token is no longer valid.
        // The exception is swallowed, so the dialog is just not shown.
        try {
            super.show();
        } catch (WindowManager.BadTokenException e) {
            //ignore
        }
    }

    @Override
    public void dismiss() {
        // The keyboard is hidden before super.dismiss, while inputView still belongs to the
        // dialog's window.
        if (inputView != null) {
            InputMethodManager imm = (InputMethodManager) inputView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
            }
        }
        super.dismiss();
        // The builder's dismiss listener runs after the window is gone, on every dismiss call,
        // including those from the buttons.
        if (builder.dismissListener != null) {
            builder.dismissListener.onDismissed(this);
        }
    }

    /**
     * Final, so subclasses cannot skip the input setup that runs each time the dialog is shown.
     */
    @Override
    public final void onShow(DialogInterface dialog) {
        if (inputView != null) {
            // Focus and the keyboard request are posted, so they run after the current show
            // handling has returned.
            inputView.post(() -> {
                inputView.requestFocus();
                InputMethodManager imm = (InputMethodManager) inputView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(inputView, InputMethodManager.SHOW_FORCED);
                }
            });
            // A prefill made only of spaces counts as empty, so the positive button starts
            // disabled.
            boolean isPrefillValid = !TextUtils.isEmpty(inputView.getText().toString().trim());
            positiveButton.setEnabled(isPrefillValid);
            // Added on show rather than in the constructor; onDismiss removes it again.
            inputView.addTextChangedListener(textWatcher);
            // Moves the cursor behind any prefilled text.
            if (inputView.getText().length() > 0) {
                inputView.setSelection(inputView.getText().length());
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if (inputView != null) {
            inputView.removeTextChangedListener(textWatcher);
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Enabling follows the trimmed text, but the counter check below uses the raw length,
            // spaces included.
            positiveButton.setEnabled(editable.toString().trim().length() != 0);
            // The counter is only managed when both a counter text and a max length are set. With
            // maxLength 10, an 11th character shows it, and deleting back to 10 characters hides
            // it.
            if (!TextUtils.isEmpty(builder.counterText) && builder.maxLength != -1) {
                if (editable.length() > builder.maxLength) {
                    counterView.setVisibility(View.VISIBLE);
                } else {
                    counterView.setVisibility(View.INVISIBLE);
                }
            }
        }
    };

    /**
     * Dispatches by view id; views with other ids are ignored and do not dismiss the dialog.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.buttonDefaultPositive) {
            if (builder.inputCallback != null) {
                // The callback gets the trimmed text, while the length limit is checked on the
                // untrimmed text.
                String value = inputView.getText().toString().trim();
                // a max length of -1 means no limit
                if (builder.maxLength != -1 && inputView.getText().length() > builder.maxLength) {
                    // Returning here keeps the dialog open and skips the positive listener, so an
                    // over-long entry cannot be confirmed.
                    return;
                }
                builder.inputCallback.onInput(this, value);
            }
            // When both are set, the input callback runs before the positive listener, and dismiss
            // follows both.
            if (builder.positiveListener != null) {
                builder.positiveListener.onAction(this, YBDialogAction.POSITIVE);
            }
            dismiss();
        } else if (id == R.id.buttonDefaultNegative) {
            if (builder.negativeListener != null) {
                builder.negativeListener.onAction(this, YBDialogAction.NEGATIVE);
            }
            dismiss();
        } else if (id == R.id.close) {
            dismiss();
        }
    }

    /**
     * Collects the dialog settings. Setters return the builder for chaining, and some of them
     * refuse combinations, such as an input together with a custom view.
     */
    public static class Builder {
        protected final Context context;
        protected CharSequence title;
        protected CharSequence message;
        protected CharSequence positiveText;
        protected CharSequence negativeText;
        protected ActionListener positiveListener;
        protected ActionListener negativeListener;
        protected DismissListener dismissListener;
        protected boolean centerText = false;
        protected View customView;
        protected CharSequence inputPrefill;
        protected CharSequence inputHint;
        protected InputListener inputCallback;
        protected int minLength = -1;
        /**
         * maxLength defaults to -1, so the input is unlimited and no counter appears unless
         * setInputLength is called.
         */
        protected int maxLength = -1;
        protected CharSequence counterText;
        protected boolean ovalIcon;
        protected boolean cancelable = true;
        protected boolean canceledOnTouchOutside = true;
        protected int iconWidth;
        protected int iconHeight;
        /**
         * setPadding fills this with four values in the order start, top, end, bottom.
         */
        protected int[] padding;
        protected boolean fullWidth = false;
        protected String iconUrl;
        protected int iconRes;
        protected int titleColor;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setTitle(int titleRes) {
            // A resource id of 0 is ignored and leaves the current title; the other text and color
            // resource setters follow the same rule.
            if (titleRes != 0) {
                setTitle(context.getResources().getString(titleRes));
            }
            return this;
        }

        public Builder setTitleColor(int titleColor) {
            this.titleColor = titleColor;
            return this;
        }

        public Builder setTitleColorRes(int titleColorRes) {
            if (titleColorRes != 0) {
                setTitleColor(context.getResources().getColor(titleColorRes));
            }
            return this;
        }

        public Builder setIconRes(int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        public Builder setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
            return this;
        }

        public Builder setIconWidth(int iconWidth) {
            this.iconWidth = iconWidth;
            return this;
        }

        public Builder setIconHeight(int iconHeight) {
            this.iconHeight = iconHeight;
            return this;
        }

        public Builder setFullWidth() {
            this.fullWidth = true;
            return this;
        }

        public Builder setOvalIcon() {
            this.ovalIcon = true;
            return this;
        }

        public Builder setPadding(int start, int top, int end, int bottom) {
            this.padding = new int[4];
            padding[0] = start;
            padding[1] = top;
            padding[2] = end;
            padding[3] = bottom;
            return this;
        }

        public Builder setMessage(int messageRes) {
            if (messageRes != 0) {
                // Uses getText rather than getString, so styled text in the resource is kept.
                setMessage(context.getText(messageRes));
            }
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveText(int positiveRes) {
            if (positiveRes != 0) {
                setPositiveText(context.getText(positiveRes));
            }
            return this;
        }

        public Builder setPositiveText(CharSequence positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public Builder setNegativeText(int negativeRes) {
            return negativeRes != 0 ? setNegativeText(context.getText(negativeRes)) : this;
        }

        public Builder setNegativeText(CharSequence negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public Builder setPositiveListener(ActionListener listener) {
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeListener(ActionListener listener) {
            this.negativeListener = listener;
            return this;
        }

        public Builder setDismissListener(DismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        public Builder setCenterText() {
            this.centerText = true;
            return this;
        }

        /**
         * Refused once a custom view is set; the prefill and hint are only stored here.
         */
        public Builder setInput(CharSequence hint, CharSequence prefill, InputListener callback) {
            if (this.customView != null) {
                throw new IllegalStateException("You cannot set content() when you're using a custom view.");
            }

            this.inputCallback = callback;
            this.inputPrefill = prefill;
            this.inputHint = hint;
            return this;
        }

        /**
         * A max of -1 means no limit. counterText only decides whether the TextWatcher manages the
         * counter's visibility.
         */
        public Builder setInputLength(int min, int max, CharSequence counterText) {
            if (min < 0) {
                throw new IllegalArgumentException("Min length for input dialogs cannot be less than 0.");
            }
            this.minLength = min;
            this.maxLength = max;
            this.counterText = counterText;
            return this;
        }


        /**
         * Refused once a message is set. The view is first detached from any current parent, since
         * a view can have only one parent.
         */
        public Builder setCustomView(View view) {
            if (this.message != null) {
                throw new IllegalStateException("You cannot use customView() when you have content set.");
            }
            if (view.getParent() != null && view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            this.customView = view;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            // Sets both back-key cancel and outside-touch cancel; call setCanceledOnTouchOutside
            // afterwards to set the outside-touch behaviour on its own.
            this.cancelable = cancelable;
            this.canceledOnTouchOutside = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancelable) {
            this.canceledOnTouchOutside = cancelable;
            return this;
        }


        public YBDialog build() {
            return new YBDialog(this);
        }

        /**
         * Builds and shows in one call, and returns the dialog so the caller can dismiss it later.
         */
        public YBDialog show() {
            YBDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }

    /**
     * Receives POSITIVE or NEGATIVE from onClick, before the dialog dismisses itself.
     */
    public interface ActionListener {
        void onAction(YBDialog dialog, YBDialogAction action);
    }

    /**
     * Receives the trimmed input text, and only when the text is within maxLength.
     */
    public interface InputListener {
        void onInput(YBDialog dialog, CharSequence input);
    }

    /**
     * Called after each dismiss of the dialog.
     */
    public interface DismissListener {
        void onDismissed(YBDialog dialog);
    }
}
