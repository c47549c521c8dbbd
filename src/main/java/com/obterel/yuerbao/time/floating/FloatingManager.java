/*
 * A process-wide singleton in front of one WindowFloatingView. showLottery sets the id and then
 * makes the view visible, dismiss hides it, and the package-private methods pass show and hide
 * through for a given activity.
 */
package com.obterel.yuerbao.time.floating;

import android.app.Activity;

public class FloatingManager {

    /**
     * Volatile together with the double-checked lock, so every thread sees a fully built instance
     * and at most one is created.
     */
    private static volatile FloatingManager instance;

    public static FloatingManager getInstance() {
        if (instance == null) {
            synchronized (FloatingManager.class) {
                if (instance == null) {
                    instance = new FloatingManager();
                }
            }
        }
        return instance;
    }

    private FloatingController controller;

    private FloatingManager() {
        controller = new WindowFloatingView();
    }

    void showOnActivity(Activity act) {
        controller.show(act);
    }

    void hideOnActivity(Activity act) {
        controller.hide(act);
    }

    /**
     * The id is set before visibility because setVisible(true) shows the view at once, and a tap
     * then uses the stored id.
     */
    public void showLottery(int lotteryId) {
        controller.setLotteryId(lotteryId);
        controller.setVisible(true);
    }

    public void dismiss() {
        controller.setVisible(false);
    }

}
