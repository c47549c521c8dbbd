/* Stand-in for the TuSDK image SDK (not served). Replaces TuEditSkinOption, the settings of TuSDK's skin-smoothing
 * screen (it runs on TuSDK's native engine, which isn't here). */
package org.lasque.tusdk.geev2.impl.components.filter;

import org.lasque.tusdk.impl.activity.TuImageResultOption;

public class TuEditSkinOption extends TuImageResultOption {

    @Override
    public Class<?> getDefaultComponentClazz() {
        return TuEditSkinFragment.class;
    }

    public TuEditSkinFragment fragment() {
        return (TuEditSkinFragment) fragmentInstance();
    }
}
