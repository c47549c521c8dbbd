/*
 * Takes a Context it does not keep and declares no other members.
 */
package com.valsaro.android.hbpatch.app.reporter;

import android.content.Context;

import com.tencent.tinker.lib.reporter.LoadReporter;

public class TinkerLoadReporter implements LoadReporter {
    public TinkerLoadReporter(Context context) {
    }
}
