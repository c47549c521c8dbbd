/*
 * Light drop-menu style: light background and divider drawables with opaque gray text. DropMenu
 * uses it for styleType 2.
 */
package com.obterel.yuerbao.dialog.menudrop;

import com.valsaro.android.yuerbaobase.R;

public class LightMenuStyle implements DropMenu.MenuStyle {
    @Override
    public int getBackgroundRes() {
        return R.drawable.dropmenu_bg_menu_light_dropdown;
    }

    @Override
    public int getTextColor() {
        return 0xff666666;
    }

    @Override
    public int getDividerRes() {
        return R.drawable.dropmenu_divider_menu_light_horizontal;
    }
}
