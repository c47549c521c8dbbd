/* Stand-in for the TuSDK image SDK (not served). Replaces TuEditWipeAndFilterFragment, TuSDK's wipe-and-filter
 * screen, which runs on TuSDK's native engine (not here: the screen never opens, see
 * TuFragment.presentModalNavigationActivity). It hands its result to its delegate. */
package org.lasque.tusdk.geev2.impl.components.filter;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.impl.activity.TuImageResultFragment;
import org.lasque.tusdk.modules.components.TuSdkComponentErrorListener;

public class TuEditWipeAndFilterFragment extends TuImageResultFragment {

    public interface TuEditWipeAndFilterFragmentDelegate extends TuSdkComponentErrorListener {
        void onTuEditWipeAndFilterFragmentEdited(TuEditWipeAndFilterFragment fragment, TuSdkResult result);

        boolean onTuEditWipeAndFilterFragmentEditedAsync(TuEditWipeAndFilterFragment fragment, TuSdkResult result);
    }

    private TuEditWipeAndFilterFragmentDelegate delegate;

    public void setDelegate(TuEditWipeAndFilterFragmentDelegate delegate) {
        this.delegate = delegate;
        setErrorListener(delegate);
    }

    @Override
    public void notifyProcessing(TuSdkResult result) {
        if (delegate != null) {
            delegate.onTuEditWipeAndFilterFragmentEdited(this, result);
        }
    }

    @Override
    public boolean asyncNotifyProcessing(TuSdkResult result) {
        return delegate != null && delegate.onTuEditWipeAndFilterFragmentEditedAsync(this, result);
    }
}
