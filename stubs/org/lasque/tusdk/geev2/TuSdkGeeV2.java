/* Stand-in for the TuSDK image SDK (not served). Replaces TuSdkGeeV2, the factory of TuSDK's "geev2" flows: here
 * the album flow that picks several pictures. */
package org.lasque.tusdk.geev2;

import android.app.Activity;

import org.lasque.tusdk.geev2.impl.components.TuAlbumMultipleComponent;
import org.lasque.tusdk.modules.components.TuSdkComponent;

public class TuSdkGeeV2 {
    public static TuAlbumMultipleComponent albumMultipleCommponent(Activity activity, TuSdkComponent.TuSdkComponentDelegate delegate) {
        TuAlbumMultipleComponent component = new TuAlbumMultipleComponent(activity);
        component.setDelegate(delegate);
        return component;
    }
}
