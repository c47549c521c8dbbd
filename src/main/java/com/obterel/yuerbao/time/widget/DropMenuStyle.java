/*
 * Gives the drop-down menu its background drawable, its horizontal divider drawable and a text
 * color.
 */
package com.obterel.yuerbao.time.widget;

import com.valsaro.android.utils.AndroidUtils;
import com.obterel.yuerbao.dialog.menudrop.DropMenu;
import com.obterel.yuerbao.tool.R;

/**
 * Light drop-down menu style: dark text_main_33 text on the light menu.
 */
public class DropMenuStyle implements DropMenu.MenuStyle {
    @Override
    public int getBackgroundRes() {
        return R.drawable.dropmenu_bg_menu_light_dropdown;
    }

    @Override
    public int getTextColor() {
        // The color is resolved through the application context on each call, not through any
        // activity context.
        return AndroidUtils.getAppContext().getResources().getColor(R.color.text_main_33);
    }

    @Override
    public int getDividerRes() {
        return R.drawable.dropmenu_divider_menu_light_horizontal;
    }
}
