package com.valsaro.android.action;

import android.support.v4.util.ArrayMap;

/**
 * Action 的提供者，需要和 {@link ActionHandler} 一起组合使用
 * 它的作用是将用到的Action集中注册，统一管理。
 * */
public interface ActionProvider {
    /**
     * Keys are action URLs without a query; values are ActionHandler classes with a no-arg
     * constructor.
     */
    ArrayMap<String, Class> getActions();
}
