/*
 * Defines three stacking modes for dialog buttons: always, adaptive and never.
 */
package com.valsaro.android.materialdialogs;

import com.meituan.robust.ChangeQuickRedirect;

/**
 * 按钮堆叠方式
 */
public enum StackingBehavior {
    ALWAYS,
    ADAPTIVE,
    NEVER;

    public static ChangeQuickRedirect changeQuickRedirect;
}
