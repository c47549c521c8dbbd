/*
 * Editing-sticker option whose component is TuCustomEditStickerFragment rather than the base
 * fragment. getComponentClazz names that class. fragment() takes the instance from
 * fragmentInstance, casts it to that class and copies this option's grid layout, sizes, padding,
 * categories and sticker view delegate onto it before returning it.
 */
package com.valsaro.android.filter.sticker;

import com.valsaro.android.filter.sticker.fragment.TuCustomEditStickerFragment;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import org.lasque.tusdk.geev2.impl.components.sticker.TuEditStickerOption;

public class TuCustomEditStickerOption extends TuEditStickerOption {

    public static ChangeQuickRedirect changeQuickRedirect;

    @Override
    public Class<?> getComponentClazz() {
        return TuCustomEditStickerFragment.class;
    }

    @Override
    public TuCustomEditStickerFragment fragment() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 246, new Class[0], TuCustomEditStickerFragment.class)) {
            return (TuCustomEditStickerFragment) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 246, new Class[0], TuCustomEditStickerFragment.class);
        }
        // The cast throws ClassCastException if fragmentInstance gives anything other than a
        // TuCustomEditStickerFragment.
        TuCustomEditStickerFragment fragment = (TuCustomEditStickerFragment) super.fragmentInstance();
        fragment.setGridLayoutId(getGridLayoutId());
        fragment.setGridWidth(getGridWidth());
        fragment.setGridHeight(getGridHeight());
        fragment.setGridPadding(getGridPadding());
        fragment.setCategories(getCategories());
        // All setters run before the fragment is returned, so the caller receives it already
        // configured.
        fragment.setStickerViewDelegate(getStickerViewDelegate());
        return fragment;
    }
}
