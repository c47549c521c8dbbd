/* Stand-in for the TuSDK image SDK (not served). Replaces TuEditTurnFragmentOption, the settings of TuSDK's turn
 * screen, which runs on TuSDK's native engine (not here). */
package org.lasque.tusdk.geev2.impl.components.edit;

import org.lasque.tusdk.impl.activity.TuImageResultOption;

public class TuEditTurnFragmentOption extends TuImageResultOption {
}
