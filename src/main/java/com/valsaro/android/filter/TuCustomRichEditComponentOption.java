/*
 * Overrides the rich edit option so the multiple-edit option it returns is the custom
 * TuCustomEditMultipleComponentOption. That object is created lazily on the first request and
 * linked to this option's albumMultipleComponentOption. It is then cached, so later calls get the
 * same instance.
 */
package com.valsaro.android.filter;

import com.valsaro.android.filter.edit.TuCustomEditMultipleComponentOption;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import org.lasque.tusdk.geev2.impl.components.TuRichEditComponentOption;

public class TuCustomRichEditComponentOption extends TuRichEditComponentOption {
    public static ChangeQuickRedirect changeQuickRedirect;

    private TuCustomEditMultipleComponentOption mEditMultipleComponentOption;

    @Override
    public TuCustomEditMultipleComponentOption editMultipleComponentOption() {
        TuCustomEditMultipleComponentOption editMultipleComponentOption;

        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 253, new Class[0], TuCustomEditMultipleComponentOption.class)) {
            editMultipleComponentOption = (TuCustomEditMultipleComponentOption) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 253, new Class[0], TuCustomEditMultipleComponentOption.class);
        } else {
            // Because creation is lazy, the album option is read only once, at the first call. If
            // albumMultipleComponentOption later returns something different, the cached object
            // does not pick it up.
            if (mEditMultipleComponentOption == null) {
                mEditMultipleComponentOption = new TuCustomEditMultipleComponentOption();
                mEditMultipleComponentOption.setAlbuMultipleComponentOption(albumMultipleComponentOption());
            }
            editMultipleComponentOption = mEditMultipleComponentOption;
        }
        return editMultipleComponentOption;
    }
}
