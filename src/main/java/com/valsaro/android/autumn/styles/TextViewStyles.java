/*
 * Styles TextViews from JSON: applyTextStyle sets size, color, alignment, line limit and
 * strikethrough from a style object, and applyText fills in either plain text or a run of styled
 * spans. For spans, each child's class is appended to the TextView's own css class chain and
 * resolved with StyleSheetApplier.selectStyle against the full stylesheet, so a span's style is
 * chosen by the same weighting as a view's.
 */
package com.valsaro.android.autumn.styles;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

public class TextViewStyles {

    public static void applyTextStyle(TextView textView, JsonObject style) {
        if (style != null && style.size() != 0) {
            // The font size defaults to 12 whenever the style is non-empty, so a style without
            // font-size still resets the size; setTextSize reads this number as scaled pixels.
            int fontSize = 12;
            if (style.has("font-size")) {
                fontSize = style.get("font-size").getAsInt();
            }
            String textColor = null;
            if (style.has("color")) {
                textColor = style.get("color").getAsString();
            }
            String textAlign = null;
            if (style.has("text-align")) {
                textAlign = style.get("text-align").getAsString();
            }
            if (style.has("line-number")) {
                // A line limit always comes with end ellipsizing, so text that runs past the last
                // allowed line ends in an ellipsis.
                textView.setMaxLines(style.get("line-number").getAsInt());
                textView.setEllipsize(TextUtils.TruncateAt.END);
            }
            if (style.has("strikethrough")) {
                // Only the key's presence is checked, not its value, and this method only ever
                // adds the flag.
                textView.setPaintFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }

            textView.setTextSize(fontSize);
            applyTextAlignment(textView, textAlign);

            if (!TextUtils.isEmpty(textColor)) {
                try {
                    // A color that does not parse is printed and skipped, leaving the previous
                    // text color in place.
                    textView.setTextColor(Color.parseColor(textColor));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void applyTextAlignment(TextView view, String alignment) {
        if (TextUtils.isEmpty(alignment)) {
            return;
        }
        // Text alignment needs API 17, so older devices ignore text-align; values other than the
        // four listed are ignored as well.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return;
        } else {
            if ("left".equals(alignment)) {
                // left and right map to text start and end, so they swap sides under right-to-left
                // text direction.
                view.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            } else if ("right".equals(alignment)) {
                view.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
            } else if ("center".equals(alignment)) {
                view.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            } else if ("inherit".equals(alignment)) {
                view.setTextAlignment(View.TEXT_ALIGNMENT_INHERIT);
            }
        }
    }

    public static void applyText(TextView textView, JsonObject data, JsonObject jsonObject) {
        // A children key takes precedence over the data string; without it, the data key is read
        // directly.
        if (data.has("children")) {
            applySpannedChildren(textView, data, jsonObject);
        } else {
            String text = data.get("data").getAsString();
            textView.setText(text);
        }
    }

    private static void applySpannedChildren(TextView textView, JsonObject data, JsonObject jsonObject) {
        JsonArray children = data.getAsJsonArray("children");
        // An empty children array returns without calling setText, so the previous text stays.
        if (children == null || children.size() == 0) {
            return;
        }
        JsonObject child;
        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder();
        for (int i = 0; i < children.size(); i++) {
            child = (JsonObject) children.get(i);
            String text = child.get("data").getAsString();
            String css_class = child.get("class").getAsString();
            SpannableString spannableString = new SpannableString(text);

            // Children with an empty class are appended unstyled; each child must still carry both
            // data and class keys.
            if (TextUtils.isEmpty(css_class)) {
                spannableBuilder.append(spannableString);
            } else {
                // find css
                List<String> cssClasses1 = StyleSheetApplier.collectCssClasses(textView);
                cssClasses1.add(css_class);
                JsonObject style = StyleSheetApplier.selectStyle(cssClasses1, jsonObject);

                if (style != null && style.has("font-size")) {
                    int fontSize = style.get("font-size").getAsInt();
                    // The second argument makes the size a dp value, unlike setTextSize in
                    // applyTextStyle, which uses scaled pixels.
                    AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(fontSize, true);
                    // Exclusive-exclusive spans cover exactly this child's text and do not grow
                    // when text is inserted at their edges.
                    spannableString.setSpan(absoluteSizeSpan, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (style != null && style.has("color")) {
                    String color = style.get("color").getAsString();
                    try {
                        ForegroundColorSpan foregroundColorSpan =  new ForegroundColorSpan(Color.parseColor(color));
                        spannableString.setSpan(foregroundColorSpan, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
                spannableBuilder.append(spannableString);
            }

        }
        // The text is replaced in a single call after all children have been joined.
        textView.setText(spannableBuilder);
    }
}
