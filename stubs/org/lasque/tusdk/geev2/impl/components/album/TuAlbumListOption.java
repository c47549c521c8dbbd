/* Stand-in for the TuSDK image SDK (not served). Replaces TuAlbumListOption, the settings of the album's picture
 * list: how many pictures may be picked. */
package org.lasque.tusdk.geev2.impl.components.album;

public class TuAlbumListOption {
    private int maxSelection;

    public void setMaxSelection(int maxSelection) {
        this.maxSelection = maxSelection;
    }
}
