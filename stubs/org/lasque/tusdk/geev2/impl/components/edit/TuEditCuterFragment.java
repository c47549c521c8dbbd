/* Stand-in for the TuSDK image SDK (not served). Replaces TuEditCuterFragment, TuSDK's crop screen, which runs on
 * TuSDK's native engine (not here: the screen never opens, see TuFragment.presentModalNavigationActivity). It
 * hands its result to its delegate. */
package org.lasque.tusdk.geev2.impl.components.edit;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.impl.activity.TuImageResultFragment;
import org.lasque.tusdk.modules.components.TuSdkComponentErrorListener;

public class TuEditCuterFragment extends TuImageResultFragment {

    public interface TuEditCuterFragmentDelegate extends TuSdkComponentErrorListener {
        void onTuEditCuterFragmentEdited(TuEditCuterFragment fragment, TuSdkResult result);

        boolean onTuEditCuterFragmentEditedAsync(TuEditCuterFragment fragment, TuSdkResult result);
    }

    private TuEditCuterFragmentDelegate delegate;

    public void setDelegate(TuEditCuterFragmentDelegate delegate) {
        this.delegate = delegate;
        setErrorListener(delegate);
    }

    @Override
    public void notifyProcessing(TuSdkResult result) {
        if (delegate != null) {
            delegate.onTuEditCuterFragmentEdited(this, result);
        }
    }

    @Override
    public boolean asyncNotifyProcessing(TuSdkResult result) {
        return delegate != null && delegate.onTuEditCuterFragmentEditedAsync(this, result);
    }
}
