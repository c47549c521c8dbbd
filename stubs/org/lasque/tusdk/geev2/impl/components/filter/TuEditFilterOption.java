/* Stand-in for the TuSDK image SDK (not served). Replaces TuEditFilterOption, the settings of TuSDK's filter
 * screen (it runs on TuSDK's native engine, which isn't here). */
package org.lasque.tusdk.geev2.impl.components.filter;

import org.lasque.tusdk.impl.activity.TuImageResultOption;

public class TuEditFilterOption extends TuImageResultOption {

    @Override
    public Class<?> getDefaultComponentClazz() {
        return TuEditFilterFragment.class;
    }

    public TuEditFilterFragment fragment() {
        return (TuEditFilterFragment) fragmentInstance();
    }
}
