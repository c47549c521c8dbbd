/* Stand-in for TuSDK's edit screen (the SDK is not served; this one sits beside the SDK sources of the first commit
 * because it takes their TuEditOption): the tools crop, turn, wipe-filter and aperture run on TuSDK's native engine,
 * which isn't here, so the screen never opens (TuFragment.presentModalNavigationActivity). It hands its result to
 * its delegate. */
package org.lasque.tusdk.geev2.impl.components.edit;

import org.lasque.tusdk.core.TuSdkContext;
import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.impl.activity.TuImageResultFragment;
import org.lasque.tusdk.modules.components.TuSdkComponentErrorListener;
import org.lasque.tusdk.modules.components.edit.TuEditActionType;

import java.util.List;

public class TuEditFragment extends TuImageResultFragment {

    public interface TuGeeV2EditFragmentDelegate extends TuSdkComponentErrorListener {
        void onTuEditFragmentEdited(TuEditFragment fragment, TuSdkResult result);

        boolean onTuEditFragmentEditedAsync(TuEditFragment fragment, TuSdkResult result);
    }

    private TuGeeV2EditFragmentDelegate delegate;
    private List<TuEditActionType> modules;
    private TuEditOption editOption;

    public static int getLayoutId() {
        return TuSdkContext.getLayoutResId("tusdk_geev2_impl_component_edit_entry_fragment");
    }

    public void setDelegate(TuGeeV2EditFragmentDelegate delegate) {
        this.delegate = delegate;
        setErrorListener(delegate);
    }

    /** The tools offered. */
    public void setModules(List<TuEditActionType> modules) {
        this.modules = modules;
    }

    /** The settings of the tools' own screens. */
    public void setEditOption(TuEditOption editOption) {
        this.editOption = editOption;
    }

    @Override
    public void notifyProcessing(TuSdkResult result) {
        if (delegate != null) {
            delegate.onTuEditFragmentEdited(this, result);
        }
    }

    @Override
    public boolean asyncNotifyProcessing(TuSdkResult result) {
        return delegate != null && delegate.onTuEditFragmentEditedAsync(this, result);
    }
}
