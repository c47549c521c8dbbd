/* Stand-in for the TuSDK image SDK (not served). Replaces TuAlbumMultipleComponent, TuSDK's flow that picks several
 * pictures from the album; its screens run on TuSDK's engine, which isn't here: showing it tells the user so. */
package org.lasque.tusdk.geev2.impl.components;

import android.app.Activity;

import org.lasque.tusdk.modules.components.TuSdkComponent;

public class TuAlbumMultipleComponent extends TuSdkComponent {
    private TuAlbumMultipleComponentOption componentOption;

    public TuAlbumMultipleComponent(Activity activity) {
        super(activity);
    }

    public void setComponentOption(TuAlbumMultipleComponentOption componentOption) {
        this.componentOption = componentOption;
    }

    @Override
    protected void initComponent() {
    }

    @Override
    public TuAlbumMultipleComponent showComponent() {
        presentModalNavigationActivity(null, true);
        return this;
    }
}
