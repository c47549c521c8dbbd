/*
 * Shows a dialog anchored to the bottom of the screen, with a NumberPicker that runs either over a
 * list of strings or over an integer range, configured through Builder. Confirming passes the
 * picked item or number to the listener; the cancel and confirm views both dismiss the dialog.
 */
package com.obterel.yuerbao.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.yuerbaobase.R;

import java.util.ArrayList;

public class SingleSelectDialog implements View.OnClickListener {
    private Builder builder;
    private Dialog dialog;
    private NumberPicker numberPicker;

    private SingleSelectDialog(Builder builder) {
        this.builder = builder;
        dialog = new Dialog(builder.context, com.valsaro.android.share.R.style.dialog_dim);
        View rootView = createView(builder);
        // For a screen 1080 pixels wide, the height becomes 1080 * 520 / 750 = 748 with integer
        // division.
        int width = AndroidUtils.getScreenWidth(builder.context);
        // the content is 520/750 as tall as it is wide
        int height = width * 520 / 750;
        dialog.setContentView(rootView, new RelativeLayout.LayoutParams(width, height));
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(com.valsaro.android.share.R.style.WindowDialogAnimation);
    }

    public void show() {
        // Calling show again while the dialog is visible does nothing.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Fills in the texts, connects cancel and confirm to onClick, and sets the picker range.
     * Integer.MIN_VALUE in defaultValue means no initial value is set on the picker.
     */
    private View createView(Builder builder) {
        View layout = LayoutInflater.from(builder.context).inflate(R.layout.layout_singel_select_dialog, null);
        TextView cancel = (TextView) layout.findViewById(R.id.tv_cancel);
        // An empty cancel or confirm text keeps whatever text the layout already has.
        if (!TextUtils.isEmpty(builder.cancelText)) {
            cancel.setText(builder.cancelText);
        }
        cancel.setOnClickListener(this);

        TextView title = (TextView) layout.findViewById(R.id.tv_title);
        title.setText(builder.title);

        TextView done = (TextView) layout.findViewById(R.id.tv_doen);
        if (!TextUtils.isEmpty(builder.confirmText)) {
            done.setText(builder.confirmText);
        }
        done.setOnClickListener(this);
        numberPicker = (NumberPicker) layout.findViewById(R.id.number_picker);
        int minValue, maxValue, defaultValue;
        if (!CollectionUtils.isEmpty(builder.items)) {
            // The preselected item is found by equality. An item that is not in the list leaves
            // the picker at its own starting value.
            defaultValue = builder.items.indexOf(builder.selectedItem);
            if (defaultValue == -1) {
                defaultValue = Integer.MIN_VALUE;
            }
            minValue = 0;
            maxValue = builder.items.size() - 1;
            // In list mode the picker runs over the indexes 0 to size - 1 and shows the strings in
            // their place; three items give the range 0 to 2.
            String[] values = new String[builder.items.size()];
            numberPicker.setDisplayedValues(builder.items.toArray(values));
        } else {
            // Range mode needs minValue below maxValue. Both default to Integer.MIN_VALUE, so
            // building without items or a range throws here, from inside the constructor.
            if (builder.minValue >= builder.maxValue) {
                throw new IllegalArgumentException("you must set the items or (minValue , maxValue) and the minValue should smaller then  maxValue ");
            }
            // builder.value keeps its Integer.MIN_VALUE default unless setValue was called, and in
            // that case no initial value is applied.
            defaultValue = builder.value;
            minValue = builder.minValue;
            maxValue = builder.maxValue;
        }
        numberPicker.setMinValue(minValue);
        numberPicker.setMaxValue(maxValue);
        if (defaultValue != Integer.MIN_VALUE) {
            numberPicker.setValue(defaultValue);
        }
        return layout;
    }

    /**
     * Only the confirm view reports a choice, and only when a listener is set. Every click then
     * dismisses the dialog, so cancel just closes it.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_doen && builder.listener != null) {
            int index = numberPicker.getValue();
            String item = null;
            // In list mode the listener gets the item text with index Integer.MIN_VALUE. In range
            // mode it gets a null item and the picked number: for a range of 1 to 12 with 5
            // picked, it gets (null, 5).
            if (!CollectionUtils.isEmpty(builder.items)) {
                item = builder.items.get(index);
                index = Integer.MIN_VALUE;
            }
            builder.listener.onItemSelected(item, index);
        }
        dialog.dismiss();
    }

    /**
     * Receives either an item with index Integer.MIN_VALUE or a null item with the picked number.
     */
    public interface OnItemSelectListener {
        void onItemSelected(String item, int index);
    }

    public static class Builder {
        private Context context;
        /**
         * Integer.MIN_VALUE marks minValue, maxValue and value as unset.
         */
        private int minValue = Integer.MIN_VALUE;
        private int maxValue = Integer.MIN_VALUE;
        private int value = Integer.MIN_VALUE;
        private String title;
        private String selectedItem;
        private String cancelText;
        private String confirmText;
        private ArrayList<String> items;
        private OnItemSelectListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public Builder setConfirmText(String confirmText) {
            this.confirmText = confirmText;
            return this;
        }


        public Builder setMinValue(int minValue) {
            this.minValue = minValue;
            return this;
        }

        public Builder setMaxValue(int maxValue) {
            this.maxValue = maxValue;
            return this;
        }

        public Builder setValue(int value) {
            this.value = value;
            return this;
        }

        public Builder setListener(OnItemSelectListener listener) {
            this.listener = listener;
            return this;
        }

        public SingleSelectDialog build() {
            return new SingleSelectDialog(this);

        }
    }
}
