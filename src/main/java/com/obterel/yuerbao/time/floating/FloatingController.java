/*
 * The operations a floating overlay offers: show or hide it for an activity, switch its visibility
 * and set its lottery id.
 */
package com.obterel.yuerbao.time.floating;

import android.app.Activity;

interface FloatingController {

    void show(Activity act);

    void hide(Activity act);

    void setVisible(boolean visible);

    void setLotteryId(int id);
}
