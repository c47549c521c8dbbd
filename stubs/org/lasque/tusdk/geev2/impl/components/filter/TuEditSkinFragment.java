/* Stand-in for the TuSDK image SDK (not served). Replaces TuEditSkinFragment, TuSDK's skin-smoothing screen, which
 * runs on TuSDK's native engine (not here: the screen never opens, see TuFragment.presentModalNavigationActivity). */
package org.lasque.tusdk.geev2.impl.components.filter;

import org.lasque.tusdk.impl.activity.TuFilterResultFragment;

public class TuEditSkinFragment extends TuFilterResultFragment {
}
