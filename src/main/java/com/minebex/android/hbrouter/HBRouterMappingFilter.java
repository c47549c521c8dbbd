/*
 * Registers five route paths with HBRouter under the mapping named "default", each bound to an
 * activity class. map() gives each route a fresh HBExtraTypes with its transfer cleared, passes it
 * with fixed flags and the same version string, and calls HBRouter.sort once every entry is in.
 * mapAction registers nothing.
 */
package com.minebex.android.hbrouter;

import com.minebex.android.hbrouter.annotations.Mapping;
import com.valsaro.android.filter.capture.ImageCaptureActivity;
import com.valsaro.android.filter.edit.ImageEditActivity;
import com.valsaro.android.filter.sticker.activity.StickerDetailActivity;
import com.valsaro.android.filter.sticker.activity.StickerEditActivity;
import com.valsaro.android.filter.sticker.activity.StickerHomeActivity;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

@Mapping(name = "default")
public final class HBRouterMappingFilter {
    public static ChangeQuickRedirect changeQuickRedirect;

    public static final void map() {
        // When PatchProxy reports support for method index 1 through changeQuickRedirect, the call
        // goes to accessDispatch and no route is registered here.
        if (PatchProxy.isSupport(new Object[0], (Object) null, changeQuickRedirect, true, 1, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], (Object) null, changeQuickRedirect, true, 1, new Class[0], Void.TYPE);
            return;
        }
        HBExtraTypes hBExtraTypes = new HBExtraTypes();
        hBExtraTypes.setTransfer(null);
        HBRouter.map("yb/base/capture", ImageCaptureActivity.class, hBExtraTypes, false, "4.2.0", false, "", "");
        HBExtraTypes hBExtraTypes2 = new HBExtraTypes();
        hBExtraTypes2.setTransfer(null);
        // Of the five routes, only image_edit passes true as the sixth argument.
        HBRouter.map("yb/base/image_edit", ImageEditActivity.class, hBExtraTypes2, false, "4.2.0", true, "", "");
        HBExtraTypes hBExtraTypes3 = new HBExtraTypes();
        hBExtraTypes3.setTransfer(null);
        HBRouter.map("yb/time/sticker_detail", StickerDetailActivity.class, hBExtraTypes3, false, "4.2.0", false, "", "");
        HBExtraTypes hBExtraTypes4 = new HBExtraTypes();
        hBExtraTypes4.setTransfer(null);
        HBRouter.map("yb/time/sticker_edit", StickerEditActivity.class, hBExtraTypes4, false, "4.2.0", false, "", "");
        HBExtraTypes hBExtraTypes5 = new HBExtraTypes();
        hBExtraTypes5.setTransfer(null);
        HBRouter.map("yb/time/sticker_home", StickerHomeActivity.class, hBExtraTypes5, false, "4.2.0", false, "", "");
        // Runs after the last map call so that sorting sees the complete set of entries.
        HBRouter.sort();
    }

    public static final void mapAction() {
    }
}
