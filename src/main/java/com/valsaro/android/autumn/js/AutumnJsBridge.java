/*
 * Bridge object exposed to the JS engine. It holds the Context only through a weak reference and
 * registers two package names with HybridBridge on construction.
 */
package com.valsaro.android.autumn.js;

import android.content.Context;

import com.valsaro.android.hbhybrid.HybridBridge;
import com.squareup.duktape.Duktape;

import java.lang.ref.WeakReference;

public class AutumnJsBridge implements  JsExposed {
    private WeakReference<Context> contextRef;
    Duktape engine;

    public AutumnJsBridge(Context context, Duktape engine) {
        contextRef = new WeakReference<>(context);
        this.engine = engine;

        // Register some js bridge packages.
        HybridBridge.registerPackage(context.getPackageName() + ".hybrid");
        HybridBridge.registerPackage("com.valsaro.minebex.hybrid");
    }
}
