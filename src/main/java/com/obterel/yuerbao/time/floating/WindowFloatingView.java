/*
 * Places the floating container in its own application-panel window through the activity's
 * WindowManager. show first removes the container from any window it is in, so it can be added
 * again for the activity passed in; hide only removes it. The add is posted to the activity's
 * decor view and happens only if the activity is alive, its window has a token, and the container
 * is still unattached.
 */
package com.obterel.yuerbao.time.floating;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

import com.valsaro.android.utils.AndroidUtils;

class WindowFloatingView extends BaseFloatingView {

    @Override
    int getWindowType() {
        return WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
    }

    @Override
    public void show(Activity activity) {
        // A view can belong to only one window, so an attached container is removed before it is
        // added again for this activity.
        if (container != null && container.getParent() != null) {
            removeContainer();
        }
        super.show(activity);
    }

    @Override
    public void hide(Activity act) {
        removeContainer();
    }

    @Override
    void attachToWindow(final Activity activity) {
        final View decorView = activity.getWindow().getDecorView();
        // Posting defers the add to the decor view's message queue, and the checks run at that
        // point, when the activity may already be destroyed or its window may not yet be attached.
        decorView.post(new Runnable() {
            @Override
            public void run() {
                if (AndroidUtils.isActivityDestroyed(activity)
                        || decorView.getWindowToken() == null) {
                    return;
                }
                WindowManager wm =
                        (WindowManager) activity.getSystemService(Activity.WINDOW_SERVICE);
                // Checked again when the runnable runs, so a container added in the meantime is
                // not added a second time.
                if (container.getParent() == null) {
                    wm.addView(container, createLayoutParams());
                }
            }
        });
    }

    @Override
    protected WindowManager.LayoutParams createLayoutParams() {
        WindowManager.LayoutParams params = super.createLayoutParams();
        params.type = getWindowType();
        return params;
    }

    /**
     * removeViewImmediate detaches the view at once. A null or unattached container is left alone,
     * so calling hide before any show does nothing.
     */
    private void removeContainer() {
        if(container != null && container.getParent() != null){
           ( (WindowManager) container.getContext().getSystemService(Activity.WINDOW_SERVICE)).removeViewImmediate(container);
        }
    }
}
