/* Stand-in for the TuSDK image SDK (not served). Replaces TuStickerChooseFragment, TuSDK's list of its own sticker
 * packages (they come from TuSDK's service and engine, not here: the screen never opens); its delegate is told the
 * sticker picked. */
package org.lasque.tusdk.geev2.impl.components.sticker;

import org.lasque.tusdk.impl.activity.TuFragment;
import org.lasque.tusdk.modules.view.widget.sticker.StickerData;

public class TuStickerChooseFragment extends TuFragment {

    public interface TuStickerChooseFragmentDelegate {
        void onTuStickerChooseFragmentSelected(TuStickerChooseFragment fragment, StickerData stickerData);
    }

    private TuStickerChooseFragmentDelegate delegate;

    public void setDelegate(TuStickerChooseFragmentDelegate delegate) {
        this.delegate = delegate;
    }
}
