/*
 * Pull-to-refresh frame layout that, from every constructor, installs a PtrHeaderView as the
 * header and sets how far and how stiffly the user must pull before a refresh starts. getHeader
 * hands that header to callers.
 */
package com.valsaro.android.widget.ptr;

import android.content.Context;
import android.util.AttributeSet;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class PtrDefaultFrameLayout extends PtrFrameLayout {
    public static ChangeQuickRedirect layoutRedirect;
    private PtrHeaderView header;

    public PtrDefaultFrameLayout(Context context) {
        this(context, null);
    }

    public PtrDefaultFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors chain here, so each instance runs header setup exactly once.
     */
    public PtrDefaultFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setUpHeader();
    }

    private void setUpHeader() {
        if (layoutRedirect != null && PatchProxy.isSupport(new Object[0], this, layoutRedirect, false, 1875)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, layoutRedirect, false, 1875);
            return;
        }
        header = new PtrHeaderView(getContext());
        setHeaderView(header);
        // Registering the header as a UI handler too, not only as the header view, lets it receive
        // the pull and refresh state changes.
        addPtrUIHandler(header);

        // 下拉距离达到头部高度的该比例时触发刷新
        setRatioOfHeaderHeightToRefresh(0.7f);
        // 下拉阻力
        setResistance(1.8f);
    }

    public PtrHeaderView getHeader() {
        return header;
    }
}
