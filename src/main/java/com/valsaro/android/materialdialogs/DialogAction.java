/*
 * Defines three dialog action constants: positive, neutral and negative.
 */
package com.valsaro.android.materialdialogs;

import com.meituan.robust.ChangeQuickRedirect;

public enum DialogAction {
    POSITIVE,
    NEUTRAL,
    NEGATIVE;

    public static ChangeQuickRedirect changeQuickRedirect;
}
