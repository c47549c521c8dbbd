/*
 * Dark drop-menu style: dark background and divider drawables with white item text. DropMenu uses
 * it for styleType 1 when no explicit style has been set.
 */
package com.obterel.yuerbao.dialog.menudrop;

import android.graphics.Color;

import com.valsaro.android.yuerbaobase.R;

/**
 * 黑色菜单样式
 *
 */
public class DarkMenuStyle implements DropMenu.MenuStyle {
    @Override
    public int getBackgroundRes() {
        return R.drawable.dropmenu_bg_menu_dark_dropdown;
    }

    @Override
    public int getTextColor() {
        return Color.WHITE;
    }

    @Override
    public int getDividerRes() {
        return R.drawable.dropmenu_divider_menu_dark_horizontal;
    }
}
