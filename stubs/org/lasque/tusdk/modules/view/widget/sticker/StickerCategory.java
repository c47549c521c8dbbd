/* Stand-in for the TuSDK image SDK (not served). Replaces StickerCategory, a category of TuSDK's own sticker
 * packages (downloaded through TuSDK's service, which isn't here). */
package org.lasque.tusdk.modules.view.widget.sticker;

public class StickerCategory {
}
