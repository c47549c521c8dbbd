/*
 * Left-aligned flow layout of keyword labels: createItemView inflates the hot-word TextView layout
 * for each string and shows that string as its text.
 */
package com.obterel.yuerbao.tool.search.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.obterel.yuerbao.tool.R;
import com.obterel.yuerbao.widget.FlowLayout;

public class SearchKeywordLabelLayout extends FlowLayout<String> {

    public SearchKeywordLabelLayout(Context context) {
        this(context, null);
    }

    public SearchKeywordLabelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        gravity = Gravity.LEFT;
    }

    @Override
    public View createItemView(String model) {
        // A new view is inflated for each string; no views are reused between items.
        TextView textView = (TextView) inflate(getContext(), R.layout.tool_search_item_hot_word, null);
        textView.setText(model);
        return textView;
    }
}
