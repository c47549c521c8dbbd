/* Stand-in for the TuSDK image SDK (not served). Replaces StickerBarView, the bar of TuSDK's own sticker packages
 * under the sticker editor; its delegate is told when the bar's "more stickers" item is picked. */
package org.lasque.tusdk.geev2.impl.components.widget.sticker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class StickerBarView extends FrameLayout {

    public interface StickerBarViewDelegate {
        void onStickerBarViewChooseStickerItemSelected(StickerBarView sender);
    }

    public StickerBarView(Context context) {
        super(context);
    }

    public StickerBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
