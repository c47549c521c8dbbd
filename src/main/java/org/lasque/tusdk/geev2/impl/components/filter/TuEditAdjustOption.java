/* Stand-in for TuSDK's TuEditAdjustOption (the SDK is not served; this one sits beside the SDK sources of the first
 * commit because it builds their TuEditAdjustFragment): the settings of the "adjust" screen. */
package org.lasque.tusdk.geev2.impl.components.filter;

import org.lasque.tusdk.impl.activity.TuImageResultOption;

public class TuEditAdjustOption extends TuImageResultOption {

    @Override
    public Class<?> getDefaultComponentClazz() {
        return TuEditAdjustFragment.class;
    }

    @Override
    public int getDefaultRootViewLayoutId() {
        return TuEditAdjustFragment.getLayoutId();
    }

    public TuEditAdjustFragment fragment() {
        return (TuEditAdjustFragment) fragmentInstance();
    }
}
