/*
 * Empty interface used as the type that binds the bridge into Duktape.
 */
package com.valsaro.android.autumn.js;

public interface JsExposed {
}
