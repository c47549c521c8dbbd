/*
 * Lets a page supply its listeners instead of relying on reflective discovery.
 */
package com.valsaro.android.analyse;

import java.util.List;

/**
 * 提供页面监听
 */
public interface PageListenerProvider {

    List<PageListener> getPageListener();
}
