/* Stand-in for the TuSDK image SDK (not served). Replaces TuSdkComponent's delegate: told when a TuSDK component
 * (camera, editor) finishes with its result. */
package org.lasque.tusdk.modules.components;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.impl.activity.TuFragment;

public abstract class TuSdkComponent {

    public interface TuSdkComponentDelegate {
        void onComponentFinished(TuSdkResult result, Error error, TuFragment lastFragment);
    }
}
