/*
 * Builds a dialog from the tu_take_pic_progress_dialog layout and centres its window. The
 * one-argument constructor uses the TuProgressDialog style.
 */
package com.valsaro.android.filter;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

/**
 * 拍照滤镜处理的进度
 */
public class FilterProgressDialog extends Dialog {
    public static ChangeQuickRedirect changeQuickRedirect;

    public FilterProgressDialog(Context context) {
        this(context, R.style.TuProgressDialog);
        init(context);
    }

    public FilterProgressDialog(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    private void init(Context context) {
        // The patch check is inverted here. The layout and gravity are applied only when no patch
        // handles init; otherwise accessDispatch runs instead.
        if (!PatchProxy.isSupport(new Object[]{context}, this, changeQuickRedirect, false, 116, new Class[]{Context.class}, Void.TYPE)) {
            setContentView(R.layout.tu_take_pic_progress_dialog);
            // Gravity.CENTER (CENTER_HORIZONTAL | CENTER_VERTICAL) centers the dialog window.
            getWindow().getAttributes().gravity = Gravity.CENTER;
            return;
        }
        PatchProxy.accessDispatch(new Object[]{context}, this, changeQuickRedirect, false, 116, new Class[]{Context.class}, Void.TYPE);
    }
}
