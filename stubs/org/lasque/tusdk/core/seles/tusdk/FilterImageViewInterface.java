/* Stand-in for the TuSDK image SDK (not served). Replaces FilterImageViewInterface, the GL view that shows a picture
 * through a live filter (TuSDK's native engine). */
package org.lasque.tusdk.core.seles.tusdk;

public interface FilterImageViewInterface {
    void setImageBackgroundColor(int color);
}
