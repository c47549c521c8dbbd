/*
 * Maps page components to their PageInfo through one shared instance, with weak keys so a
 * component that is no longer referenced drops out. bind registers a component before attaching
 * it, because PageAttacher reads the PageInfo back from here.
 */
package com.valsaro.android.analyse;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Hook 给 PageComponent 标上 PageInfo，方便收集分析
 */
public class PageInfoRegistry {

    // component -> PageInfo 信息
    private Map<Object, PageInfo> pageInfos = new WeakHashMap<>();

    private static PageInfoRegistry instance = new PageInfoRegistry();

    public static PageInfoRegistry getInstance() {
        return instance;
    }

    private PageInfoRegistry() {
    }

    /**
     * 绑定页面组件与 PageInfo，并挂载其子组件与监听
     */
    public void bind(Object pageComponent, PageInfo pageInfo) {
        register(pageComponent, pageInfo);
        PageAttacher.attachPage(pageComponent);
    }

    /**
     * 注册页面组件
     */
    public void register(Object pageComponent, PageInfo pageInfo) {
        // A later registration for the same component replaces the earlier PageInfo.
        pageInfos.put(pageComponent, pageInfo);
    }

    /**
     * 批量注册页面组件
     */
    public void bindAll(List pageComponents, PageInfo pageInfo) {
        // Null or empty lists and a null pageInfo register nothing.
        if (pageComponents != null && !pageComponents.isEmpty() && pageInfo != null) {
            for (Object pageComponent : pageComponents) {
                this.register(pageComponent, pageInfo);
            }
        }
    }

    /**
     * 获取页面信息
     */
    public PageInfo getPageInfo(Object pageComponent) {
        return pageInfos.get(pageComponent);
    }
}
