/* Stand-in for TuSDK's TuEditMultipleOption (the SDK is not served; this one sits beside the SDK sources of the
 * first commit because it builds their TuEditMultipleFragment): the settings of the multi-picture editor, applied
 * to the fragment that fragment() builds. */
package org.lasque.tusdk.geev2.impl.components.edit;

import org.lasque.tusdk.geev2.impl.components.TuEditMultipleFragment;
import org.lasque.tusdk.impl.activity.TuImageResultOption;

import java.util.Map;

public class TuEditMultipleOption extends TuImageResultOption {
    private String doneButtonText;
    private Map analyseMap;

    @Override
    public Class<?> getDefaultComponentClazz() {
        return TuEditMultipleFragment.class;
    }

    @Override
    public int getDefaultRootViewLayoutId() {
        return TuEditMultipleFragment.getLayoutId();
    }

    public void setDoneButtonText(String doneButtonText) {
        this.doneButtonText = doneButtonText;
    }

    /** The page's tracking parameters, handed to the editor for its events. */
    public void setAnalyseMap(Map analyseMap) {
        this.analyseMap = analyseMap;
    }

    public TuEditMultipleFragment fragment() {
        TuEditMultipleFragment fragment = (TuEditMultipleFragment) fragmentInstance();
        if (doneButtonText != null) {
            fragment.setDoneButtonText(doneButtonText);
        }
        fragment.setAnalyseMap(analyseMap);
        return fragment;
    }
}
