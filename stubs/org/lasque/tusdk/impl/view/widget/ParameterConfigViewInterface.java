/* Stand-in for the TuSDK image SDK (not served). Replaces ParameterConfigViewInterface, the slider panel that sets
 * a filter's parameters. */
package org.lasque.tusdk.impl.view.widget;

public interface ParameterConfigViewInterface {
    /** Told when a parameter is moved. */
    interface ParameterConfigViewDelegate {
    }

    void setDelegate(ParameterConfigViewDelegate delegate);
}
