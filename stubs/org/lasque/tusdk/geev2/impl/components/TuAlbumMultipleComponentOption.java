/* Stand-in for the TuSDK image SDK (not served). Replaces TuAlbumMultipleComponentOption, the settings of the
 * album flow that picks several pictures: here those of its picture list. */
package org.lasque.tusdk.geev2.impl.components;

import org.lasque.tusdk.geev2.impl.components.album.TuAlbumListOption;

public class TuAlbumMultipleComponentOption {
    private TuAlbumListOption albumListOption;

    public TuAlbumListOption albumListOption() {
        if (albumListOption == null) {
            albumListOption = new TuAlbumListOption();
        }
        return albumListOption;
    }
}
