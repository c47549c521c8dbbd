/*
 * Common base for dialog fragments that adds no state; its override of h only passes the call
 * straight through to DialogFragment.
 */
package com.valsaro.android.fragment;

import android.support.v4.app.DialogFragment;

import com.valsaro.android.nuwa.Hack;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class BaseDialogFragment extends DialogFragment {

    public BaseDialogFragment() {
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    @Override
    public void h() {
        super.h();
    }
}
