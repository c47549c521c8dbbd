/*
 * Defines the two dialog themes, light and dark, as enum constants.
 */
package com.valsaro.android.materialdialogs;

import com.meituan.robust.ChangeQuickRedirect;

/**
 * dialog主题
 */
public enum Theme {
    LIGHT,
    DARK;

    public static ChangeQuickRedirect changeQuickRedirect;
}
