/* Stand-in for the TuSDK image SDK (not served). Replaces TuEditSmudgeFragment, TuSDK's smudge screen, which runs
 * on TuSDK's native engine (not here: the screen never opens, see TuFragment.presentModalNavigationActivity). It
 * hands its result to its delegate. */
package org.lasque.tusdk.geev2.impl.components.smudge;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.impl.activity.TuImageResultFragment;
import org.lasque.tusdk.modules.components.TuSdkComponentErrorListener;

public class TuEditSmudgeFragment extends TuImageResultFragment {

    public interface TuEditSmudgeFragmentDelegate extends TuSdkComponentErrorListener {
        void onTuEditSmudgeFragmentEdited(TuEditSmudgeFragment fragment, TuSdkResult result);

        boolean onTuEditSmudgeFragmentEditedAsync(TuEditSmudgeFragment fragment, TuSdkResult result);
    }

    private TuEditSmudgeFragmentDelegate delegate;

    public void setDelegate(TuEditSmudgeFragmentDelegate delegate) {
        this.delegate = delegate;
        setErrorListener(delegate);
    }

    @Override
    public void notifyProcessing(TuSdkResult result) {
        if (delegate != null) {
            delegate.onTuEditSmudgeFragmentEdited(this, result);
        }
    }

    @Override
    public boolean asyncNotifyProcessing(TuSdkResult result) {
        return delegate != null && delegate.onTuEditSmudgeFragmentEditedAsync(this, result);
    }
}
