/*
 * Finds the parts of a page that should share its PageInfo and the listeners that should hear its
 * start and end. Both searches prefer an explicit provider interface. They fall back to reflection
 * over the page object's own declared fields only when the provider is absent or returns null.
 * Components get the page's PageInfo in PageInfoRegistry, and listeners go into
 * PageListenerRegistry, where each reflected PullToRefreshRecyclerView field gets a
 * LegacyListExposureTracker.
 */
package com.valsaro.android.analyse;

import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 页面追踪 hook 逻辑
 * <p/>
 * 为页面组件加入 PageInfo，针对不同场景有两种识别方式
 * 1. 如果页面实现 PageComponentProvider 接口，返回页面组件列表
 * 2. 利用内部组件类是否是 PageComponent 的子类，与字段反射，找到页面组件
 */

public class PageAttacher {

    public static void attachPage(Object pageComponent) {
        // The page must already be registered, as bind does before calling here; otherwise
        // pageInfo is null.
        PageInfo pageInfo = PageInfoRegistry.getInstance().getPageInfo(pageComponent);
        attachTo(pageComponent, pageInfo);
        attachListeners(pageComponent, pageInfo);
    }

    private static void attachTo(Object pageComponent, PageInfo pageInfo) {
        // 绑定PageComponent
        if (attachPageComponents(pageComponent, pageInfo)) {
            return;
        }
        // 绑定嵌套字段的PageComponent
        attachReflectedFields(pageComponent, pageInfo);
    }

    private static boolean attachPageComponents(Object pageComponent, PageInfo pageInfo) {
        if (pageComponent instanceof PageComponentProvider) {
            List<PageComponent> childComponents = ((PageComponentProvider) pageComponent).getPageComponents();
            if (childComponents != null) {
                PageInfoRegistry.getInstance().bindAll(childComponents, pageInfo);
                // An empty list still counts as handled, so reflection is not tried.
                return true;

            }
        }
        return false;
    }

    private static void attachReflectedFields(Object pageComponent, PageInfo pageInfo) {
        // getDeclaredFields covers only this class's own fields, not inherited ones, and
        // setAccessible reaches private ones.
        Field[] fields = pageComponent.getClass().getDeclaredFields();
        for (Field field : fields) {
            // Matches on the declared field type, so a component held in a field typed as a
            // supertype or Object is not found.
            if (PageComponent.class.isAssignableFrom((field.getType()))) {
                field.setAccessible(true);
                try {
                    Object fieldComponent = field.get(pageComponent);
                    if (fieldComponent != null) {
                        PageInfoRegistry.getInstance().register(fieldComponent, pageInfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    private static void attachListeners(Object pageComponent, PageInfo pageInfo) {
        // 绑定PageComponent的 PageListener
        if (attachPageListeners(pageComponent, pageInfo)) {
            return;
        }
        // 反射处理各种 Refresh
        attachRefreshViews(pageComponent, pageInfo);
    }

    private static boolean attachPageListeners(Object pageComponent, PageInfo pageInfo) {
        if (pageComponent instanceof PageListenerProvider) {
            List<PageListener> childComponents = ((PageListenerProvider) pageComponent).getPageListener();
            if (childComponents != null) {
                for (PageListener listener : childComponents) {
                    PageListenerRegistry.getInstance().addListener(pageInfo, listener);
                }
                // Returning true even for an empty list means no trackers are added by reflection.
                return true;
            }
        }
        return false;
    }

    private static void attachRefreshViews(Object pageComponent, PageInfo pageInfo) {
        Field[] fields = pageComponent.getClass().getDeclaredFields();
        for (Field field : fields) {
            if (PullToRefreshRecyclerView.class.isAssignableFrom((field.getType()))) {
                field.setAccessible(true);
                try {
                    PullToRefreshRecyclerView refreshView = (PullToRefreshRecyclerView) field.get(pageComponent);
                    if (refreshView != null) {
                        // A new tracker is made per attach, and it shares the view's stored window
                        // with earlier trackers for the same view.
                        PageListenerRegistry.getInstance().addListener(pageInfo, new LegacyListExposureTracker(refreshView));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
