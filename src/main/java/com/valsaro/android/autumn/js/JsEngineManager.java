/*
 * Owns one lazily created Duktape engine: init reads index.js from the app assets, binds an
 * AutumnJsBridge under the global name hybrid, and evaluates the script. Later scripts run against
 * that same engine. A failed init closes the engine and leaves the manager uninitialised, so the
 * Context overload retries init on its next call while the String overload does nothing.
 */
package com.valsaro.android.autumn.js;

import android.content.Context;
import android.util.Log;

import com.valsaro.android.autumn.utils.AssetReader;
import com.squareup.duktape.Duktape;
import com.squareup.duktape.DuktapeException;

public class JsEngineManager {
    private static final String TAG = JsEngineManager.class.getSimpleName();

    public static JsEngineManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private Duktape engine;
    private boolean initialized = false;

    public void init(Context context) {
        if (initialized) return;
        String jsText = AssetReader.readAsset(context, "index.js");
        engine = Duktape.create();
        try {
            AutumnJsBridge bridge = new AutumnJsBridge(context, engine);

            // Binding happens before index.js is evaluated, so the object is already present while
            // that script runs.
            engine.set("hybrid", JsExposed.class, bridge);
            engine.evaluate(jsText);
            initialized = true;
        } catch (DuktapeException e) {
            initialized = false;
            engine.close();
            engine = null;
            e.printStackTrace();
        }
    }

    /**
     * 如果JsEngine还未初始化，则首先初始化
     *
     * @param context 初始化情况下需要传书Context
     * @param script  JS脚本内容
     */
    public void evaluate(Context context, String script) {
        if (!initialized) {
            init(context);
        }

        // engine is null here when init threw, so the script is dropped and only a log line is
        // written.
        if (engine == null) {
            Log.d(TAG, "JsEngineMgr init fail");
            return;
        }

        try {
            engine.evaluate(script);
        } catch (DuktapeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs nothing until an init has succeeded; script errors are printed and not rethrown.
     */
    public void evaluate(String script) {
        if (initialized) {
            try {
                engine.evaluate(script);
            } catch (DuktapeException e) {
                e.printStackTrace();
            }
        }
    }

    private static class InstanceHolder {
        private final static JsEngineManager INSTANCE = new JsEngineManager();
    }
}
