/* Stand-in for the TuSDK image SDK (not served). Replaces TuEditApertureOption, the settings of TuSDK's aperture
 * screen, which runs on TuSDK's native engine (not here). */
package org.lasque.tusdk.geev2.impl.components.filter;

import org.lasque.tusdk.impl.activity.TuImageResultOption;

public class TuEditApertureOption extends TuImageResultOption {
}
