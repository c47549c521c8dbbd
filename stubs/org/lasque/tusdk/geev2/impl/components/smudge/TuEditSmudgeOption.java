/* Stand-in for the TuSDK image SDK (not served). Replaces TuEditSmudgeOption, the settings of TuSDK's smudge
 * screen (it runs on TuSDK's native engine, which isn't here). */
package org.lasque.tusdk.geev2.impl.components.smudge;

import org.lasque.tusdk.impl.activity.TuImageResultOption;

public class TuEditSmudgeOption extends TuImageResultOption {

    @Override
    public Class<?> getDefaultComponentClazz() {
        return TuEditSmudgeFragment.class;
    }

    public TuEditSmudgeFragment fragment() {
        return (TuEditSmudgeFragment) fragmentInstance();
    }
}
