/*
 * Shows keyword strings as labels in a LabelLayout whose maxColumns field is set to 3, with each
 * label inflated from the hot-word item layout.
 */
package com.obterel.yuerbao.tool.tool.search.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.obterel.yuerbao.tool.ToolResources;
import com.obterel.yuerbao.widget.LabelLayout;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class SearchKeywordLabelLayout extends LabelLayout<String> {
    public static ChangeQuickRedirect quickRedirect;

    public SearchKeywordLabelLayout(Context context) {
        this(context, null);
    }

    public SearchKeywordLabelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.maxColumns = 3;
    }

    @Override
    public View inflateItemView(String data) {
        if (quickRedirect != null && PatchProxy.isSupport(new Object[]{data}, this, quickRedirect, false, 4274)) {
            return (View) PatchProxy.accessDispatch(new Object[]{data}, this, quickRedirect, false, 4274);
        }
        // A fresh view is inflated without a parent for each string; the cast assumes that
        // layout's root is a TextView, and the string is shown as given.
        TextView itemView = (TextView) inflate(getContext(), ToolResources.Layout.tool_search_item_hot_word, null);
        itemView.setText(data);
        return itemView;
    }
}
