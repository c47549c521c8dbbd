/* Stand-in for the TuSDK image SDK (not served). Replaces TuFilterResultFragment, the base of TuSDK's screens that
 * put a filter over a picture (the filters run on TuSDK's native engine); it hands its result to its delegate. */
package org.lasque.tusdk.impl.activity;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.modules.components.TuSdkComponentErrorListener;

public class TuFilterResultFragment extends TuImageResultFragment {

    public interface TuFilterResultFragmentDelegate extends TuSdkComponentErrorListener {
        void onTuFilterResultFragmentEdited(TuFilterResultFragment fragment, TuSdkResult result);

        boolean onTuFilterResultFragmentEditedAsync(TuFilterResultFragment fragment, TuSdkResult result);
    }

    private TuFilterResultFragmentDelegate delegate;

    public void setDelegate(TuFilterResultFragmentDelegate delegate) {
        this.delegate = delegate;
        setErrorListener(delegate);
    }

    @Override
    public void notifyProcessing(TuSdkResult result) {
        if (delegate != null) {
            delegate.onTuFilterResultFragmentEdited(this, result);
        }
    }

    @Override
    public boolean asyncNotifyProcessing(TuSdkResult result) {
        return delegate != null && delegate.onTuFilterResultFragmentEditedAsync(this, result);
    }
}
