/* Stand-in for the TuSDK image SDK (not served). Replaces TuSdkComponentErrorListener: told when a TuSDK screen
 * fails. */
package org.lasque.tusdk.modules.components;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.impl.activity.TuFragment;

public interface TuSdkComponentErrorListener {
    void onComponentError(TuFragment fragment, TuSdkResult result, Error error);
}
