package com.valsaro.android.analyse;

/**
 * Another name of the page-info registry: PageInfoManager.getInstance() is PageInfoRegistry.getInstance().
 */
public final class PageInfoManager {
    private PageInfoManager() {
    }

    public static PageInfoRegistry getInstance() {
        return PageInfoRegistry.getInstance();
    }
}
