/*
 * Lays out fit labels through LabelLayout, with spacing and column settings fixed in the
 * constructor, and builds each label as a TextView whose right icon is picked from the label's
 * type.
 */
package com.obterel.yuerbao.tool.tool.search.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.obterel.yuerbao.tool.ToolResources;
import com.obterel.yuerbao.tool.tool.search.model.FitLabelModel;
import com.obterel.yuerbao.widget.LabelLayout;
import com.valsaro.android.utils.DensityUtils;
import com.valsaro.android.utils.UiUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class SearchEatFitLabelLayout extends LabelLayout<FitLabelModel.FitLabel> {
    public static ChangeQuickRedirect quickRedirect;

    public SearchEatFitLabelLayout(Context context) {
        this(context, null);
    }

    public SearchEatFitLabelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Horizontal spacing comes from DensityUtils with an int dp, and vertical spacing from
        // UiUtils with a float dp; both set inherited fields.
        this.horizontalSpacing = DensityUtils.dp2px(18);
        this.verticalSpacing = UiUtils.dp2px(6.0f);
        this.maxColumns = 3;
    }

    @Override
    public View inflateItemView(FitLabelModel.FitLabel data) {
        if (quickRedirect != null && PatchProxy.isSupport(new Object[]{data}, this, quickRedirect, false, 4273)) {
            return (View) PatchProxy.accessDispatch(new Object[]{data}, this, quickRedirect, false, 4273);
        }
        TextView itemView = (TextView) inflate(getContext(), ToolResources.Layout.tool_search_ingredient_eat_fit_label, null);
        itemView.setText(data.text);
        int drawableId = 0;
        // Type -1 maps to shequ_ic_search_jinzhi, 0 to shequ_ic_search_jinggao, and 1 or more to
        // shequ_ic_search_yunxu; any other negative type leaves 0, and a 0 id draws no right icon.
        if (data.type == -1) {
            drawableId = ToolResources.Drawable2.shequ_ic_search_jinzhi;
        } else if (data.type == 0) {
            drawableId = ToolResources.Drawable2.shequ_ic_search_jinggao;
        } else if (data.type >= 1) {
            drawableId = ToolResources.Drawable2.shequ_ic_search_yunxu;
        }
        itemView.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableId, 0);
        return itemView;
    }
}
