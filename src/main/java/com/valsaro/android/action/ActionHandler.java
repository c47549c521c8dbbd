/*
 * Contract for one action: run it with parsed query params and return its result.
 */
package com.valsaro.android.action;

import java.util.Map;

interface ActionHandler<T> {
    Object execute(Map<String, Object> params, ActionCallback callback);
}
