/*
 * Takes a Context it does not keep and declares no other members.
 */
package com.valsaro.android.hbpatch.app.reporter;

import android.content.Context;

import com.tencent.tinker.lib.listener.PatchListener;

public class TinkerPatchListener implements PatchListener {
    public TinkerPatchListener(Context context) {
    }
}
