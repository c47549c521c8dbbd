/* Stand-in for the TuSDK image SDK (not served). Replaces TuEditWipeAndFilterOption, the settings of TuSDK's
 * wipe-and-filter screen, which runs on TuSDK's native engine (not here). */
package org.lasque.tusdk.geev2.impl.components.filter;

import org.lasque.tusdk.impl.activity.TuImageResultOption;

public class TuEditWipeAndFilterOption extends TuImageResultOption {
}
