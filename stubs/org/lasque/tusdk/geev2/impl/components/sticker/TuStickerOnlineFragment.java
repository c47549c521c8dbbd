/* Stand-in for the TuSDK image SDK (not served). Replaces TuStickerOnlineFragment, TuSDK's store of sticker packages
 * to download (TuSDK's service, not here: the screen never opens). */
package org.lasque.tusdk.geev2.impl.components.sticker;

import org.lasque.tusdk.impl.activity.TuFragment;

public class TuStickerOnlineFragment extends TuFragment {

    /** Told about the packages downloaded. */
    public interface TuStickerOnlineFragmentDelegate {
    }

    private TuStickerOnlineFragmentDelegate delegate;

    public void setDelegate(TuStickerOnlineFragmentDelegate delegate) {
        this.delegate = delegate;
    }
}
