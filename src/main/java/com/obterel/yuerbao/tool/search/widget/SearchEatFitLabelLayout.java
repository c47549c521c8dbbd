/*
 * Flow layout of ingredient suitability labels. Each Fit model becomes an inflated TextView that
 * shows its name, with a left icon chosen by its fit value, and the labels are laid out
 * left-aligned.
 */
package com.obterel.yuerbao.tool.search.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.obterel.yuerbao.tool.R;
import com.obterel.yuerbao.tool.search.model.SearchItemIngredient;
import com.obterel.yuerbao.widget.FlowLayout;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.ScreenUtils;

public class SearchEatFitLabelLayout extends FlowLayout<SearchItemIngredient.Fit> {

    public SearchEatFitLabelLayout(Context context) {
        this(context, null);
    }

    public SearchEatFitLabelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set in the constructor, so every label in this layout gets an 18dp marginRight and a 6dp
        // marginTop.
        marginRight = ScreenUtils.dpToPx(18);
        marginTop = AndroidUtils.dp2px(6.0F);
        gravity = Gravity.LEFT;
    }

    @Override
    public View createItemView(SearchItemIngredient.Fit model) {
        TextView textView = (TextView) inflate(getContext(),
                R.layout.tool_search_ingredient_eat_fit_label, null);
        textView.setText(model.name);
        // A fit of -1 maps to the jinzhi icon, 0 to jinggao, and 1 or more to yunxu. Any other
        // value, such as -2, leaves pic at 0, which setCompoundDrawablesWithIntrinsicBounds treats
        // as no icon.
        int pic = 0;
        if (model.fit == -1)
            pic = R.drawable.shequ_ic_search_jinzhi;
        else if (model.fit == 0)
            pic = R.drawable.shequ_ic_search_jinggao;
        else if (model.fit >= 1)
            pic = R.drawable.shequ_ic_search_yunxu;

        textView.setCompoundDrawablesWithIntrinsicBounds(pic, 0, 0, 0);
        return textView;
    }

}
