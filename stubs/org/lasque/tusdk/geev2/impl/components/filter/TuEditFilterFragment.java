/* Stand-in for the TuSDK image SDK (not served). Replaces TuEditFilterFragment, TuSDK's filter screen, which runs
 * on TuSDK's native engine (not here: the screen never opens, see TuFragment.presentModalNavigationActivity). It
 * hands its result to its delegate. */
package org.lasque.tusdk.geev2.impl.components.filter;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.impl.activity.TuImageResultFragment;
import org.lasque.tusdk.modules.components.TuSdkComponentErrorListener;

public class TuEditFilterFragment extends TuImageResultFragment {

    public interface TuEditFilterFragmentDelegate extends TuSdkComponentErrorListener {
        void onTuEditFilterFragmentEdited(TuEditFilterFragment fragment, TuSdkResult result);

        boolean onTuEditFilterFragmentEditedAsync(TuEditFilterFragment fragment, TuSdkResult result);
    }

    private TuEditFilterFragmentDelegate delegate;

    public void setDelegate(TuEditFilterFragmentDelegate delegate) {
        this.delegate = delegate;
        setErrorListener(delegate);
    }

    @Override
    public void notifyProcessing(TuSdkResult result) {
        if (delegate != null) {
            delegate.onTuEditFilterFragmentEdited(this, result);
        }
    }

    @Override
    public boolean asyncNotifyProcessing(TuSdkResult result) {
        return delegate != null && delegate.onTuEditFilterFragmentEditedAsync(this, result);
    }
}
