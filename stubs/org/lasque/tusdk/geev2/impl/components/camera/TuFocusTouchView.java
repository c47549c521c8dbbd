/* Stand-in for the TuSDK image SDK (not served). Replaces TuFocusTouchView, the layer over the camera preview
 * where a tap focuses the camera there. */
package org.lasque.tusdk.geev2.impl.components.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class TuFocusTouchView extends FrameLayout {
    private Runnable focusAction;

    public TuFocusTouchView(Context context) {
        super(context);
    }

    public TuFocusTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TuFocusTouchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Set by the camera: what a tap does. */
    public void setFocusAction(Runnable focusAction) {
        this.focusAction = focusAction;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && focusAction != null) {
            focusAction.run();
        }
        return true;
    }
}
