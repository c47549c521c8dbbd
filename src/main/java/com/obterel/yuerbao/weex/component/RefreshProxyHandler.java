/*
 * Dynamic-proxy handler that passes each call to the wrapped dom object unchanged, except
 * getLayoutHeight, which returns 70dp converted to pixels.
 */
package com.obterel.yuerbao.weex.component;

import com.valsaro.android.utils.AndroidUtils;
import com.taobao.weex.dom.ImmutableDomObject;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class RefreshProxyHandler implements InvocationHandler {
    private ImmutableDomObject subject;

    public RefreshProxyHandler(ImmutableDomObject subject) {
        this.subject = subject;
    }
    @Override
    public Object invoke(Object obj, Method m, Object[] args) throws IllegalAccessException, InvocationTargetException {
        // Matching is by method name only, so every overload of getLayoutHeight is intercepted.
        if (m.getName().equals("getLayoutHeight")) {
            return AndroidUtils.dp2px(70);
        }
        return m.invoke(subject, args);
    }
}
