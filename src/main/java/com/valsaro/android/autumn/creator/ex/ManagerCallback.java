/*
 * Callback type that receives an ElementRegistry through its single accept method.
 */
package com.valsaro.android.autumn.creator.ex;

import com.valsaro.android.autumn.creator.manager.ElementRegistry;

public interface ManagerCallback {
    void accept(ElementRegistry registry);
}
