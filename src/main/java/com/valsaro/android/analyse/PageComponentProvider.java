/*
 * Declares one method that returns a page's components as a list.
 */
package com.valsaro.android.analyse;

import java.util.List;

/**
 * 提供页面内的组件列表。
 */
public interface PageComponentProvider {
    List<PageComponent> getPageComponents();
}
