/*
 * Closes the play activity when its view is clicked. It first stops the activity's useTimer and
 * then finishes the activity, and the handling sits between the NBSEventTraceEngine enter and exit
 * calls so the click is traced.
 */
package com.valsaro.android.letvsdk;

import android.view.View;

import com.valsaro.android.nuwa.Hack;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

class CloseClickListener implements View.OnClickListener {
    final LetvPlayActivity activity;
    CloseClickListener(LetvPlayActivity activity) {
        this.activity = activity;
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v,this);
        this.activity.useTimer.stop();
        this.activity.finish();
        NBSEventTraceEngine.onClickEventExit();
    }
}
