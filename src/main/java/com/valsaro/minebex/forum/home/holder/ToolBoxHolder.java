/*
 * Fills a horizontal row of tool entries from item.toolBox. Child views already in the container
 * are reused, and new ones are inflated only when the list is longer than before. Each entry gets
 * a name, an icon and a click that tracks the tool name and routes to its URL. Children beyond the
 * list size are hidden rather than removed, so later binds can reuse them.
 */
package com.valsaro.minebex.forum.home.holder;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obterel.yuerbao.hybrid.UrlRouter;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.home.model.YuerHomeItem;
import com.valsaro.minebex.imageloader.ImageLoader;

import java.util.HashMap;

public class ToolBoxHolder extends BaseHolder {

    private LinearLayout toolContainer;
    private int toolItemWidth;

    public ToolBoxHolder(View itemView, Fragment fragment, long bid) {
        super(itemView, fragment, bid);
        toolContainer = itemView.findViewById(R.id.ll_yuer_tool_container);
        // Each entry is a fifth of the screen width but at least 75dp, e.g. a 1080px screen gives
        // 216px per entry.
        toolItemWidth = Math.max(AndroidUtils.getScreenWidth(context) / 5,
                AndroidUtils.dp2px(75f));
    }

    @Override
    public void bind(YuerHomeItem item) {
        // An empty list returns before touching the children, so entries from an earlier bind stay
        // as they were.
        if (CollectionUtils.isEmpty(item.toolBox)) {
            return;
        }
        LinearLayout.LayoutParams params;
        int toolBoxSize = item.toolBox.size();
        int childCount = toolContainer.getChildCount();
        // With more than five tools, every entry after the first gets a 5dp left gap; with five or
        // fewer there is no gap.
        int itemMargin = toolBoxSize > 5 ? AndroidUtils.dp2px(5f) : 0;
        for (int i = 0; i < toolBoxSize; i++) {
            View view;
            if (i < childCount) {
                view = toolContainer.getChildAt(i);
                view.setVisibility(View.VISIBLE);
            } else {
                view = LayoutInflater.from(context).inflate(
                        R.layout.yuer_layout_tool_box_item, toolContainer,
                        false);
                params = new LinearLayout.LayoutParams(toolItemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(params);
                toolContainer.addView(view);
            }
            // The params are read back from the view so the margin is set the same way on reused
            // and freshly inflated entries.
            params = (LinearLayout.LayoutParams) view.getLayoutParams();
            params.leftMargin = (i > 0) ? itemMargin : 0;

            final YuerHomeItem.ToolBox toolBox = item.toolBox.get(i);
            TextView titleView = view.findViewById(R.id.tv_tool_item_name);
            titleView.setText(toolBox.name);

            ImageView iconView = view.findViewById(R.id.iv_tool_item_img);
            ImageLoader.with(context).load(toolBox.img).dontAnimate().into(iconView);

            view.setOnClickListener(v -> {
                HashMap<String, Object> eventParams = new HashMap<>();
                eventParams.put("title", toolBox.name);
                trackEventWithParams("育儿_工具栏点击", eventParams);
                UrlRouter.openUrl(toolBox.url, v.getContext());
            });
        }
        // Hides leftovers from a longer earlier list, e.g. 6 children and 4 tools hides the
        // children at indexes 4 and 5.
        for (int i = toolBoxSize; i < childCount; i++) {
            toolContainer.getChildAt(i).setVisibility(View.GONE);
        }
    }
}
