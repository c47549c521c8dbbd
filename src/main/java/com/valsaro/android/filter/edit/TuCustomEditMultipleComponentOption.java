/*
 * Option holder for the custom multi-image component. It creates the sticker option and the
 * multi-image option lazily, on first request, with preset values. Later calls return the same
 * cached instance, so changes made by one caller are seen by every later caller of the same
 * holder.
 */
package com.valsaro.android.filter.edit;

import com.valsaro.android.filter.sticker.TuCustomEditStickerOption;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import org.lasque.tusdk.geev2.impl.components.TuEditMultipleComponentOption;

/**
 * 重写组件Option
 */
public class TuCustomEditMultipleComponentOption extends TuEditMultipleComponentOption {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Null until editCustomStickerOption is first called.
     */
    private TuCustomEditStickerOption mEditStickerOption;
    /**
     * Null until editCustomMultipleOption is first called.
     */
    private TuCustomEditMultipleOption mEditMultipleOption;

    /**
     * 编辑贴纸组件选项
     *
     * @return 编辑贴纸组件选项
     */
    public TuCustomEditStickerOption editCustomStickerOption() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 75, new Class[0], TuCustomEditStickerOption.class)) {
            return (TuCustomEditStickerOption) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 75, new Class[0], TuCustomEditStickerOption.class);
        } else {
            // First call only: sets 3 dp grid padding and saving to temp. Later calls skip this
            // and return the cached object unchanged.
            if (mEditStickerOption == null) {
                mEditStickerOption = new TuCustomEditStickerOption();
                mEditStickerOption.setGridPaddingDP(3);
                mEditStickerOption.setSaveToTemp(true);
            }
            return mEditStickerOption;
        }
    }

    /**
     * 创建组件选项
     *
     * @return 编辑多图组件选项
     */
    public TuCustomEditMultipleOption editCustomMultipleOption() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 76, new Class[0], TuCustomEditMultipleOption.class)) {
            return (TuCustomEditMultipleOption) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 76, new Class[0], TuCustomEditMultipleOption.class);
        } else {
            // First call only: limits to screen size, saves to the album and removes temp files
            // automatically. These are the same three settings that ImageEditActivity applies to
            // its own instance.
            if (mEditMultipleOption == null) {
                mEditMultipleOption = new TuCustomEditMultipleOption();
                mEditMultipleOption.setLimitForScreen(true);
                mEditMultipleOption.setSaveToAlbum(true);
                mEditMultipleOption.setAutoRemoveTemp(true);
            }
            return mEditMultipleOption;
        }
    }
}
