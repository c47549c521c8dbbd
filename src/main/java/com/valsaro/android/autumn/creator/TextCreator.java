/*
 * Creates a bare TextView for an element and styles it on update. There, the p or span tag stored
 * by bindTags picks block or inline defaults, and then the general view style and the text style
 * from the element are applied.
 */
package com.valsaro.android.autumn.creator;

import com.valsaro.android.base.R;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valsaro.android.autumn.styles.TextViewStyles;
import com.valsaro.android.autumn.styles.ViewStyler;
import com.valsaro.android.autumn.viewholder.AutumnViewBinder;

/**
 * autumn-text
 */

/**
 * TextCreator creates a TextView.
 * A text is a mutable View so that it can be easily updated.
 */
public class TextCreator extends BaseViewCreator {
    @Override
    public void update(View v, JsonObject item, JsonObject style) {
        updateTextView((TextView) v, item, style);
    }

    @Override
    public View create(ViewGroup parent, JsonObject item, AutumnViewBinder viewBinder) {
        return createTextView(parent, item, viewBinder);
    }

    public void updateTextView(TextView textView, JsonObject item, JsonObject styleStringMap) {
        // p<->block, span<->inline
        String tag = (String) textView.getTag(R.id.autumn_tag);
        // Set layout params for inline and block tags
        if ("p".equals(tag)) {
            // Block level tag
            textView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else if ("span".equals(tag)) {
            // Inline level tag
            textView.setMaxLines(1);
            // A span is kept to a single line that ends in an ellipsis when the text overflows.
            textView.setEllipsize(TextUtils.TruncateAt.END);
        }

        ViewStyler.applyStyle(textView, item);
        TextViewStyles.applyTextStyle(textView, item);
    }

    public TextView createTextView(ViewGroup parent, JsonObject item, AutumnViewBinder viewBinder) {
        String key = item.get("key").getAsString();

        TextView view = new TextView(parent.getContext());
        bindTags(view, item);

        viewBinder.putView(key, view);
        return view;
    }

}
