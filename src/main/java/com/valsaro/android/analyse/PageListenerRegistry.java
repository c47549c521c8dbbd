/*
 * Keeps, per PageInfo, the listeners to call when that page starts or ends, in the order they were
 * added. Keys are weak, so the lists of unreferenced pages go away.
 */
package com.valsaro.android.analyse;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 页面监听
 */
public class PageListenerRegistry {

    private static PageListenerRegistry instance = new PageListenerRegistry();

    public static PageListenerRegistry getInstance() {
        return instance;
    }

    Map<PageInfo, List<PageListener>> listeners = new WeakHashMap<>();

    private PageListenerRegistry() {
    }

    /**
     * Duplicates are kept, so a listener added twice is notified twice.
     */
    public void addListener(PageInfo pageInfo, PageListener pageListener) {
        List<PageListener> listenerList = listeners.get(pageInfo);
        if (listenerList == null) {
            listenerList = new LinkedList<>();
        }
        listenerList.add(pageListener);
        listeners.put(pageInfo, listenerList);
    }

    public void removeListeners(PageInfo pageInfo) {
        if (pageInfo != null) {
            // Removes the whole list, so later notifications for the page do nothing.
            listeners.remove(pageInfo);
        }
    }

    public void notifyPageStart(PageInfo pageInfo) {
        List<PageListener> listenerList = listeners.get(pageInfo);
        if (listenerList != null) {
            for (PageListener pageListener : listenerList) {
                pageListener.onPageStart(pageInfo);
            }
        }
    }

    public void notifyPageEnd(PageInfo pageInfo) {
        List<PageListener> listenerList = listeners.get(pageInfo);
        if (listenerList != null) {
            // A listener that throws stops the rest from being called, which is why
            // ListExposureTracker catches its own failures.
            for (PageListener pageListener : listenerList) {
                pageListener.onPageEnd(pageInfo);
            }
        }
    }
}
