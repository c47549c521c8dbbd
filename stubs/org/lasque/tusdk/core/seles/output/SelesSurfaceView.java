/* Stand-in for the TuSDK image SDK (not served). Replaces SelesSurfaceView, the GL surface TuSDK renders the camera
 * preview into. Without TuSDK's GL engine the camera draws its preview straight onto this surface. */
package org.lasque.tusdk.core.seles.output;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class SelesSurfaceView extends SurfaceView {

    public SelesSurfaceView(Context context) {
        super(context);
    }

    public SelesSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
