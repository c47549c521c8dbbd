/*
 * Multi-image option that remembers the last fragment it built. getFragment returns null until
 * fragment() has been called, and each new call replaces the stored fragment.
 */
package com.valsaro.android.filter.edit;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import org.lasque.tusdk.geev2.impl.components.TuEditMultipleFragment;
import org.lasque.tusdk.geev2.impl.components.edit.TuEditMultipleOption;

/**
 * 重写组件Option
 */
public class TuCustomEditMultipleOption extends TuEditMultipleOption {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Overwritten on every fragment() call, so it holds only the most recent fragment.
     */
    private TuEditMultipleFragment mTuEditMultipleFragment;

    @Override
    public TuEditMultipleFragment fragment() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 77, new Class[0], TuEditMultipleFragment.class)) {
            return (TuEditMultipleFragment) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 77, new Class[0], TuEditMultipleFragment.class);
        } else {
            // The SDK builds the fragment, and it is cached before being returned so getFragment
            // can give back the same instance later.
            mTuEditMultipleFragment = super.fragment();
            return mTuEditMultipleFragment;
        }
    }

    public TuEditMultipleFragment getFragment() {
        return mTuEditMultipleFragment;
    }
}
